/*
 * Click listener that opens the system developer settings screen through PreLoadMain's context,
 * trying the standard platform settings action first.
 */
package com.lenovo.magicplus.preloadui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class PreLoadDevSettingsListener implements View.OnClickListener {

    final PreLoadMain preLoadMain;
    
    PreLoadDevSettingsListener(PreLoadMain preLoadMain) {
        this.preLoadMain = preLoadMain;
    }

    @Override
    public void onClick(View v) {
        // 激活设置-应用程序--开发--USB调试 界面
        try {
            preLoadMain.context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // When no activity handles the standard action, it retries with the literal settings
            // action string; if that also fails, the exception is only printed and the click has
            // no visible effect.
            try {
                preLoadMain.context.startActivity(new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

}
