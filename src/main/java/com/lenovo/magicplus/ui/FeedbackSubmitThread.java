/*
 * Background thread that sends feedback through the activity, then reports the outcome to the
 * activity's handler: code 10 on success, 11 on failure. These codes match the done and failed
 * cases in MainMessageHandler. On success the saved draft in prefs is cleared; on failure it is
 * overwritten with the current text so it can be reused.
 */
package com.lenovo.magicplus.ui;

import android.widget.EditText;

class FeedbackSubmitThread extends Thread {

        final MainBaseActivity activity;
        final EditText feedbackText;
        final EditText emailText;

        FeedbackSubmitThread(MainBaseActivity activity, EditText feedbackText,
                             EditText emailText) {
            this.activity = activity;
            this.feedbackText = feedbackText;
            this.emailText = emailText;
        }

        @Override
        public void run() {
            if (activity.sendFeedback(feedbackText.getText().toString(), emailText.getText()
                    .toString())) {
                try {
                    // Pauses half a second before reporting. An interrupt is only printed, and the
                    // report is still sent.
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // upload succeeded: clear the saved draft
                activity.handler.sendEmptyMessage(10);
                // The handler message goes out before these writes. commit writes synchronously,
                // which happens here on the worker thread rather than on the UI thread.
                activity.prefs.edit().putString("feedback_msg", "").commit();
                activity.prefs.edit().putString("feedback_mail", "").commit();
            } else {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // upload failed: keep the entered text for the next attempt
                activity.handler.sendEmptyMessage(11);
                activity.prefs.edit().putString("feedback_msg", feedbackText.getText().toString())
                        .commit();
                activity.prefs.edit().putString("feedback_mail", emailText.getText().toString())
                        .commit();
            }
        }
    }
