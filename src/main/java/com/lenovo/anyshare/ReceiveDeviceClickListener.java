/*
 * Click handler for a device row on the receive screen: the device is read from the view's tag,
 * logged and passed to connectDevice.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveDeviceClickListener implements View.OnClickListener {

    final ReceiveProgressActivity activity;

    public ReceiveDeviceClickListener(ReceiveProgressActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each device view must carry its ApDevice as its tag; any other tag type makes the cast
        // throw.
        ApDevice device = (ApDevice) v.getTag();
        ErrorLogger.assertNotNull(device);
        Logger.debug("UI.Express.Receive", "Click device=" + device);
        ReceiveProgressActivity.connectDevice(activity, device);
    }

}
