/*
 * Confirm button of the update alert: starts the update service, closes and clears the capture
 * activity's alert dialog, then finishes the activity.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.lenovo.magicplus.service.UpdateService;

class StartUpdateClickListener implements DialogInterface.OnClickListener
{
    final CaptureActivity activity;

    StartUpdateClickListener(CaptureActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent mIntent = new Intent(activity, UpdateService.class);
        activity.context.startService(mIntent);
        activity.alertDialog.dismiss();
        activity.alertDialog = null;

        // The service runs on its own, so finishing the activity does not stop the update.
        activity.finish();
    }

}
