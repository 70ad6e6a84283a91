/*
 * Click handler that scrolls the activity's web view back to its top-left corner, offset (0, 0),
 * and changes nothing else.
 */
package com.lenovo.lsf.account;

import android.view.View;

class PsLoginActivity$22 implements View.OnClickListener {

    final PsLoginActivity activity;

    PsLoginActivity$22(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public void onClick(View v)
    {
        activity.webView.scrollTo(0, 0);
    }
}
