/*
 * Turns the receive indicator off, waits two seconds, then turns it back on. Each setIndicator
 * call gets the flag from isIndicatorOn, and the second call gets it inverted.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class IndicatorBlinkTask
        implements Runnable {

    final ReceiveServiceListener outer;

    IndicatorBlinkTask(ReceiveServiceListener serviceListener) {
        outer = serviceListener;
    }

    @Override
    public void run() {

        ReceiveProgressActivity.setIndicator(outer.activity,
                false, ReceiveProgressActivity.isIndicatorOn(
                        outer.activity));
        try {
            // Blocks the thread that runs this task for 2000 ms; an interrupt only ends the wait
            // early.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        ReceiveProgressActivity.setIndicator(this.outer.activity, true,
                !ReceiveProgressActivity.isIndicatorOn(outer.activity));
    }
}
