/*
 * Runnable held by ReceiveServiceListener. When run, it calls
 * ReceiveProgressActivity.onReceiveStarted for that listener's activity.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ReceiveStartedTask
        implements Runnable {

    final ReceiveServiceListener outer;

    ReceiveStartedTask(ReceiveServiceListener serviceListener) {
        outer = serviceListener;
    }

    @Override
    public void run() {
        ReceiveProgressActivity.onReceiveStarted(outer.activity);
    }
}
