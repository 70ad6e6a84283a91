/*
 * Broadcast receiver that turns PC connection and USB state broadcasts into PreLoadMain field
 * updates plus handler messages. PC_ONLINE posts 1 or 2 depending on the usb extra, and PC_OFFLINE
 * clears connected and posts 3. USB_STATE rereads the stored connected flag and, when no PC link
 * is recorded, sets the debug fields from the cable state and the ADB setting. The redraw itself
 * happens later in PreLoadMainHandler.
 */
package com.lenovo.magicplus.preloadui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.lenovo.magicplus.util.Logger;

class PreLoadMainReceiver extends BroadcastReceiver {
    final PreLoadMain preLoadMain;
    
    PreLoadMainReceiver(PreLoadMain preLoadMain) {
        this.preLoadMain = preLoadMain;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
         Logger.info("PreLoadMain", "mMainReceiver onReceive action=  "+action );
        
        if(action.equals("com.lenovo.magicplus.action.PC_ONLINE")){
            // The usb extra defaults to true, so a PC_ONLINE broadcast without it is treated as a
            // USB connection.
            boolean usbmode = intent.getBooleanExtra("usb", true);
            if (usbmode) {
                Logger.info("PreLoadMain", "USB_CONNECTED!!" );
                preLoadMain.sendMessage(1);
                preLoadMain.deviceName = intent.getStringExtra("device_name");
            } else {
                Logger.info("PreLoadMain", "WIFI_CONNECTED!!" );
                preLoadMain.sendMessage(2);
                preLoadMain.deviceName = intent.getStringExtra("device_name");
            }
        }else if (action.equals("com.lenovo.magicplus.action.PC_OFFLINE")) {
            preLoadMain.connected = false;
            // Queued 7 messages are dropped because connected is already cleared here and message
            // 3 redraws anyway.
            preLoadMain.handler.removeMessages(7);
            preLoadMain.sendMessage(3);
        } else if (action.equals("android.hardware.usb.action.USB_STATE")) {
                    if(!intent.equals("com.lenovo.magicplus.action.MAINUI")){
                        // The stored device_status flag takes priority: if it records a PC
                        // connection, the rest of the USB_STATE handling is skipped.
                        SharedPreferences prefs = preLoadMain.context.getSharedPreferences("device_status", Context.MODE_PRIVATE);
                        if (prefs != null)
                            preLoadMain.connected = prefs.getBoolean("connected", false);
                        if(!preLoadMain.connected){
                            boolean blinked = intent.getExtras().getBoolean("connected");
                            // With the cable unplugged, the debug and pending flags reset and
                            // queued 12 messages are dropped, so the redraw cannot show a pending
                            // state.
                            if (!blinked) {
                                preLoadMain.usbDebugMode = false;
                                preLoadMain.connected = false;
                                preLoadMain.hasPendingState = false;
                                preLoadMain.handler.removeMessages(12);
                                preLoadMain.sendMessage(3);
                            } else {
                                preLoadMain.usbDebugMode = true;
                                // ADB_ENABLED above 0 means USB debugging is on; a missing setting
                                // reads as 0, which leaves debugConnected false.
                                int adbEnabled = Settings.Secure.getInt(preLoadMain.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
                                preLoadMain.debugConnected = (adbEnabled > 0) ? true : false;
                                preLoadMain.sendMessage(3);
                            }
                        }
                    }
                }
    }
}
