/*
 * Handler that applies state codes from UsbConnectActivity: 1 and 2, a USB or a wireless PC link,
 * both mark the activity connected and finish it, 3 redraws the USB setup view, and other codes
 * fall to the default branch.
 */
package com.lenovo.magicplus.preloadui;

import android.os.Handler;
import android.os.Message;

class UsbConnectHandler extends Handler {
    final UsbConnectActivity usbActivity;
    
    UsbConnectHandler(UsbConnectActivity usbActivity) {
        this.usbActivity = usbActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
          
            switch(msg.what){
                case 1:
                      usbActivity.usbConnected = true;
                      usbActivity.finish();
                  break;
                case 2:
                      usbActivity.usbConnected = true;
                      usbActivity.finish();
                  break;
                case 3:
                    
                    usbActivity.showUsbView();
                    break;
                default:
                    break;
            }

    }
}
