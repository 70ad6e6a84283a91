/*
 * After a p2p disconnect, refreshes the scan fragment's device list. The refresh is skipped once
 * the fragment is exiting or has no view.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

class P2pDisconnectCallback
        extends ErrorCallback {

    final P2pConnectionHandler outer;

    P2pDisconnectCallback(P2pConnectionHandler connectionHandler) {
        outer = connectionHandler;
    }

    @Override
    public void callback(Exception e) {
        if ((!ScanDeviceFragment.isExiting(
                outer.fragment))
                && (outer.fragment
                .getView() != null)) {
            ScanDeviceFragment.refreshDevices(outer.fragment);
        }
    }
}
