/*
 * Listener passed with the startup screencap request; it keeps the StartupTask that created it and
 * ignores every event it receives.
 */
package com.lenovo.magicplus.device;

import com.lenovo.meplus.deviceservice.DeviceServiceApi;

class StartupScreencapCallback implements DeviceServiceApi.EventListener {
    final StartupTask task;

    StartupScreencapCallback(StartupTask task) {
        this.task = task;
    }

    @Override
    public void onEvent(String src_app, String eventName, String eventData,
            String requestId) {

    }

}
