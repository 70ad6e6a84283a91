/*
 * Shows the USB setup screen and keeps it in step with the connection state. stateReceiver is
 * registered only between onResume and onPause. It turns PC online, PC offline and wifi
 * connectivity broadcasts into handler messages 1, 2 and 3. The handler records whether a PC is
 * connected and then always rebuilds the screen through showUsbConstruction. The screen's main
 * button depends on whether ADB is turned on.
 */
package com.lenovo.magicplus.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.view.TitleView;

public class UsbConnectActivity extends Activity {
    public static final String TAG=UsbConnectActivity.class.getSimpleName();
    
    /**
     * Inflated on the first showUsbConstruction call and reused afterwards.
     */
    private View usbConstructionView = null;
    Context context;
    boolean connected = false;
    String deviceName = null;
    
    private IntentFilter stateFilter=new IntentFilter();
    
    final void sendMessage(int position) {
        Message msg = new Message();
        msg.what = position;
        handler.sendMessage(msg);
    }
    
    /**
     * Reads device_status: a missing "connected" key counts as disconnected, and a missing "usb"
     * key counts as USB. In the disconnected case the screen is drawn at once, and message 3 draws
     * it again when the handler runs.
     */
    private void refreshCurrentState() {
        Logger.debug(TAG, "now getCurrentState()...");
        SharedPreferences deviceStatus = context.getSharedPreferences("device_status", Context.MODE_PRIVATE);
        if (deviceStatus != null) {
            connected = deviceStatus.getBoolean("connected", false);
            if (connected) {
                if (deviceStatus.getBoolean("usb", true)) {
                    sendMessage(1);
                    deviceName = deviceStatus.getString("device_name", "PC");
                } else {
                    sendMessage(2);
                    deviceName = deviceStatus.getString("device_name", "PC");
                }
            } else if (!connected) {
                showUsbConstruction();
                sendMessage(3);
            }
            
        }
    }
    
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // USB_STATE broadcasts are only logged here; they do not change the state or redraw.
            if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                boolean extra = intent.getExtras().getBoolean("connected");
                Logger.debug(TAG, "USB State connected:" + extra);
            } else if ("com.lenovo.magicplus.action.PC_ONLINE".equals(action)) {
                //usb
                if ("usb".equals(intent.getStringExtra("type"))) {
                    Logger.debug(TAG, "pc online!");
                    sendMessage(1);
                    Logger.debug(TAG, "type:" + intent.getStringExtra("type") + ",device:" + intent.getStringExtra("product") + "," + intent.getStringExtra("device"));
                } else {
                    //wifi
                    Logger.debug(TAG, "wifi online!");
                    sendMessage(2);
                }
            } else if("com.lenovo.magicplus.action.PC_OFFLINE".equals(action)) {
                Logger.debug(TAG, "pc offline!");
                sendMessage(3);
                Logger.debug(TAG, "type:" + intent.getStringExtra("type") + ",device:" + intent.getStringExtra("product") + "," + intent.getStringExtra("device"));
            } else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Any connectivity broadcast for a wifi network posts 2, whether the network came
                // up or went down.
                if (info != null && ConnectivityManager.TYPE_WIFI == info.getType()) {
                    Logger.debug(TAG, "wifi state change!");
                    sendMessage(2);
                }
            }
        }    
    };
    
    private Handler handler=new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // Codes other than 1 to 3 leave connected as it is, but every message still redraws.
            switch(msg.what) {
                case 1:
                    connected = true;
                    break;
                case 2:
                    connected = true;
                    break;
                case 3:
                    connected = false;
                    break;
            }
            showUsbConstruction();
        }
        
    };
    
    /**
     * Rebuilds the screen from the current ADB setting. With ADB on, the button shows the opened
     * text and is disabled, and its listener starts the connect intent and finishes. With ADB off,
     * the button is enabled and opens developer options. The content view and the title-bar
     * listeners are set again on each call.
     */
    public void showUsbConstruction() {
        
        if(usbConstructionView == null) {
            usbConstructionView = LayoutInflater.from(context).inflate(R.layout.magicplus_usb_construction_content, null);
        }
        ContentResolver resolver = getContentResolver();
        // Read on every redraw, so returning from developer options shows the new setting once
        // onResume triggers a redraw.
        boolean adbEnabled = Settings.Secure.getInt(resolver, Settings.Secure.ADB_ENABLED, 0) > 0;

        TextView btn = (TextView) usbConstructionView.findViewById(R.id.open_usb_debug);
            if(adbEnabled) {
                btn.setText(R.string.usb_debug_opened);
                btn.setEnabled(false);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Constant.CONNECT_PC_INTENT);
                        Logger.verbose(TAG, "Intent=" + intent);
                        startActivity(intent);
                        finish();
                    }
                });
                
            } else {
                btn.setText(R.string.usb_debug_open);
                btn.setEnabled(true);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       startActivityForResult(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"), 0);
                    }
                });
            }
        this.setContentView(usbConstructionView);
        
        TitleView titleView = (TitleView)findViewById(R.id.title_view);
        
        TextView titleNameView = ((TextView)titleView.findViewById(R.id.title_name));
        titleNameView.setText(R.string.usb_connect);
        
        LinearLayout titleBtn = ((LinearLayout)titleView.findViewById(R.id.title_btn));
        titleBtn.setBackgroundResource(R.drawable.magicplus_title_back_btn_selector);
        titleView.findViewById(R.id.title_btn_press).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();       
            }
        });
        View newScanBtn = findViewById(R.id.title_qrcode_btn);
        newScanBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UsbConnectActivity.this, CaptureActivity.class);
                UsbConnectActivity.this.startActivity(intent);
            }
        });

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate()...");
        context=this;
        
        stateFilter.addAction("android.hardware.usb.action.USB_STATE");
        stateFilter.addAction("com.lenovo.magicplus.action.PC_ONLINE");
        stateFilter.addAction("com.lenovo.magicplus.action.PC_OFFLINE");
        // Unlike the main screen's filter, this one adds connectivity changes, so wifi changes
        // redraw this screen too.
        stateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        showUsbConstruction();
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        boolean rtn;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always closes this screen and consumes the key.
            finish();
            rtn = true;
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause()...");
        context.unregisterReceiver(stateReceiver);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume()...");
        // Registered before the state is read, so a broadcast that arrives during the read still
        // reaches the handler.
        context.registerReceiver(stateReceiver,stateFilter);
        
        refreshCurrentState();

    }

    @Override
    public void onDestroy() {
        Logger.verbose(TAG, "onDestroy()...");
        super.onDestroy();
    }
}
