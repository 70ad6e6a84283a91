/*
 * Click listener attached to the debug button once USB debugging is on; its body is empty, so the
 * button, already disabled, does nothing when clicked.
 */
package com.lenovo.magicplus.preloadui;

import android.view.View;

class UsbNoOpClickListener implements View.OnClickListener {
    
    final UsbConnectActivity usbActivity;
    
    UsbNoOpClickListener(UsbConnectActivity usbConnectActivity) {
        usbActivity = usbConnectActivity;
    }

    @Override
    public void onClick(View v) {
        // do nothing...
    }
}
