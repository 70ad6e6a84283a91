/*
 * Announces this device on a schedule. Each run builds the same igrs_response JSON that onMessage
 * sends and passes it to sendTo on port 3881, while replies from onMessage go to port 3880.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.discovery;

import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class DiscoveryTimerTask extends TimerTask {
    final DiscoveryService server;

    DiscoveryTimerTask(DiscoveryService server) {
        super();
        this.server = server;
    }

    @Override
    public void run() {
        try {
            JSONObject response = new JSONObject();
            response.put("message_type", "igrs_response");
            response.put("phone_device_id", DeviceUtils.getDeviceId(server.context));
            response.put("device_port", this.server.lanPort);
            final String ip = DeviceUtils.getIpAddress(server.context);
            response.put("device_ip", ip);
            String msg = response.toString();
            // When there is no IP address the announcement is skipped until the next run, and a
            // JSONException is swallowed.
            if (ip != null) {
                this.server.sendTo(msg, false, 3881);
                this.server.logger.log("superdevicelink", "SFIGRSBus: ###########timer send message " + msg);
            }

        } catch (JSONException e) {
        }
    }
}
