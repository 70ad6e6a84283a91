/*
 * Opens the capture activity with an explicit intent when tapped, starting it through the Wi-Fi
 * connect activity's stored context.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

class OpenCaptureClickListener2 implements View.OnClickListener
{
    final WifiConnectActivity activity;

    OpenCaptureClickListener2(WifiConnectActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        Intent i = new Intent(activity, CaptureActivity.class);
        activity.context.startActivity(i);
    }

}
