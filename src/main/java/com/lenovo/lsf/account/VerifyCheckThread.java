/*
 * Runs getVerifyInfo with the activity's credentials off the UI thread. Unless the activity is
 * marked dead, it then dismisses the progress dialog and shows dialog 6 for 0 or dialog 7 for any
 * other code.
 */
package com.lenovo.lsf.account;

class VerifyCheckThread extends Thread {
    PsLoginActivity activity;

    VerifyCheckThread(PsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final int ret = LenovoIDSdkInnerService.getVerifyInfo(activity,
                activity.username, activity.password);
        if (!activity.mDeadFlag) {
            if (activity.processDialog != null) {
                activity.processDialog.dismiss();
                activity.processDialog = null;
            }
            if (ret == 0) {
                activity.runOnUiThread(new ShowDialog6Runnable(this));
            } else {
                activity.runOnUiThread(new ShowDialog7Runnable(this));
            }
        }
    }

}
