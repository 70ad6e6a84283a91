/*
 * Click handler that resolves the string resource named lenovouser_login_rprogess1 on the shared
 * static context and passes that text to the login resend process; only the resource name differs
 * from the rprogess handler.
 */
package com.lenovo.lsf.account;

import android.view.View;

class PsLoginActivity$13 implements View.OnClickListener {

    final PsLoginActivity activity;

    PsLoginActivity$13(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public void onClick(View view)
    {
        String errorMsg = activity.getResources().getString(PsLoginActivity.getIdentifier(
                PsLoginActivity.mContext, "string", "lenovouser_login_rprogess1"));
        activity.startLoginResendProcess(errorMsg);
    }
}
