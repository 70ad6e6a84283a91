/*
 * Collects a peer's device, host, port, network name and passphrase as they arrive. It asks the
 * manager to connect once device, host, ssid and passphrase are all non-null, and port is not part
 * of that test.
 */
package com.lenovo.anyshare;

import android.net.wifi.p2p.WifiP2pDevice;

class PendingConnection {
    final WiDiNetworkManager manager;
    WifiP2pDevice device;
    String host;
    int port;
    String ssid;
    String passphrase;

    PendingConnection(WiDiNetworkManager wiDiNetworkManager) {
        this.manager = wiDiNetworkManager;
        this.ssid = null;
        this.passphrase = null;
    }

    final void connectIfReady() {
        if (isReady()) {
            this.manager.connectPending();
        }
    }

    final boolean isReady() {
        return this.ssid != null && this.host != null && this.passphrase != null && this.device != null;
    }
}
