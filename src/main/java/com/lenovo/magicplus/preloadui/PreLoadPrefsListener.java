/*
 * Preference change listener that reacts only to the connected key, copying usb mode and device
 * name into PreLoadMain and posting 1 for a USB link or 2 for a wireless one; a false value clears
 * connected and posts 3.
 */
package com.lenovo.magicplus.preloadui;

import android.content.SharedPreferences;

class PreLoadPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    final PreLoadMain preLoadMain;
    
    PreLoadPrefsListener(PreLoadMain preLoadMain) {
        this.preLoadMain = preLoadMain;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
        if(key.equals("connected")){
            if(sharedPreferences.getBoolean(key, false)){
                // Missing keys fall back to USB mode and the device name PC.
                preLoadMain.usbMode = sharedPreferences.getBoolean("usb", true);
                if (preLoadMain.usbMode) {
                    preLoadMain.deviceName = sharedPreferences.getString("device_name", "PC");
                    preLoadMain.sendMessage(1);
                } else {
                    preLoadMain.deviceName = sharedPreferences.getString("device_name", "PC");
                    preLoadMain.sendMessage(2);
                }
            }else{
                // On disconnect it clears connected and queues state 3; usbMode and deviceName
                // keep their old values.
                preLoadMain.connected = false;
                preLoadMain.sendMessage(3);
            }
        }
    }

}
