/*
 * Opens system settings from a prompt dialog button, then closes the activity's prompt dialog.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

class OpenSettingsListener implements DialogInterface.OnClickListener {
        final MainBaseActivity activity;

        OpenSettingsListener(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Above API 10 (Gingerbread MR1) the general settings screen opens. API 10 and below
            // open the wireless settings screen.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                activity.startActivity(new Intent(
                        Settings.ACTION_SETTINGS));
            } else {
                activity.startActivity(new Intent(
                        Settings.ACTION_WIRELESS_SETTINGS));
            }
            activity.promptDialog.dismiss();
        }
    }
