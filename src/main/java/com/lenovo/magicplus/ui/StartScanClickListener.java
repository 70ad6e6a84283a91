/*
 * Opens the capture activity from the Wi-Fi connect activity when tapped, then records a
 * start-scan event with the analytics tracker under category wifi with value 1.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;

class StartScanClickListener implements View.OnClickListener
{
    final WifiConnectActivity activity;

    StartScanClickListener(WifiConnectActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        Intent i = new Intent(activity, CaptureActivity.class);
        activity.context.startActivity(i);
        String labelWiFiActivity = activity.context.getResources().getString(R.string.sample_start_scan);
        // Sent after startActivity, so the scan screen opens even if tracking throws.
        AnalyticsTracker.getInstance().trackEvent("wifi", labelWiFiActivity, "wifi", 1);
    }

}
