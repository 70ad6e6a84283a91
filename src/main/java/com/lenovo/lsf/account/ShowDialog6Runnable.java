/*
 * Opens dialog 6 on the activity after VerifyCheckThread's check returned 0.
 */
package com.lenovo.lsf.account;

class ShowDialog6Runnable implements Runnable {
    final VerifyCheckThread thread;

    ShowDialog6Runnable(VerifyCheckThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.activity.showDialog(6);// verify success
    }
}
