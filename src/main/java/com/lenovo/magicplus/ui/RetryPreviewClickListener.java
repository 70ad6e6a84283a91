/*
 * Result dialog button that closes the dialog and queues a single preview restart (code 2) on the
 * capture handler after 1000 ms, dropping any already queued one.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class RetryPreviewClickListener implements DialogInterface.OnClickListener
{
    final CaptureActivity activity;

    RetryPreviewClickListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.handler != null)
        {
            activity.handler.removeMessages(2);
            activity.handler.sendEmptyMessageDelayed(2, 1000);
        }
        activity.resultDialog.dismiss();
    }

}
