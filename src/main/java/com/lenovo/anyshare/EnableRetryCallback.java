/*
 * Acts only in callback, since execute does nothing. It marks the manager enabled and cancels any
 * old task and timer, then schedules a fresh PeriodicTask every five seconds after a five-second
 * delay. Because the old ones are cancelled first, repeated callbacks do not stack timers.
 */
package com.lenovo.anyshare;

import java.util.Timer;

class EnableRetryCallback extends BaseTask {
    final WiDiNetworkManager manager;

    EnableRetryCallback(WiDiNetworkManager wiDiNetworkManager) {
        this.manager = wiDiNetworkManager;
    }

    @Override
    public void execute() {
    }

    @Override
    public void callback(Exception exception) {
        this.manager.enabled.set(true);
        if (this.manager.timerTask != null) {
            this.manager.timerTask.cancel();
        }
        if (this.manager.timer != null) {
            this.manager.timer.cancel();
        }
        this.manager.timerTask = null;
        this.manager.timer = null;
        // Timer(true) runs on a daemon thread, so it does not keep the process alive.
        this.manager.timer = new Timer(true);
        this.manager.timerTask = new PeriodicTask(this.manager);
        this.manager.timer.schedule(this.manager.timerTask, 5000, 5000);
    }
}
