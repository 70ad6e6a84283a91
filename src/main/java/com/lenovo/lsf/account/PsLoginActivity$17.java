/*
 * Click handler that starts the activity's register resend process; the handler in
 * PsLoginActivity$16 calls the same method, so both views behave alike.
 */
package com.lenovo.lsf.account;

import android.view.View;

class PsLoginActivity$17 implements View.OnClickListener {

    final PsLoginActivity activity;

    PsLoginActivity$17(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.startRegisterResendProgress();
    }
}
