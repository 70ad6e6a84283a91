/*
 * Progress callback for importing one received item: failure returns the item to UNIMPORTED and
 * redraws it, completion hands off to ReceiveImportDoneTask through TaskRunner.post.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveImportListener implements ProgressItemCallback {

    final ReceiveProgressActivity activity;
    /**
     * The item this listener reports on; ReceiveImportDoneTask reads it through this field.
     */
    final ProgressItem device;

    public ReceiveImportListener(ReceiveProgressActivity activity, ProgressItem device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onFailed(int errorCode) {
        device.importState = ItemImportState.UNIMPORTED;
        ReceiveProgressActivity.refreshItem(activity, device);
    }

    @Override
    public void onProgress(int progress, int size) {
        //No Op.
    }

    @Override
    public void onCompleted() {
        // UI updates are deferred to the posted task rather than run here.
        TaskRunner.post(new ReceiveImportDoneTask(this));
    }


}
