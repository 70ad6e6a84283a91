/*
 * Callback that hides the receive progress display of the activity held by its
 * ReceiveProgressUpdateTask owner.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ReceiveProgressHideTask extends AsyncCallback {
    final ReceiveProgressUpdateTask owner;

    ReceiveProgressHideTask(ReceiveProgressUpdateTask owner) {
        this.owner = owner;
    }

    @Override
    public void callback(Exception e) {
        ReceiveProgressActivity.hideProgress(owner.activity);
    }
}
