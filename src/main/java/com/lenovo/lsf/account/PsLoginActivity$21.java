/*
 * Long click listener that returns true, so the long click counts as handled and the view's
 * default long-press handling does not run.
 */
package com.lenovo.lsf.account;

import android.view.View;

/**
 * Consumes long clicks.
 */
class PsLoginActivity$21 implements View.OnLongClickListener {

    final PsLoginActivity activity;

    PsLoginActivity$21(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public boolean onLongClick(View v)
    {
        return true;
    }
}
