/*
 * Passes each message from the device service on to DeviceService.handleCommand with its source,
 * sender and session id, after logging it; messages whose sender is "lums", in any letter case,
 * are dropped.
 */
package com.lenovo.magicplus.device;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.meplus.deviceservice.DeviceServiceApi;

class DeviceMessageListener implements DeviceServiceApi.MessageListener {
    final DeviceService service;

    DeviceMessageListener(DeviceService deviceService) {
        service = deviceService;
    }
    @Override
    public void onMessage(String appFrom, String sender,
            String sessionId, String message) {
        Logger.debug("DeviceService",
                "onReceiveMessage:from Device: " + appFrom + " from application: " + sender + " message : " + message);
        if (!sender.equalsIgnoreCase("lums")) {
            service.handleCommand(appFrom, sender, sessionId, message);
        }
    }
}
