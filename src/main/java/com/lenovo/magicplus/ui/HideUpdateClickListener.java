/*
 * Dismisses the capture activity's alert dialog and nulls the reference; it expects the field to
 * be set when the button is tapped.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class HideUpdateClickListener implements DialogInterface.OnClickListener
{
    final CaptureActivity activity;

    HideUpdateClickListener(CaptureActivity activity)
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
