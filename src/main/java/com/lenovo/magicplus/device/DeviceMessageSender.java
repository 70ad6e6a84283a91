/*
 * Adds the running DeviceService's server id to a JSON message as src_device_id and broadcasts it;
 * does nothing while there is no service instance.
 */
package com.lenovo.magicplus.device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessageSender {
    protected static void sendDeviceMessage(JSONObject jsonMsg)
            throws JSONException {
        DeviceService serviceHandle = DeviceService.getInstance();

        if (serviceHandle != null) {
            jsonMsg.put("src_device_id", serviceHandle.getServerId());
            serviceHandle.broadcastMessage(jsonMsg.toString());
        }
    }
}
