/*
 * Callbacks for Wi-Fi P2P device, name, peer and discovery changes, and for errors with a status
 * code.
 */
package com.lenovo.anyshare;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.List;

public interface P2pEventListener {
    void onDeviceChanged(WifiP2pDevice device);

    void onDevicesFound(List devices);

    void onErrorCode(String result, int status);

    void onNameChanged(String name);

    void onPeersChanged();
}
