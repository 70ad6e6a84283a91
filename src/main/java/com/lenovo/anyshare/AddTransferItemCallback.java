/*
 * When run, adds the stored transfer item to the receive screen through
 * ReceiveProgressActivity.addTransferItem. The exception argument is not read.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class AddTransferItemCallback
        extends ErrorCallback {

    final ReceiveProgressActivity activity;

    final TransferItem device;

    public AddTransferItemCallback(
            ReceiveProgressActivity activity,
            TransferItem item) {
        this.activity = activity;
        this.device = item;
    }

    @Override
    public void callback(Exception e) {
        ReceiveProgressActivity.addTransferItem(this.activity, this.device);
    }
}
