/*
 * Makes sure the /data/screencap program is running and tells the requesting PC the port published
 * in the log.screencap.port property. If ps already lists the program, the property is read once.
 * Otherwise the program is launched and the property is polled. Either way one
 * enable_fast_screenshot reply is sent with the port and a "y" or "n" success flag.
 */
package com.lenovo.magicplus.device;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.shell.ShellCommand;
import com.lenovo.meplus.deviceservice.superdevicelink.service.utils.JsonUtils;

import org.json.JSONObject;

class ScreencapTask implements Runnable {
    final String devId;
    final DeviceService service;

    ScreencapTask(DeviceService service, String devId) {
        this.service = service;
        this.devId = devId;
    }

    @Override
    public void run() {
        Logger.verbose("DeviceService", "startScreencap devId " + this.devId);
        try {
            JSONObject object = new JSONObject();
            String success = "n";

            String psRes = ShellCommand.getInstance(this.service.context).execAndGetOutput("ps screencap");
            Logger.debug("DeviceService", "ps screencap ret = " + psRes);
            String screencapPort = "";
            // A running process counts as success without checking the property, so the reply says
            // "y" even if the port read back is empty.
            if (psRes.contains("/data/screencap")) {
                success = "y";
                screencapPort = this.service.readProperty("log.screencap.port");
            } else {
                String screencapRes = ShellCommand.getInstance(this.service.context).execAndGetOutput("/data/screencap");
                Logger.debug("DeviceService", "/data/screencap ret = " + screencapRes);
                int retry = 0;
                // poll once a second until the started daemon publishes its port
                while (true) {
                    screencapPort = this.service.readProperty("log.screencap.port");
                    Logger.debug("DeviceService", "Port " + screencapPort);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // retry counts reads. The loop ends on the first non-empty port while retry is
                    // at most 10, or after the eleventh read. A port on the first read gives retry
                    // 1; no port leaves retry at 11 after about 11 seconds.
                    retry++;
                    if (retry <= 10) {
                        if (screencapPort != null && !screencapPort.equalsIgnoreCase("")) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // retry 11 marks failure, and the last value read, possibly null or empty, is
                // still sent as the port.
                if (retry <= 10) {
                    success = "y";
                } else {
                    Logger.debug("DeviceService", "No Found Property log.screencap.port");
                }
            }
            JsonUtils.putString(object, "msg_type", "enable_fast_screenshot");
            JsonUtils.putString(object, "src_device_id", DeviceService.serverId);
            JsonUtils.putString(object, "port", screencapPort);
            JsonUtils.putString(object, "success", success);
            this.service.respondToPc(this.devId, object.toString());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
