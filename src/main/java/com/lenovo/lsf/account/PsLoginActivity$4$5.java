/*
 * UI-thread runnable posted after the polling loop ends because isTimeout became true. It logs a
 * marker line and cancels and clears the progress dialog, but shows no dialog.
 */
package com.lenovo.lsf.account;

import android.util.Log;

class PsLoginActivity$4$5 implements Runnable
{
    final PsLoginActivity$4 outer;

    PsLoginActivity$4$5(PsLoginActivity$4 psloginactivity_4)
    {
        super();
        outer = psloginactivity_4;
    }

    @Override
    public void run()
    {
        Log.i("do", "6===========---------------------=====================----------------------------====================-----------------=======");
        if (outer.activity.processDialog != null)
        {
            outer.activity.processDialog.cancel();
            outer.activity.processDialog = null;
        }
    }
}
