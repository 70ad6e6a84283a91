/*
 * Registers an account off the UI thread. It sends the activity's username, password, captcha id,
 * captcha code and country code, then logs the result to analytics and posts success or error
 * handling to the UI thread. A result of 0 means success.
 */
package com.lenovo.lsf.account;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.util.AnalyticsDataHelper;

class RegisterThread extends Thread {
    PsLoginActivity activity;

    RegisterThread(PsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final int ret = LenovoIDSdkInnerService.registerAccountNew(activity,
                activity.username, activity.password, activity.VerifyId,
                activity.VerifyCode, activity.CountryCode);

        // If the activity is marked dead, nothing after the call runs, not even dismissing the
        // progress dialog.
        if (!activity.mDeadFlag) {
            if (ret == 0) {
                AnalyticsDataHelper.trackEvent("lenovoid_signup",
                        "clk_signup_r_s", activity.username, 1, new ParamMap());
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_signup",
                        "clk_signup_r_f", activity.username, -1, new ParamMap());
                AnalyticsDataHelper.trackEvent("lenovoid_clk_signup_r_f",
                        "error_USS-0" + ret, activity.username, -1, new ParamMap());
            }
            if (ret == 0) {
                activity.runOnUiThread(new RegisterSuccessRunnable(this));
                LenovoIDSdkInnerDataCatche.setCommenData(activity, "UserName",
                        activity.username);
                // Message 0 reaches the activity's handler one second later, after the success
                // toast has been queued.
                activity.mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                activity.runOnUiThread(new RegisterErrorRunnable(this, ret));
            }
            if (activity.processDialog != null) {
                activity.processDialog.dismiss();
                activity.processDialog = null;
            }
        }
    }

}
