/*
 * Posted from the register thread's finally block on every exit; the null check makes it do
 * nothing when an earlier runnable has already cleared the dialog.
 */
package com.lenovo.lsf.account;

class PsLoginActivity$4$6 implements Runnable
{
    final PsLoginActivity$4 outer;

    PsLoginActivity$4$6(PsLoginActivity$4 psloginactivity_4)
    {
        super();
        outer = psloginactivity_4;
    }

    @Override
    public void run()
    {
        if (outer.activity.processDialog != null)
        {
            outer.activity.processDialog.cancel();
            outer.activity.processDialog = null;
        }
    }
}
