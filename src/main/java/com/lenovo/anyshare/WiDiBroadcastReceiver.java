/*
 * Forwards every received broadcast intent to the static WiDiNetworkManager.handleBroadcast,
 * together with the manager it was built with.
 */
package com.lenovo.anyshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WiDiBroadcastReceiver extends BroadcastReceiver {
    final WiDiNetworkManager manager;

    WiDiBroadcastReceiver(WiDiNetworkManager wiDiNetworkManager) {
        this.manager = wiDiNetworkManager;
    }

    public void onReceive(Context context, Intent intent) {
        WiDiNetworkManager.handleBroadcast(this.manager, intent);
    }
}
