/*
 * Click listener that closes the capture activity by calling finish on it whenever the attached
 * view is tapped.
 */
package com.lenovo.magicplus.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final CaptureActivity activity;

    CancelClickListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }

}
