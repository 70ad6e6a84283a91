package com.lenovo.meplus.deviceservice.superdevicelink;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.List;

/**
 * Hands the progress JSON of a "com.lenovo.meplus.sdk.message" broadcast (extra "msg") on to every
 * linked device as a core_service message.
 */
class LocalMessageTask implements Runnable {
    final SuperDeviceLinkService service;
    final Intent intent;

    LocalMessageTask(SuperDeviceLinkService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        String msg = intent.getStringExtra("msg");
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        List<String> devices = service.getDeviceManager().getDeviceIds();
        for (String deviceId : devices) {
            try {
                service.sendToDevice(deviceId, "core_service", "core_service", msg, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
