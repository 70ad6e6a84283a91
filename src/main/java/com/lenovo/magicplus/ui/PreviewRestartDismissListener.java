/*
 * On dialog dismiss, replaces any queued preview-restart message with a single one 1000 ms later.
 * Unlike the remove variant, it leaves a pending code-1 timeout in place.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class PreviewRestartDismissListener implements DialogInterface.OnDismissListener
{
    final CaptureActivity activity;

    PreviewRestartDismissListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        if (activity.handler != null)
        {
            activity.handler.removeMessages(2);
            activity.handler.sendEmptyMessageDelayed(
                    2, 1000);
        }
    }

}
