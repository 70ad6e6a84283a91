/*
 * Opens dialog 4 after a nonzero result from VerifyInfoThread, and skips it if the activity is
 * marked dead by then.
 */
package com.lenovo.lsf.account;

class VerifyBlockedRunnable implements Runnable {
    final VerifyInfoThread thread;

    VerifyBlockedRunnable(VerifyInfoThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (!thread.activity.mDeadFlag) {
            thread.activity.showDialog(4);
        }
    }
}
