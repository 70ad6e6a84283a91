/*
 * Runnable that cancels any pending heartbeat timeout, then disconnects the LAN bus connector
 * without a status message, logging exceptions instead of throwing them.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

class OfflineTask implements Runnable {

    final LanBus bus;

    OfflineTask(LanBus bus) {
        this.bus = bus;
    }

    @Override
    public void run() {

        try {

            bus.logger.log("superdevicelink", "offline, disconnect..............");
            // Removing code 1 keeps HeartbeatHandler from running its own disconnect later.
            bus.heartbeatHandler.removeMessages(1);
            bus.connector.disconnect(null, true);
        } catch (Exception ex) {

            bus.logger.log("superdevicelink", "SFLanBus: " + ex.toString() + ex);
        }
    }
}
