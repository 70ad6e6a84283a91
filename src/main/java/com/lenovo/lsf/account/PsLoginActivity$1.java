package com.lenovo.lsf.account;

import com.lenovo.lsf.account.view.KeyboardLayout;

/**
 * Listens for soft keyboard state changes and refreshes the UI when the
 * keyboard is hidden without an orientation change.
 */
class PsLoginActivity$1 implements KeyboardLayout.onKybdsChangeListener
{
    final PsLoginActivity activity;
    
    PsLoginActivity$1(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public void onKeyBoardStateChange(int state)
    {
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        // Skips the refresh when the orientation changed since the last callback, so a keyboard
        // change caused by rotation is ignored.
        if (activity.oldOrientation == currentOrientation)
        {
            int oritation =  state;
            switch(oritation)
            {
            case -3:
                activity.mHandler.sendEmptyMessageDelayed(5, 100L);
                break;
            default:
                break;
            }
        }
        // Updated on every callback, so the next call compares against this one.
        activity.oldOrientation = currentOrientation;
    }
    

}
