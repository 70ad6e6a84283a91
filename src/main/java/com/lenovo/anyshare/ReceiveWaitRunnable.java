/*
 * Runnable that updates the scan hint, blocks its thread for 2000 ms, then updates it again with
 * the shown flag inverted.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveWaitRunnable implements Runnable {

    final ReceiveProgressActivity activity;

    public ReceiveWaitRunnable(ReceiveProgressActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both calls read isScanHintShown when they run, so the second sees any change made during
        // the wait.
        ReceiveProgressActivity.updateScanHint(activity, false, ReceiveProgressActivity.isScanHintShown(activity));
        // An interrupt just ends the wait early; the second update still runs.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        ReceiveProgressActivity.updateScanHint(activity, true, !ReceiveProgressActivity.isScanHintShown(activity));
    }

}
