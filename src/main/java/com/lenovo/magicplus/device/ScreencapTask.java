package com.lenovo.magicplus.device;

import com.lenovo.magicplus.helper.Logger2;
import com.lenovo.magicplus.shell.ShellExecutor;
import com.lenovo.meplus.deviceservice.superdevicelink.service.util.Crypto;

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
        Logger2.verbose("DeviceService", "startScreencap devId " + this.devId);
        try {
            JSONObject object = new JSONObject();
            String success = "n";

            String psRes = ShellExecutor.getInstance(this.service.context).execute("ps screencap");
            Logger2.debug("DeviceService", "ps screencap ret = " + psRes);
            String screencapPort = "";
            if (psRes.contains("/data/screencap")) {
                success = "y";
                screencapPort = this.service.getSystemProperty("log.screencap.port");
            } else {
                String screencapRes = ShellExecutor.getInstance(this.service.context).execute("/data/screencap");
                Logger2.debug("DeviceService", "/data/screencap ret = " + screencapRes);
                int retry = 0;
                // poll once a second until the started daemon publishes its port
                while (true) {
                    screencapPort = this.service.getSystemProperty("log.screencap.port");
                    Logger2.debug("DeviceService", "Port " + screencapPort);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retry++;
                    if (retry <= 10) {
                        if (screencapPort != null && !screencapPort.equalsIgnoreCase("")) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (retry < 10) {
                    success = "y";
                } else {
                    Logger2.debug("DeviceService", "No Found Property log.screencap.port");
                }
            }
            Crypto.putField(object, "msg_type", "enable_fast_screenshot");
            Crypto.putField(object, "src_device_id", DeviceService.localDeviceId);
            Crypto.putField(object, "port", screencapPort);
            Crypto.putField(object, "success", success);
            this.service.sendToDevice(this.devId, object.toString());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
