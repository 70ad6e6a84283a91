/*
 * When run, reads the activity's current progress value and passes it straight back to
 * updateProgress. The exception argument is not read.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ReceiveProgressRefresh extends ErrorCallback {

    final ReceiveProgressListener outer;

    ReceiveProgressRefresh(ReceiveProgressListener receiveProgressListener) {
        outer = receiveProgressListener;
    }

    @Override
    public void callback(Exception e) {
        // Holds the value from getProgress, not a clock reading.
        long currentTime = ReceiveProgressActivity
                .getProgress(this.outer.activity);
        ReceiveProgressActivity.updateProgress(this.outer.activity,
                currentTime);
    }
}
