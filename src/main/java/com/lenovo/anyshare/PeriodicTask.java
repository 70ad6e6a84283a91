/*
 * Timer task that calls the manager's onTimerTick on each scheduled run.
 */
package com.lenovo.anyshare;

import java.util.TimerTask;

class PeriodicTask extends TimerTask {
    final WiDiNetworkManager manager;

    PeriodicTask(WiDiNetworkManager wiDiNetworkManager) {
        this.manager = wiDiNetworkManager;
    }

    public void run() {
        this.manager.onTimerTick();
    }
}
