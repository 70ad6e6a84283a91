/*
 * Stores each group info the Wi-Fi P2P framework delivers in the manager's groupInfo field,
 * replacing the earlier value unchecked.
 */
package com.lenovo.anyshare;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

class GroupInfoHandler implements WifiP2pManager.GroupInfoListener {
    final WiDiNetworkManager manager;

    GroupInfoHandler(WiDiNetworkManager wiDiNetworkManager) {
        this.manager = wiDiNetworkManager;
    }

    public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
        this.manager.groupInfo = wifiP2pGroup;
    }
}
