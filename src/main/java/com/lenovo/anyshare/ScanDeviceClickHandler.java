/*
 * Handles a tap on a scanned device. It logs the tap, records in AccountStore that a connection
 * has started, then asks the scan fragment to connect to that device.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

public class ScanDeviceClickHandler
        implements OnDeviceClickListener {

    final ScanDeviceFragment fragment;

    public ScanDeviceClickHandler(ScanDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeviceClick(ApDevice device) {
        Logger.info("UI.ScanDeviceFragment", "mScanDevice, Click Device =" + device);
        // The flag is written before connectDevice is called, so it is already set while the
        // connection starts.
        AccountStore
                .setConnectStarted(fragment.getActivity(),
                        true);
        ScanDeviceFragment.connectDevice(fragment,
                device);
    }
}
