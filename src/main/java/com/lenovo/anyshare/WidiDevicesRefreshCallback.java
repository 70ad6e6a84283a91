/*
 * When run, refreshes the scan fragment's device list after WifiDirectListener has replaced its
 * Wi-Fi Direct devices.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

class WidiDevicesRefreshCallback
        extends ErrorCallback {

    final WifiDirectListener outer;

    WidiDevicesRefreshCallback(WifiDirectListener wifiDirectListener) {
        outer = wifiDirectListener;
    }

    @Override
    public void callback(Exception e) {
        ScanDeviceFragment.refreshDevices(outer.fragment);
    }
}
