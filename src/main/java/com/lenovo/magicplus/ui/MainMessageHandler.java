/*
 * Runs message codes from the main screen and turns them into UI actions: the about dialog, the
 * update check, feedback, the side menu, the received files screen, and the result of a feedback
 * upload. Codes 10 and 11 are the ones FeedbackSubmitThread sends after its upload attempt. Codes
 * not listed in the switch are ignored.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.VersionUpdater;

class MainMessageHandler extends Handler {
        final MainBaseActivity activity;

        MainMessageHandler(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100: {
                    // show the about dialog
                    activity.showAboutDialog();
                    break;
                }
                case 101: {
                    // check for a new version, only directly over Wi-Fi
                    if (AppUtil2.isNetworkConnected(activity.context)) {
                        if (AppUtil2.isWifiConnected(activity.context)) {
                            Toast.makeText(activity.context, R.string.update_get_version,
                                    Toast.LENGTH_LONG).show();
                            // The updater is given the application context, not the activity, so
                            // it is not tied to this screen's lifetime.
                            new VersionUpdater(activity.context.getApplicationContext()).startSilentUpdate();

                            String mSample = activity.context.getResources().getString(
                                    R.string.sample_update);
                            // Category "conf", label "usb" and value 1 match the other tracked
                            // settings actions.
                            AnalyticsTracker.getInstance().trackEvent("conf", mSample, "usb", 1);
                            Logger.debug("tag", "sample_update " + mSample);
                        } else {
                            activity.showUpdate3gDialog();
                        }
                    } else {
                        activity.showNoWifiDialog();
                    }

                    break;
                }
                case 102: {
                    // show the feedback dialog
                    activity.showFeedbackDialog();
                    // The event is tracked after the dialog has been asked to show.
                    String mSample = activity.context.getResources().getString(R.string.sample_feedback);
                    AnalyticsTracker.getInstance().trackEvent("conf", mSample, "usb", 1);
                    Logger.debug("tag", "sample_feedback " + mSample);
                    break;
                }
                case 104: {
                    // toggle the side menu
                    activity.getMenuFragment().toggle();
                    break;
                }
                case 105: {
                    // open the received files screen
                    Intent intent = new Intent(activity, FileActivity.class);
                    activity.context.startActivity(intent);
                    break;
                }
                case 10: {
                    // feedback upload done
                    if (activity.feedbackDialog != null) {
                        activity.feedbackDialog.dismiss();
                        activity.feedbackDialog = null;
                    }
                    if (activity.progressDialog != null) {
                        // The progress dialog is dismissed, but, unlike feedbackDialog, its field
                        // is not set to null here.
                        activity.progressDialog.dismiss();

                    }
                    Toast.makeText(activity.context, R.string.feedback_upload_done,
                            Toast.LENGTH_LONG).show();
                    break;
                }
                case 11: {
                    // feedback upload failed
                    if (activity.feedbackDialog != null) {
                        // Failure closes the same dialogs as success; only the toast text differs.
                        // FeedbackSubmitThread has already kept the typed text in prefs.
                        activity.feedbackDialog.dismiss();
                        activity.feedbackDialog = null;
                    }
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    Toast.makeText(activity.context, R.string.feedback_upload_failed,
                            Toast.LENGTH_LONG).show();
                    break;
                }

            }
        }

    }
