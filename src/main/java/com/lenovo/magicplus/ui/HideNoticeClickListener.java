/*
 * Closes the capture activity's shared alert dialog and sets the field to null, so the QR receiver
 * no longer tries to dismiss it.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class HideNoticeClickListener implements DialogInterface.OnClickListener
{
    final CaptureActivity activity;

    HideNoticeClickListener(CaptureActivity activity)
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
