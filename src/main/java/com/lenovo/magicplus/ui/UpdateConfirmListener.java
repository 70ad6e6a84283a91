/*
 * Starts an update check once it is confirmed from a prompt dialog. It shows the checking toast,
 * starts a silent update with the application context, tracks the event, and closes the prompt.
 * These are the same steps as the Wi-Fi branch of code 101 in MainMessageHandler, plus the
 * dismissal.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.VersionUpdater;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
        final MainBaseActivity activity;

        UpdateConfirmListener(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            Toast.makeText(activity.context, R.string.update_get_version,
                    Toast.LENGTH_LONG).show();
            new VersionUpdater(activity.context.getApplicationContext()).startSilentUpdate();

            String mSample = activity.context.getResources().getString(R.string.sample_update);
            AnalyticsTracker.getInstance().trackEvent("conf", mSample, "usb", 1);
            Logger.debug("tag", "sample_update " + mSample);
            // The prompt is dismissed last, after the update has already been started.
            activity.promptDialog.dismiss();
        }
    }
