/*
 * Cancels a bitmap decode that is still running after six seconds: the thread sleeps, then calls
 * requestCancelDecode on the Options shared with the decoding call, and an interrupt during the
 * sleep skips the cancel.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.graphics.BitmapFactory;

final class DecodeTimeoutThread extends Thread {
    final BitmapFactory.Options options;
    DecodeTimeoutThread(String name, BitmapFactory.Options options) {
        super(name);
        this.options = options;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(6000);
            // do the cancel
            options.requestCancelDecode();
        }
        catch (InterruptedException ex) {
        }
    }
}
