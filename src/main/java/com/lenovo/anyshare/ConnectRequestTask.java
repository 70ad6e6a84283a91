/*
 * Handles one pending connection request. For an online device whose request needs confirmation,
 * it either auto-accepts or shows a confirm dialog and schedules a timeout task. The pending map,
 * keyed by request id, is shared with the dialog and timeout tasks, which remove the entry once
 * the request is answered.
 */
package com.lenovo.anyshare;

import android.os.Bundle;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ConnectRequestTask extends ErrorCallback{
    
    final DeviceStatus status;
    final FileInfo request;
    final ReceiveConnectionListener parent;
       
    ConnectRequestTask(final ReceiveConnectionListener parent, final DeviceStatus status, final FileInfo request){
        this.parent = parent;
        this.status = status;
        this.request = request;
    }
    
    @Override
    public void callback(Exception error) {
        // Offline devices, and requests without needsConfirm, go straight to the device update at
        // the end.
        if (status == DeviceStatus.ONLINE && request.needsConfirm) {
            if (AccountStore.isAutoAcceptEnabled(parent.activity)) {
                // Auto-accept returns early, so updateDevice is not called for this request.
                ReceiveProgressActivity.getServerForAutoAccept(parent.activity).respondToRequest(request.id, true);
                return;
            }
            // a dialog for this request is already shown
            if (ReceiveProgressActivity.getPendingRequests(parent.activity).get(request.id) != null) {
                return;
            }

            // The request is registered before the dialog shows, so a repeated callback for the
            // same id stops at the check above.
            ReceiveProgressActivity.getPendingRequests(parent.activity).put(request.id, request);

            Bundle args = new Bundle();
            args.putString("msg",
                    parent.activity.getString(ResourceHelper
                            .getIdentifier(parent.activity,
                                    "string",
                                    "anyshare_receive_connect_request"),
                            request.senderName));

            BaseDialogFragment dialog = new ConnectRequestDialogCallback(this);

            dialog.setArguments(args);
            dialog.show(parent.activity.getSupportFragmentManager(),
                    "accept connection");
            // reject the request if the user has not answered in time
            TaskExecutor.schedule(
                    new ConnectRequestTimeoutTask((this), dialog), 0L,
                    20000L);
        }

        // Reached after a dialog is shown and for requests that skip confirmation.
        ReceiveProgressActivity.updateDevice(parent.activity, request);
    }

}
