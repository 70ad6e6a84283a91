/*
 * Receives broadcasts for the capture activity and handles two actions. On PC_ONLINE it closes any
 * progress and alert dialogs, records an analytics event and finishes the activity. On QRCODE_FAIL
 * it closes the progress dialog, cancels the pending code-1 timeout and shows the error with the
 * broadcast's fail_reason extra.
 */
package com.lenovo.magicplus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

class QrCodeReceiver extends BroadcastReceiver
{
    final CaptureActivity activity;

    QrCodeReceiver(CaptureActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context,Intent intent)
    {
        String action = intent.getAction();
        Logger.debug(CaptureActivity.TAG, "mQRReceiver onReceive action=  " + action);
        if(action.equals("com.lenovo.magicplus.action.PC_ONLINE"))
        {
            if(activity.progressDialog != null)
            {
                activity.progressDialog.dismiss();
            }

            if (activity.alertDialog != null)
            {
                activity.alertDialog.dismiss();
                // Clearing the field keeps other handlers from dismissing the same dialog again.
                activity.alertDialog = null;
            }
            
            String labelQrLogin = activity.context.getResources().getString(R.string.wifi_online);

            AnalyticsTracker.getInstance().trackEvent(activity.context.getResources().getString(R.string.qr_connect_category), labelQrLogin, "wifi", 1);
            activity.finish();
        }else if(action.equals("com.lenovo.magicplus.action.QRCODE_FAIL"))
        {
            if(activity.progressDialog != null)
            {
                activity.progressDialog.dismiss();
            }

            // Without this, the queued code-1 message would later call showError again, this time
            // with a null reason.
            activity.handler.removeMessages(1);

            // May be null if the extra is missing; showError receives it as is.
            String mMsg = intent.getStringExtra("fail_reason");
            activity.showError(mMsg);
        }

    }
}
