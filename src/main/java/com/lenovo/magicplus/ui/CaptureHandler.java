/*
 * Reacts to two codes posted to the capture activity's handler. Code 1 dismisses any progress
 * dialog and shows an error with no reason. Code 2 asks the camera handler to restart the preview.
 */
package com.lenovo.magicplus.ui;

import android.os.Handler;
import android.os.Message;

import com.lenovo.magicplus.R;

class CaptureHandler extends Handler
{
    final CaptureActivity activity;
    
    CaptureHandler(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case 1:
                // Drops any other queued code-1 messages so the error is shown once.
                activity.handler.removeMessages(1);
                if (activity.progressDialog != null)
                    activity.progressDialog.dismiss();
                activity.showError(null);
                break;
            case 2:
                activity.handler.removeMessages(2);
                if (activity.cameraHandler != null)
                    activity.cameraHandler.sendEmptyMessage(R.id.restart_preview);
                break;
        }
    }
}
