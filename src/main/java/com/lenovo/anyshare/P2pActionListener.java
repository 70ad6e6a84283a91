/*
 * Logs the outcome of one named Wi-Fi P2P action. On failure it also passes the action name and
 * reason code to the manager's onActionFailed.
 */
package com.lenovo.anyshare;

import android.net.wifi.p2p.WifiP2pManager;

class P2pActionListener implements WifiP2pManager.ActionListener {
    final WiDiNetworkManager manager;
    private final String action;

    P2pActionListener(WiDiNetworkManager wiDiNetworkManager, String str) {
        this.manager = wiDiNetworkManager;
        this.action = str;
    }

    /**
     * Labels reason codes 0 to 2 for the log, so 2 gives "2/BUSY"; any other code gets the unknown
     * label.
     */
    public String describeReason(int i) {
        switch (i) {
            case 0:
                return i + "/ERROR";
            case 1:
                return i + "/P2P_UNSUPPORTED";
            case 2:
                return i + "/BUSY";
            default:
                return i + "/Unkown";
        }
    }

    public void onFailure(int i) {
        Logger.d("WiDiNetworkManager", this.action + ".onFailure(" + describeReason(i) + ")");
        this.manager.onActionFailed(this.action, i);
    }

    public void onSuccess() {
        Logger.d("WiDiNetworkManager", this.action + ".onSuccess()");
    }
}
