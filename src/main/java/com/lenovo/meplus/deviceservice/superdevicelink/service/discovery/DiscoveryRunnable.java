/*
 * Runs the service's stopDiscovery on its own thread and logs any exception, so a failed shutdown
 * ends only this thread.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.discovery;

class DiscoveryRunnable implements Runnable {
    final DiscoveryService server;

    DiscoveryRunnable(DiscoveryService service) {
        this.server = service;
    }

    @Override
    public void run() {
        try {
            this.server.stopDiscovery();
        } catch (Exception e) {
            server.logger.log("superdevicelink", "SFIGRSBus: " + e.toString() + e);
        }
    }
}
