package com.lenovo.meplus.deviceservice.superdevicelink;

import android.content.Context;

/**
 * Logs all channels in again once Wi-Fi is connected.
 */
class NetworkChangeTask implements Runnable {
    final SuperDeviceLinkService service;
    final Context context;

    NetworkChangeTask(SuperDeviceLinkService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void run() {
        service.getDeviceManager().loginWithParams(true, SuperDeviceLinkService.authInfo, 0);
    }
}
