/*
 * Callback that refreshes the transfer notification with the activity's current progress value and
 * message, both read at the moment it runs.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveNotifyTask extends AsyncCallback {
    final ReceiveProgressActivity activity;

    public ReceiveNotifyTask(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Exception e) {
        NotificationHelper.showTransferProgress(activity, -1L, ReceiveProgressActivity.getNotificationProgress(activity), ReceiveProgressActivity.getNotificationMessage(activity));
    }
}
