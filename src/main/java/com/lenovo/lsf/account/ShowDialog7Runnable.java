/*
 * Opens dialog 7 on the activity when VerifyCheckThread's check returned a nonzero code.
 */
package com.lenovo.lsf.account;

class ShowDialog7Runnable implements Runnable {
    final VerifyCheckThread thread;

    ShowDialog7Runnable(VerifyCheckThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.activity.showDialog(7);// verify failed
    }
}
