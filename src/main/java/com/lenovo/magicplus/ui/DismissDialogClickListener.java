/*
 * Dialog button handler that closes the capture activity's result dialog, whatever dialog or
 * button fired it.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener
{
    final CaptureActivity activity;

    DismissDialogClickListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.resultDialog.dismiss();
    }
}
