/*
 * Click handler that hands control to the activity's register process; it holds nothing but the
 * activity reference it calls into.
 */
package com.lenovo.lsf.account;

import android.view.View;

class PsLoginActivity$11 implements View.OnClickListener {

    final PsLoginActivity activity;

    PsLoginActivity$11(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.startRegisterProgress();
    }
}
