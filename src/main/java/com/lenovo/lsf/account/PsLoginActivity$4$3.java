/*
 * UI-thread runnable posted when polling returns a code that starts with USS-0 and is not USS-0-1.
 * Unlike the sibling runnables, it cancels the progress dialog only while that dialog is showing,
 * so a non-null hidden dialog stays referenced. It then always shows dialog 11.
 */
package com.lenovo.lsf.account;

import android.util.Log;

class PsLoginActivity$4$3 implements Runnable
{
    final PsLoginActivity$4 outer;

    PsLoginActivity$4$3(PsLoginActivity$4 psloginactivity_4)
    {
        super();
        outer = psloginactivity_4;
    }

    @Override
    public void run()
    {
        Log.i("do", "3===========---------------------=====================----------------------------====================-----------------=======");
        if (outer.activity.processDialog != null  && outer.activity.processDialog.isShowing())
        {
            outer.activity.processDialog.cancel();
            outer.activity.processDialog = null;
        }
        Log.i("do", "3.1===========---------------------=====================----------------------------====================-----------------=======");
        outer.activity.showDialog(11);
    }
}
