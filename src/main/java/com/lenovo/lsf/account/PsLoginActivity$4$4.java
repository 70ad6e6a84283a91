/*
 * UI-thread runnable posted when the server reports state -2 or when the register thread throws.
 * It cancels and clears the progress dialog, then shows dialog 11.
 */
package com.lenovo.lsf.account;

import android.util.Log;

class PsLoginActivity$4$4 implements Runnable
{
    final PsLoginActivity$4 outer;

    PsLoginActivity$4$4(PsLoginActivity$4 psloginactivity_4)
    {
        super();
        outer = psloginactivity_4;
    }

    @Override
    public void run()
    {
        Log.i("do", "4==========---------------------=====================----------------------------====================-----------------========");
        if (outer.activity.processDialog != null)
        {
            outer.activity.processDialog.cancel();
            outer.activity.processDialog = null;
        }
        outer.activity.showDialog(11);
    }
}
