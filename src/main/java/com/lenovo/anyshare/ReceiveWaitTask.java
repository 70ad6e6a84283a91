/*
 * Callback for connecting to a chosen device on the receive screen: it shows a connecting message
 * with the device's name, then hides the scan views and the scan tips.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveWaitTask extends AsyncCallback {

    final ReceiveProgressActivity activity;
    final ApDevice device;

    public ReceiveWaitTask(ReceiveProgressActivity activity, ApDevice device){
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void callback(Exception e) {
        ((TextView) activity.findViewById(ResourceUtil.getId(activity, "id", "receive_wait_info")))
                .setText(activity.getString(ResourceUtil.getId(activity, "string",
                        "express_ap_client_connecting"), device.getName()));

        // INVISIBLE keeps each scan view's space in the layout, while the tips below use GONE and
        // give up theirs.
        for (View item : ReceiveProgressActivity.getScanViews(activity)) {
            item.setVisibility(View.INVISIBLE);
        }
        activity.findViewById(ResourceUtil.getId(activity, "id", "receive_scan_tips")).setVisibility(View.GONE);
    }

}
