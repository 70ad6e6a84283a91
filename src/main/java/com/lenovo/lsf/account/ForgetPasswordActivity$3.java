/*
 * Runs the password-recovery request off the UI thread for ForgetPasswordActivity and routes the
 * outcome back into it. It reads the account and verification code from the activity's fields and
 * calls LenovoIDSdkInnerService.forgetPassword with the activity's VerifyId. Unless the activity
 * has been destroyed, it then dismisses the progress dialog and either opens ForgetResultActivity
 * or shows an error message chosen from the returned code. Analytics events record each success or
 * failure under "lenovoid_findPwd".
 */
package com.lenovo.lsf.account;

import android.app.ProgressDialog;
import android.content.Intent;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.util.AnalyticsDataHelper;

class ForgetPasswordActivity$3 extends Thread {
     /**
      * Owning activity: the thread reads its inputs and flags and drives its UI, so it must be
      * built with an activity whose views are already set up.
      */
     final ForgetPasswordActivity activity;
    /**
     * Progress dialog that the caller shows before start; this thread is what dismisses it.
     */
    final ProgressDialog dialog;

     ForgetPasswordActivity$3(ForgetPasswordActivity forgetpasswordactivity, ProgressDialog progressdialog) {
        activity = forgetpasswordactivity;
        dialog = progressdialog;
    }

    public void run() {
        String userName = activity.AccountEdit.getText().toString().trim();
        String code = activity.VerifyCodeEdit.getText().toString();
        // Blocking call; 0 means success, and any other value is handled as an error code below.
        int err = LenovoIDSdkInnerService.forgetPassword(activity, userName, activity.VerifyId, code);
        // mDeadFlag is set in onDestroy, so a result that arrives after the screen is gone is
        // dropped without touching the dialog or views.
        if (!activity.mDeadFlag) {
            dialog.dismiss();
            if (err == 0) {
                AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
                        "clk_find_pwd_r_s", userName, 0, new ParamMap());
                Intent intent = new Intent(activity,
                        ForgetResultActivity.class);
                intent.putExtra("find", true);
                intent.putExtra("username", userName);
                intent.putExtra("isBinding", activity.isBinding);
                // Outside binding, this screen closes and the result screen replaces it; in
                // binding it stays open so its onActivityResult can pass the result back and then
                // finish.
                if (!activity.isBinding) {
                    activity.finish();
                    activity.startActivity(intent);
                } else
                    activity.startActivityForResult(intent, 0);
            } else {
                // Copied into a final local so the UI-thread Runnable can capture it.
                final int reason = err;
                AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
                        "clk_find_pwd_r_f", userName, 0, new ParamMap());
                // The code is appended after "error_USS-0", so err 97 is logged as
                // "error_USS-097".
                AnalyticsDataHelper.trackEvent("lenovoid_clk_find_pwd_r_f",
                        "error_USS-0" + reason, userName, 0,
                        new ParamMap());
                // The error text changes views, so it is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        // Each listed code picks its own string resource; -1 and 96 share one, and
                        // any unlisted code, for example 5, falls to "unknown_error_tips".
                        switch (reason) {
                            case -1:
                            case 96:
                                activity.showErrorMessage(PsLoginActivity.getIdentifier(
                                        activity, "string", "forgetfail_error1"));
                                break;
                            case 97:
                                activity.showErrorMessage(PsLoginActivity.getIdentifier(
                                        activity, "string", "forgetfail_error2"));
                                break;
                            case 98:
                                activity.showErrorMessage(PsLoginActivity.getIdentifier(
                                        activity, "string", "forget_find_account_error"));
                                break;
                            case 99:
                                activity.showErrorMessage(PsLoginActivity.getIdentifier(
                                        activity, "string", "forgetfail_error4"));
                                break;
                            case 1011:
                                activity.showErrorMessage(PsLoginActivity.getIdentifier(
                                        activity, "string", "forgetfail_error3"));
                                break;
                            case 1024:
                                activity.showErrorMessage(PsLoginActivity.getIdentifier(
                                        activity, "string", "forgetfail_error_freez"));
                                break;
                            case 1037:
                                activity.showErrorMessage(PsLoginActivity.getIdentifier(
                                        activity, "string", "forgetfail_error_dangerous"));
                                break;
                            default:
                                activity.showErrorMessage(PsLoginActivity.getIdentifier(
                                        activity, "string", "unknown_error_tips"));
                                break;
                        }
                    }
                });
            }
        }
    }
}
