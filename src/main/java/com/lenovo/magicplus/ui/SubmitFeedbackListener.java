/*
 * Handles the feedback dialog's submit button. It records the tap with the analytics tracker, then
 * hands both text fields to the activity to send.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

class SubmitFeedbackListener implements DialogInterface.OnClickListener {
        final MainBaseActivity activity;
        final EditText feedbackText;
        final EditText emailText;

        SubmitFeedbackListener(MainBaseActivity activity, EditText feedbackText,
                               EditText emailText) {
            this.activity = activity;
            this.feedbackText = feedbackText;
            this.emailText = emailText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String sample = activity.context.getResources().getString(R.string.sample_summit);
            AnalyticsTracker.getInstance().trackEvent("conf", sample, "usb", 1);
            Logger.debug("tag", "sample_summit " + sample);
            // The fields are passed as views, not strings, so reading their text is left to
            // submitFeedback.
            activity.submitFeedback(feedbackText, emailText);
        }
    }
