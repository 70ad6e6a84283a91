package com.lenovo.magicplus.device;

import com.lenovo.meplus.deviceservice.DeviceServiceApi;

class StartupScreencapCallback implements DeviceServiceApi.EventListener {
    final StartupTask task;

    StartupScreencapCallback(StartupTask s) {
        task = s;
    }

    @Override
    public void onEvent(String src_app, String eventName, String eventData,
            String requestId) {

    }

}
