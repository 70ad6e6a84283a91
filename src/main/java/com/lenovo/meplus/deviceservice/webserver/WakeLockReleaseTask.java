package com.lenovo.meplus.deviceservice.webserver;

import java.util.TimerTask;

/**
 * Lets the CPU sleep after a quiet period with no servlet at work.
 */
class WakeLockReleaseTask extends TimerTask {
    final IJettyService service;

    WakeLockReleaseTask(IJettyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.releaseWakeLock();
    }
}
