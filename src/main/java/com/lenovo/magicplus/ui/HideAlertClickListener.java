/*
 * Dialog button handler that dismisses the capture activity's current alert dialog and clears the
 * field, so later null checks skip it.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class HideAlertClickListener implements DialogInterface.OnClickListener
{
    final CaptureActivity activity;

    HideAlertClickListener(CaptureActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.alertDialog.dismiss();
        activity.alertDialog = null;
    }

}
