/*
 * Shows the Wi-Fi connection instructions screen and keeps it in step with connection broadcasts.
 * While the screen is resumed, a receiver listens for USB state, PC online and offline, and
 * connectivity changes. Each resume also reads the saved device state from the "device_status"
 * preferences and posts a code to the screen's handler. The receiver and handler are created along
 * with the activity and given this instance, and context is assigned in onCreate before any view
 * is built.
 */
package com.lenovo.magicplus.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.view.TitleView;

public class WifiConnectActivity extends Activity {
    /**
     * The tag is taken from UsbConnectActivity's simple name, so log lines from this screen appear
     * under that tag.
     */
    public static final String TAG = UsbConnectActivity.class.getSimpleName();

    Context context;

    /**
     * sendMessage only queues the message, so the handler acts on it later, not inside this call.
     */
    final void sendMessageWhat(final int msg) {
        Message message = new Message();
        message.what = msg;
        handler.sendMessage(message);
    }

    // Message codes: 1 = connected over USB, 2 = connected over Wi-Fi, 3 = no device
    private void restoreConnectionState() {

        Logger.debug(TAG, "now getCurrentState()...");
        SharedPreferences mDevicePref = context.getSharedPreferences(
                "device_status", Context.MODE_PRIVATE);
        if (mDevicePref == null)
            return;

        // A missing "connected" flag counts as not connected. When connected, a missing "usb" flag
        // counts as USB, and deviceName falls back to "PC".
        connected = mDevicePref.getBoolean("connected", false);

        if (connected) {

            boolean connectByUSB = mDevicePref.getBoolean("usb", true);
            if (connectByUSB) {
                sendMessageWhat(1);
                deviceName = mDevicePref.getString("device_name", "PC");
            } else {
                sendMessageWhat(2);
                deviceName = mDevicePref.getString("device_name", "PC");
            }
        } else {
            if (!connected) {
                // initViews runs again before code 3 is posted. It reuses the cached content view
                // and only rebinds the listeners and the title.
                initViews();
                sendMessageWhat(3);
            }
        }
    }

    boolean connected = false;
    String deviceName = null;

    private View contentView = null;

    public void initViews() {

        // The layout is inflated once and cached, so repeated calls keep the same view tree.
        if (contentView == null)
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.magicplus_wifi_construction_content, null);
        contentView.findViewById(R.id.scan).setOnClickListener(
                new StartScanClickListener(this));

        // setContentView must run before the title lookups below, which search the activity's
        // current content.
        setContentView(contentView);

        View view = findViewById(R.id.title_view);

        TitleView titleView = (TitleView) view;
        TextView titleText = (TextView) titleView.findViewById(R.id.title_name);
        titleText.setText(R.string.wifi_connect);

        LinearLayout titleBtn = (LinearLayout) titleView.findViewById(R.id.title_btn);
        titleBtn.setBackgroundResource(R.drawable.magicplus_title_back_btn_selector);
        View btn = titleView.findViewById(R.id.title_btn_press);
        btn.setOnClickListener(new FinishClickListener2(this));

        // The QR code button is looked up on the activity, not on the title view.
        View btn_qrcode = findViewById(R.id.title_qrcode_btn);
        btn_qrcode.setOnClickListener(new OpenCaptureClickListener2(this));
    }

    private IntentFilter filter = new IntentFilter();

    private BroadcastReceiver receiver = new WifiConnectReceiver(this);

    private Handler handler = new WifiConnectHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "onCreate()...");
        this.context = this;
        // The filter is filled once here and reused every time the receiver is registered in
        // onResume.
        filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction("com.lenovo.magicplus.action.PC_ONLINE");
        filter.addAction("com.lenovo.magicplus.action.PC_OFFLINE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        initViews();
    }

    @Override
    public void onDestroy() {
        Logger.verbose(TAG, "onDestroy()...");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause()...");
        // This unregister pairs with the register in onResume, so the receiver is active only
        // while the screen is in the foreground.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume()...");
        context.registerReceiver(receiver, filter);
        // The saved state is re-read on every resume, after the receiver is registered, so the
        // screen reflects changes made while it was paused.
        restoreConnectionState();
    }


}
