/*
 * Runs the password request on a background thread through LenovoIDSdkInnerService.setPasswdInfo,
 * then logs a success or failure analytics event, with "change" or "set" event names picked by the
 * activity's static isPasswordSet flag. When the result code is 0, it drops the account's cached
 * auth token and calls RefreshTgt with the new password. It then posts to the UI thread to show
 * dialog 0 or dialog 1. Unless the activity has been destroyed, it also dismisses the progress
 * dialog.
 */
package com.lenovo.lsf.account;

import android.app.ProgressDialog;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.util.AnalyticsDataHelper;

class ChangePasswordActivity$4 extends Thread {
    final ChangePasswordActivity val$activity;
    final ProgressDialog val$dialog;
    final String val$newpwd;
    final String val$oldpwd;

    ChangePasswordActivity$4(ChangePasswordActivity chgpwdactivity, String oldpwd, String newpwd, ProgressDialog progressdialog){
        super();
        val$activity = chgpwdactivity;
        val$oldpwd = oldpwd;
        val$newpwd = newpwd;
        val$dialog = progressdialog;
    }

    public void run(){
        // This call blocks the worker thread. A code of 0 means success; any other value counts as
        // failure and is reused below.
        final int code = LenovoIDSdkInnerService.setPasswdInfo(val$activity, val$oldpwd, val$newpwd, val$activity.mAccountName);
        if(ChangePasswordActivity.isPasswordSet){
            if(code == 0){
                AnalyticsDataHelper.trackEvent("lenovoid_changePwd", "clk_change_pwd_r_s", val$activity.mAccountName, 0, new ParamMap());
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_changePwd", "clk_change_pwd_r_f", val$activity.mAccountName, 0, new ParamMap());
                // The failure code is appended after a fixed prefix, so code 5 gives
                // "error_USS-05".
                AnalyticsDataHelper.trackEvent("lenovoid_clk_change_pwd_r_f", (new StringBuilder()).append("error_USS-0").append(code).toString(), val$activity.mAccountName, 0, new ParamMap());
            }
        } else if(code == 0) {
            AnalyticsDataHelper.trackEvent("lenovoid_setPwd", "clk_set_pwd_r_s", val$activity.mAccountName, 0, new ParamMap());
        } else {
            AnalyticsDataHelper.trackEvent("lenovoid_setPwd", "clk_set_pwd_r_f", val$activity.mAccountName, 0, new ParamMap());
            AnalyticsDataHelper.trackEvent("lenovoid_clk_set_pwd_r_f", (new StringBuilder()).append("error_USS-0").append(code).toString(), val$activity.mAccountName, 0, new ParamMap());
        }
        if(code == 0){
            // Only runs on success: the account's cached token is removed first, then RefreshTgt
            // runs with the new password.
            LenovoIDSdkInnerDataCatche.removeAuthTokenByAccount(ChangePasswordActivity.con, val$activity.mAccountName);
            LenovoIDSdkInnerService.RefreshTgt(ChangePasswordActivity.con, val$activity.mAccountName, val$newpwd, false);
        }
        val$activity.runOnUiThread(new Runnable(){

            public void run(){
                // onDestroy sets mDeadFlag, and once it is set no result dialog is shown.
                if(val$activity.mDeadFlag)
                    return;
                if(code == 0)
                    val$activity.showDialog(0);
                else
                    val$activity.showDialog(1);
            }
        });
        // This runs on the worker thread right after posting, not inside the Runnable. It is
        // skipped if the activity is destroyed or the dialog is missing or already hidden.
        if(!val$activity.mDeadFlag && val$dialog != null && val$dialog.isShowing())
            val$dialog.dismiss();
    }
}
