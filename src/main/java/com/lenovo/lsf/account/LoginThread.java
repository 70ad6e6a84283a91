/*
 * Runs a username and password login off the UI thread and acts on the result. A result string
 * starting with "USS" means failure; anything else means success. Failures and successes are each
 * logged to analytics under one-key, email or phone tags, and failure text goes through the shared
 * toast on the UI thread. On success, PsLoginActivity.rid picks the path: if it is set, an st
 * value is fetched and handed to finishLogin; if it is null, MyAccountActivity is opened and this
 * screen finishes. The activity's username, password and processDialog are read or cleared here,
 * so they must be set before start().
 */
package com.lenovo.lsf.account;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.util.AnalyticsDataHelper;

class LoginThread extends Thread {
    PsLoginActivity activity;
    Toast toast;
    /**
     * onekey selects the one-key analytics tags; type is passed unchanged to loginUser.
     */
    boolean onekey, type;

    LoginThread(PsLoginActivity activity, boolean type, boolean onekey,
            Toast toast) {
        this.activity = activity;
        this.type = type;
        this.onekey = onekey;
        this.toast = toast;
    }

    @Override
    public void run() {
        // Blocking network call with the fourth argument fixed to true; rid may be null, and that
        // later decides which success path runs.
        LoginResultInfo loginResultBean = LenovoIDSdkInnerService
                .loginUser(activity, activity.username, activity.password,
                        true, type, PsLoginActivity.rid);
        String temp = loginResultBean.getResultData();
        // The prefix test ignores case, so "uss-..." also counts as a failure; every other result
        // string is treated as success.
        if (temp.substring(0, 3).equalsIgnoreCase("USS")) {

            if (onekey) {
                // Each failure sends two events: the generic login event with value -1, then one
                // named after the action whose label carries the code, such as "error_USS-0195".
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_r_f", activity.username, -1, new ParamMap());
                AnalyticsDataHelper.trackEvent("lenovoid_clk_login_onekey_r_f",
                        "error_" + temp, activity.username, -1, new ParamMap());
            } else {
                // For a login that is not one-key, isEmaiName picks between the email and phone
                // tags.
                if (PsLoginActivity.isEmaiName(activity.username)) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_n_email_r_f", activity.username, -1, new ParamMap());
                    AnalyticsDataHelper.trackEvent("lenovoid_" + "clk_login_n_email_r_f",
                            "error_" + temp, activity.username, -1, new ParamMap());
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_n_phone_r_f", activity.username, -1, new ParamMap());
                    AnalyticsDataHelper.trackEvent("lenovoid_" + "clk_login_n_phone_r_f",
                            "error_" + temp, activity.username, -1, new ParamMap());
                }
            }

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // USS-0195 is matched ignoring case and shows no toast; any other code is
                    // looked up by its text from the sixth character on, so "USS-0123" passes
                    // "123".
                    if (temp.equalsIgnoreCase("USS-0195")) {
                        return;
                    }
                    String errorInfo = PsErrorInfo.getErrorString(activity,
                            temp.substring(5));
                    toast.setText(errorInfo);
                    toast.show();
                }
            });
        } else {
            // Success events use value 1 and carry no error label.
            if (onekey) {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_r_s", activity.username, 1, new ParamMap());
            } else {
                if (PsLoginActivity.isEmaiName(activity.username)) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_n_email_r_s", activity.username, 1, new ParamMap());
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_n_phone_r_s", activity.username, 1, new ParamMap());
                }
            }
            // Without a set password, the typed password is cached under the "onkey" tag together
            // with the username.
            if (!activity.isPasswordSet) {
                LenovoIDSdkInnerDataCatche.setUserData(activity, "onkey",
                        activity.password, activity.username);
            }
            Log.d("PsLoginActivity", "rid =========== " + PsLoginActivity.rid);
            if (PsLoginActivity.rid != null) {
                // The typed username is stored as "UserName" on both the rid and no-rid paths.
                LenovoIDSdkInnerDataCatche.setCommenData(activity, "UserName",
                        activity.username);
                // The st lookup uses the username the server returned, not the typed one, and
                // yields either a value or a USS code.
                String stIdKey = LenovoIDSdkInnerService.getStData(activity,
                        PsLoginActivity.rid, loginResultBean.getUsername());
                // A USS result is still passed to finishLogin after an optional toast; USS-0195
                // again stays silent.
                if (stIdKey.substring(0, 3).equalsIgnoreCase("USS")) {
                    if (!stIdKey.equalsIgnoreCase("USS-0195")) {
                        final String errorInfo = PsErrorInfo.getErrorString(activity,
                                stIdKey.substring(5));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.setText(errorInfo);
                                toast.show();
                            }
                        });
                    }
                    activity.finishLogin(true, stIdKey);
                } else {
                    // get st success
                    if (activity.oneKeyPsw != null) {
                        activity.showNotification(activity.oneKeyPsw);
                    }
                    // mRequestNewAccount is set only when the st lookup succeeded.
                    activity.mRequestNewAccount = true;
                    activity.finishLogin(true, stIdKey);
                }
            } else {
                LenovoIDSdkInnerDataCatche.setCommenData(activity, "UserName",
                        activity.username);

                Intent i = new Intent(activity, MyAccountActivity.class);
                // REORDER_TO_FRONT brings an existing MyAccountActivity instance in the task
                // forward instead of stacking a new one.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("account", loginResultBean.getUsername());
                toast.setText(PsLoginActivity.getIdentifier(PsLoginActivity.mContext,
                        "string", "lenovouser_login_text7"));
                toast.show();
                activity.startActivity(i);
                Log.i("login_dev", "isLoginLoading change false !!");
                if (activity.oneKeyPsw != null) {
                    activity.showNotification(activity.oneKeyPsw);
                }
                activity.finish();
            }
        }
        // Runs whichever branch was taken. mDeadFlag keeps the dialog of an activity marked dead
        // untouched, and the field is nulled so the dialog is not dismissed twice.
        if (!activity.mDeadFlag && activity.processDialog != null) {
            activity.processDialog.dismiss();
            activity.processDialog = null;
        }
    }

}
