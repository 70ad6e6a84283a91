/*
 * Opens dialog 3 after VerifyInfoThread got 0, and skips it if the activity is marked dead by
 * then.
 */
package com.lenovo.lsf.account;

class VerifyPassedRunnable implements Runnable {
    final VerifyInfoThread thread;

    VerifyPassedRunnable(VerifyInfoThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (!thread.activity.mDeadFlag) {
            thread.activity.showDialog(3);
        }
    }
}
