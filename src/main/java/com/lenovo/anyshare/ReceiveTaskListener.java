/*
 * Handles install results. It records the installed item on the activity, then refreshes the UI. A
 * successful install that leaves no pending apps queues an AppsCountUpdateTask. Every other result
 * updates install state, may post a progress notification, and queues a ListenerInstallResultTask.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveTaskListener implements InstallCallback {

    final ReceiveProgressActivity activity;

    public ReceiveTaskListener(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String packageName, int status, Object message, Object resourceId, PackageAction packageAction) {
        // Only status 0 counts as success. The message argument is cast to TransferItem, so it
        // must be the installed item.
        boolean success = status == 0;
        ReceiveProgressActivity.setInstalledItem(activity, (TransferItem) message);
        if (ReceiveProgressActivity.getPendingAppCount(activity) == 0 && success) {
            TaskExecutor.execute(new AppsCountUpdateTask(this));
        } else {
            if (success)
                ReceiveProgressActivity.onAppInstalled(activity);
            
            ReceiveProgressActivity.refreshInstallState(activity);
            // The notification is posted only while the activity is in the background and no files
            // are still receiving.
            if (ReceiveProgressActivity.isInBackground(activity) && ReceiveProgressActivity.getReceivingItems(activity).isEmpty()) {
                NotificationHelper.showTransferProgress(activity, -1L, ReceiveProgressActivity
                        .getReceivedCount(activity), ReceiveProgressActivity.getPendingAppCount(activity));
            }
            TaskExecutor.execute(new ListenerInstallResultTask(this));
        }
    }
}
