/*
 * Confirm dialog for one connection request. Confirming accepts the request and denying rejects it
 * through the activity's server.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ConnectRequestDialogCallback extends BaseDialogFragment {
    final ConnectRequestTask parent;
    
    ConnectRequestDialogCallback(final ConnectRequestTask parent){
        this.parent = parent;
    }
    
    @Override
    public void onConfirm() {
        ReceiveProgressActivity.getServerForAccept(parent.parent.activity).respondToRequest(parent.request.id, true);
        // Both answers drop the id from the pending map, which frees the duplicate-dialog check in
        // ConnectRequestTask.
        ReceiveProgressActivity.getPendingRequests(parent.parent.activity).remove(parent.request.id);
    }

    @Override
    public void onDeny() {
        ReceiveProgressActivity.getServerForReject(parent.parent.activity).respondToRequest(parent.request.id, false);
        ReceiveProgressActivity.getPendingRequests(parent.parent.activity).remove(parent.request.id);

    }
}
