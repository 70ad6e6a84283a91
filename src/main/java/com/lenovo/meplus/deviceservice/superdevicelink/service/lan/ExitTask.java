/*
 * Runnable that shuts the LAN bus down: it marks the bus offline, then disconnects the connector
 * with an offline status message.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

class ExitTask implements Runnable {

    final LanBus bus;

    ExitTask(LanBus bus) {

        this.bus = bus;
    }

    @Override
    public void run() {

        // Any exception here is only logged, so run never throws to the thread that executes it.
        try {

            bus.logger.log("superdevicelink", "SFLanBus: Lan bus exit");

            bus.online = false;

            String offlineMsg = bus.buildStatusMessage(false);

            bus.connector.disconnect(offlineMsg, true);

        } catch (Exception e) {

            bus.logger.log("superdevicelink", "SFLanBus: " + e.toString() + e);
        }
    }
}
