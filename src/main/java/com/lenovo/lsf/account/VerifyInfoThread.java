/*
 * Runs the same getVerifyInfo call as VerifyCheckThread but posts a result runnable even for a
 * dead activity. A result of 0 leads to dialog 3 and anything else to dialog 4, with the
 * dead-activity test made later on the UI thread.
 */
package com.lenovo.lsf.account;

class VerifyInfoThread extends Thread {
    PsLoginActivity activity;

    VerifyInfoThread(PsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final int ret = LenovoIDSdkInnerService.getVerifyInfo(activity,
                activity.username, activity.password);
        if (!activity.mDeadFlag && activity.processDialog != null) {
            activity.processDialog.dismiss();
            activity.processDialog = null;
        }
        if (ret != 0) {
            activity.runOnUiThread(new VerifyBlockedRunnable(this));
        } else {
            activity.runOnUiThread(new VerifyPassedRunnable(this));
        }

    }

}
