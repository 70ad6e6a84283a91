/*
 * Broadcast receiver for UsbConnectActivity that maps PC link, USB cable and connectivity
 * broadcasts to state codes sent through sendStateMessage, and updates usbConnected and deviceName
 * on the activity.
 */
package com.lenovo.magicplus.preloadui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.magicplus.util.Logger;

class UsbConnectReceiver extends BroadcastReceiver {
    final UsbConnectActivity usbActivity;
    
    UsbConnectReceiver(UsbConnectActivity usbActivity) {
        this.usbActivity = usbActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
          Logger.info(UsbConnectActivity.TAG, "mMainReceiver onReceive action is: "+action);
        if(action.equals("com.lenovo.magicplus.action.PC_ONLINE")){
            // A missing usb extra counts as USB, so the activity finishes through code 1.
            boolean usbmode = intent.getBooleanExtra("usb", true);
            if (usbmode) {
                Logger.info(UsbConnectActivity.TAG, "USB_CONNECTED!!" );
                usbActivity.sendStateMessage(1);
                usbActivity.deviceName = intent.getStringExtra("device_name");
                
            } else {
                Logger.info(UsbConnectActivity.TAG, "WIFI_CONNECTED!!" );
                usbActivity.sendStateMessage(2);
                usbActivity.deviceName = intent.getStringExtra("device_name");
            }
        }else if (action.equals("com.lenovo.magicplus.action.PC_OFFLINE")) {
            usbActivity.usbConnected = false;
            usbActivity.sendStateMessage(3);
        } else if (action.equals("android.hardware.usb.action.USB_STATE")) {
            // Both cable states post 3 so the setup view refreshes its debug button; only an
            // unplugged cable also clears usbConnected.
            boolean blinked = intent.getExtras().getBoolean("connected");
            if (!blinked) {
                usbActivity.usbConnected = false;
                usbActivity.sendStateMessage(3);
            } else {
                usbActivity.sendStateMessage(3);
            }
        }else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
            // Connectivity changes post code 4.
            usbActivity.sendStateMessage(4);
        }
    }
}
