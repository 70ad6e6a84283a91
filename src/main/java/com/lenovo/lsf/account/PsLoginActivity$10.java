/*
 * Click handler that starts the activity's login process with the argument false; it holds nothing
 * but the activity reference it calls into.
 */
package com.lenovo.lsf.account;

import android.view.View;

class PsLoginActivity$10 implements View.OnClickListener {

    final PsLoginActivity activity;

    PsLoginActivity$10(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.startLoginProcess(false);
    }
}
