/*
 * Click handler that writes a fixed marker line to the info log under the tag do, then starts the
 * activity's one key register process; it holds nothing but the activity reference.
 */
package com.lenovo.lsf.account;

import android.util.Log;
import android.view.View;

class PsLoginActivity$19 implements View.OnClickListener {

    final PsLoginActivity activity;

    PsLoginActivity$19(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public void onClick(View view)
    {
        Log.i("do", "===================---------------------=====================----------------------------====================-----------------===================-");
        activity.startOneKeyRegisterProgress();
    }
}
