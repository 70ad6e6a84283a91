/*
 * Screen shown while waiting for a PC link: it displays a USB setup view whose debug button
 * reflects the ADB setting, and it closes itself once a connection is reported. On resume it
 * registers UsbConnectReceiver and calls checkCurrentState, which reads the stored device_status
 * preferences. Both paths feed state codes through sendStateMessage to UsbConnectHandler, which
 * finishes the activity on 1 or 2 and redraws the view on 3. The receiver is unregistered in
 * onPause, so broadcasts only arrive while the screen is resumed.
 */
package com.lenovo.magicplus.preloadui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

public class UsbConnectActivity extends MainBaseActivity {
    
    public static final String TAG = UsbConnectActivity.class.getSimpleName();
    private View usbView = null;
    /**
     * Set to this in onCreate and used for preferences, inflation and receiver registration.
     */
    Context context;
    /**
     * Mirrors the stored connected flag; written by checkCurrentState, the handler and the
     * receiver.
     */
    boolean usbConnected = false;
    String deviceName = null;

    /**
     * Actions are added once in onCreate, and the same filter is reused on every onResume
     * registration.
     */
    private IntentFilter intentFilter = new IntentFilter();
    private BroadcastReceiver receiver = new UsbConnectReceiver(this);
    private Handler handler = new UsbConnectHandler(this);

    /**
     * Posts the code to the handler instead of acting directly, so the change is applied later on
     * the handler's looper thread.
     */
    final void sendStateMessage(int what){
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }
    
    private void checkCurrentState() {
        Logger.info(TAG, "now getCurrentState()...");

        // Reads the same device_status preferences that PreLoadMainReceiver consults.
        SharedPreferences prefs = context.getSharedPreferences("device_status", Context.MODE_PRIVATE);

        if (prefs != null) {
            usbConnected = prefs.getBoolean("connected", false);
            if (usbConnected) {
                boolean usbmode = prefs.getBoolean("usb", true);
                if (usbmode) {
                    // Code 1 or 2 makes the handler finish this activity; deviceName defaults to
                    // PC when the key is missing.
                    sendStateMessage(1);
                    deviceName = prefs.getString("device_name", "PC");
                } else {
                    sendStateMessage(2);
                    deviceName = prefs.getString("device_name", "PC");
                }
            } else if (!usbConnected) {
                // When not connected, the view is redrawn right away and again once the handler
                // processes code 3.
                showUsbView();
                sendStateMessage(3);

            }
        }
    }
    public void showUsbView(){
        // The layout is inflated only once and reused; later calls only refresh the debug button
        // and set the view as content again.
        if(usbView ==null){
            usbView = LayoutInflater.from(context).inflate(R.layout.magicplus_usb_construction_content, null);
            usbView.setBackgroundResource(R.color.preview_bg);
        }
        boolean usbDebugMode = false;
        // ADB_ENABLED defaults to 0, so a missing setting counts as debugging off. For example, 1
        // disables the button, shows the opened text and gives it the no-op listener, while 0
        // enables it with the listener that opens developer settings.
        int adbEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        
        usbDebugMode = (adbEnabled > 0) ? true : false;
        TextView openUsbDebugBtn = (TextView) usbView.findViewById(R.id.open_usb_debug);
        if(usbDebugMode){
            openUsbDebugBtn.setText(R.string.usb_debug_opened);
            openUsbDebugBtn.setEnabled(false);
            openUsbDebugBtn.setOnClickListener(new UsbNoOpClickListener(this));
        }else{
            openUsbDebugBtn.setText(R.string.usb_debug_open);
            openUsbDebugBtn.setEnabled(true);
            openUsbDebugBtn.setOnClickListener(new UsbDevSettingsClickListener(this));
        }
        setContentView(usbView);
        setTitleBar(R.string.usb_connect);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate()...");
        context = this;
        
        intentFilter.addAction("android.hardware.usb.action.USB_STATE");
        intentFilter.addAction("com.lenovo.magicplus.action.PC_ONLINE");
        intentFilter.addAction("com.lenovo.magicplus.action.PC_OFFLINE");
        // Connectivity changes are received too; the receiver maps them to code 4.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The view is shown in onCreate so content exists before checkCurrentState runs in
        // onResume.
        showUsbView();
    }

    

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()...");
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause()...");
        // Pairs with the registration in onResume; the two must stay balanced because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume()...");
        context.registerReceiver(receiver, intentFilter);
        // Registration comes before the state check so broadcasts arriving during the check are
        // not missed.
        checkCurrentState();
    }

}
