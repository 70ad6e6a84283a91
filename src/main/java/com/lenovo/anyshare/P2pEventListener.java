package com.lenovo.anyshare;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.List;

/**
 * Wi-Fi Direct events: device, peer and name changes, found devices, errors.
 */
public interface P2pEventListener {
    void onDeviceChanged(WifiP2pDevice wifiP2pDevice);

    void onDevicesFound(List list);

    void onErrorCode(String str, int i);

    void onNameChanged(String str);

    void onPeersChanged();
}
