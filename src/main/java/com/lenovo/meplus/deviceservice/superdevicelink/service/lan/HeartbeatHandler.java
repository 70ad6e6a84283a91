/*
 * Handler for the LAN bus heartbeat timeout: message code 1 logs the silence, marks the bus
 * offline and disconnects the connector, while other codes do nothing.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

import android.os.Handler;
import android.os.Message;

class HeartbeatHandler extends Handler {

    final LanBus bus;

    HeartbeatHandler(LanBus bus) {

        this.bus = bus;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {

            case 1:

                bus.logger.log("superdevicelink", "SFLanBus: not receive heart for 3 minutes, show offline");

                this.bus.online = false;

                // Null is passed where ExitTask passes a built offline status message.
                bus.connector.disconnect(null, true);
                break;
        }

    }
}
