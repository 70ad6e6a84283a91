/*
 * Listens for device state changes. Each request flagged pending goes to a ConnectRequestTask run
 * through TaskExecutor. Other requests are only logged, and onUpdate ignores its events.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveConnectionListener implements StateChangeListener {
    
    final ReceiveProgressActivity activity;

    public ReceiveConnectionListener(ReceiveProgressActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onUpdate(DeviceStatus status, FileInfo info) {
    }

    @Override
    public void onChange(final DeviceStatus status, final FileInfo request) {
        Logger.debug("UI.Express.Receive", (new StringBuilder()).append("onChange -> ").append(request).toString());
        if (request.pending) {
            TaskExecutor.execute(new ConnectRequestTask(this, status, request));
        }

    }
}
