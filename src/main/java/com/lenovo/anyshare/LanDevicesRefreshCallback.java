/*
 * When run, asks the scan fragment held by LanDiscoveryListener to refresh its device list. The
 * exception argument is not read.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

class LanDevicesRefreshCallback
        extends ErrorCallback {

    final LanDiscoveryListener outer;

    LanDevicesRefreshCallback(LanDiscoveryListener lanListener) {
        outer = lanListener;
    }

    @Override
    public void callback(Exception e) {
        ScanDeviceFragment.refreshDevices(outer.fragment);
    }
}
