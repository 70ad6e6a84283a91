/*
 * Turns scanning off, then adds one discovered access point to the activity's device list. The
 * device is held until the runnable is run.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveUpdateRunnable implements Runnable{
    
    final ReceiveProgressActivity activity;
    final ApDevice item;
    
    public ReceiveUpdateRunnable(ReceiveProgressActivity activity, ApDevice item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        ReceiveProgressActivity.getScanController(activity).setScanning(false);
        ReceiveProgressActivity.getDeviceAdapter(activity).addDevice(item);
    }
}
