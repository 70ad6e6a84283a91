/*
 * Runnable held by ReceiveServiceListener. When run, it calls
 * ReceiveProgressActivity.onReceiveStopped for that listener's activity.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ReceiveStoppedTask
        implements Runnable {

    final ReceiveServiceListener outer;

    ReceiveStoppedTask(ReceiveServiceListener serviceListener) {
        outer = serviceListener;
    }

    @Override
    public void run() {
        ReceiveProgressActivity.onReceiveStopped(outer.activity);
    }
}
