/*
 * When run, takes the activity's progress value from getProgress and feeds it back into
 * updateProgress. The exception argument is not read.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

/**
 * 接收进度通知
 *
 */
class ReceiveProgressUpdate extends ErrorCallback {

    final ReceiveProgressListener outer;

    ReceiveProgressUpdate(ReceiveProgressListener receiveProgressListener) {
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
