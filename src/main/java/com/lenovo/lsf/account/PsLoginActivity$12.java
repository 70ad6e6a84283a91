/*
 * Click handler that resolves the string resource named lenovouser_login_rprogess through the
 * activity's identifier lookup on the shared static context, then passes the resolved text to the
 * login resend process.
 */
package com.lenovo.lsf.account;

import android.view.View;

class PsLoginActivity$12 implements View.OnClickListener {

    final PsLoginActivity activity;

    PsLoginActivity$12(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public void onClick(View view)
    {
        String errorMsg = activity.getResources().getString(PsLoginActivity.getIdentifier(
                PsLoginActivity.mContext, "string", "lenovouser_login_rprogess"));
        activity.startLoginResendProcess(errorMsg);
    }
}
