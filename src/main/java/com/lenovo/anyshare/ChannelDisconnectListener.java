/*
 * Reports loss of the Wi-Fi P2P channel to the manager as a failed action named
 * "channelDisconnected" with reason -1. This is the same onActionFailed path P2pActionListener
 * uses.
 */
package com.lenovo.anyshare;

import android.net.wifi.p2p.WifiP2pManager;

class ChannelDisconnectListener implements WifiP2pManager.ChannelListener {
    final WiDiNetworkManager manager;

    ChannelDisconnectListener(WiDiNetworkManager wiDiNetworkManager) {
        this.manager = wiDiNetworkManager;
    }

    public void onChannelDisconnected() {
        Logger.d("WiDiNetworkManager", "ChannelListener.onChannelDisconnected()");
        this.manager.onActionFailed("channelDisconnected", -1);
    }
}
