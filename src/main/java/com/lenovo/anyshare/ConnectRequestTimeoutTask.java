/*
 * Rejects a connection request whose confirm dialog is still visible when this task runs. It
 * removes the id from the pending map and dismisses the dialog. A dialog that is not visible is
 * left alone.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ConnectRequestTimeoutTask extends ErrorCallback {
    
    final BaseDialogFragment dialog;
    final ConnectRequestTask parent;
    
    ConnectRequestTimeoutTask(final ConnectRequestTask parent, final BaseDialogFragment dialog){
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void callback(Exception exception) {
        if (dialog.isVisible()) {
            ReceiveProgressActivity.getServerForTimeout(parent.parent.activity).respondToRequest(parent.request.id, false);
            ReceiveProgressActivity.getPendingRequests(parent.parent.activity).remove(parent.request.id);
            dialog.dismiss();
        }
    }
}
