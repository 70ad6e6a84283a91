/*
 * Acts only in callback, whatever exception it gets, since execute does nothing. It marks the
 * manager disabled, cancels its timer task and timer, and leaves both fields null.
 */
package com.lenovo.anyshare;

class DisableCallback extends BaseTask {
    final WiDiNetworkManager manager;

    DisableCallback(WiDiNetworkManager wiDiNetworkManager) {
        this.manager = wiDiNetworkManager;
    }

    @Override
    public void execute() {
    }

    @Override
    public void callback(Exception exception) {
        this.manager.enabled.set(false);
        if (this.manager.timerTask != null) {
            this.manager.timerTask.cancel();
        }
        if (this.manager.timer != null) {
            this.manager.timer.cancel();
        }
        this.manager.timerTask = null;
        this.manager.timer = null;
    }
}
