/*
 * Result dialog button that either copies the scanned text to the clipboard or, when useFallback
 * is set, passes it to showResult. In both cases it schedules a preview restart 1000 ms later and
 * closes the result dialog.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

import com.lenovo.magicplus.clipboard.ClipboardController;

class ResultDialogClickListener implements DialogInterface.OnClickListener
{
    final CaptureActivity activity;
    final boolean useFallback;
    final String text;

    ResultDialogClickListener(CaptureActivity activity,
            boolean useFallback, String text)
    {
        this.activity = activity;
        this.useFallback = useFallback;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        
        if (!useFallback)
        {
            ClipboardController.getInstance(this.activity.context).copyText(text);
        } else
        {
            activity.showResult(text);
        }
        
        if (activity.handler != null)
        {
            // Removing first keeps only one restart queued.
            activity.handler.removeMessages(2);
            activity.handler.sendEmptyMessageDelayed(
                    2, 1000);
        }
        activity.resultDialog.dismiss();
    }
}
