package com.lenovo.meplus.deviceservice.webserver;

import java.util.TimerTask;

/**
 * Releases the wake lock taken at creation when no request came in the first minutes.
 */
class DeferredServiceTask extends TimerTask {
    final IJettyService service;

    DeferredServiceTask(IJettyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.releaseWakeLock();
    }
}
