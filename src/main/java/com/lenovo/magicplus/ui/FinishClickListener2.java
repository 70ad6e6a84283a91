/*
 * View click handler that ends the Wi-Fi connect activity by calling finish when the attached view
 * is tapped.
 */
package com.lenovo.magicplus.ui;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener
{
    final WifiConnectActivity activity;

    FinishClickListener2(WifiConnectActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
