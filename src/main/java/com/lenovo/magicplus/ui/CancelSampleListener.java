/*
 * Reports a cancel tap to the analytics tracker and writes it to the debug log. It does not
 * dismiss any dialog itself.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

class CancelSampleListener implements DialogInterface.OnClickListener {
        final MainBaseActivity activity;

        CancelSampleListener(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The localized sample_cancel text is the event action. Category "conf", label "usb"
            // and value 1 are the same as in the other tracked settings events.
            String sample = activity.context.getResources().getString(R.string.sample_cancel);
            AnalyticsTracker.getInstance().trackEvent("conf", sample, "usb", 1);
            Logger.debug("tag", "sample_cancel " + sample);
        }
    }
