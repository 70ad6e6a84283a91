/*
 * Dialog button listener that finishes PreLoadMain and then ends the whole process.
 */
package com.lenovo.magicplus.preloadui;

import android.content.DialogInterface;

class PreLoadExitListener implements DialogInterface.OnClickListener {
    
    final PreLoadMain preLoadMain;
    
    PreLoadExitListener(PreLoadMain preLoadMain) {
        this.preLoadMain = preLoadMain;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        preLoadMain.finish();
        // System.exit(0) stops the process right away, so nothing else in the app keeps running
        // after this click.
        System.exit(0);
    }

}
