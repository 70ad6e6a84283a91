/*
 * When a dialog closes, cancels any pending error timeout (code 1) and restart request (code 2) on
 * the capture handler. It then schedules one preview restart 1000 ms later.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class PreviewRemoveDismissListener implements DialogInterface.OnDismissListener
{
    final CaptureActivity activity;

    PreviewRemoveDismissListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        if (activity.handler != null)
        {
            activity.handler.removeMessages(1);
            activity.handler.removeMessages(2);
            activity.handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

}
