/*
 * Click listener that opens the USB connection screen through PreLoadMain's context with an
 * implicit intent carrying a custom action; nothing here catches ActivityNotFoundException if no
 * activity declares that action.
 */
package com.lenovo.magicplus.preloadui;

import android.content.Intent;
import android.view.View;

class UsbConnectClickListener implements View.OnClickListener {
    final PreLoadMain preLoadMain;
    
    UsbConnectClickListener(PreLoadMain preLoadMain) {
        this.preLoadMain = preLoadMain;
    }

    @Override
    public void onClick(View v) {
          Intent  intent = new Intent("com.lenovo.magicplus.action.UsbConnectActivity"); 
          preLoadMain.context.startActivity(intent);
    }

}
