package com.lenovo.meplus.deviceservice.superdevicelink;

/**
 * Brings the link up off the main thread: refreshes the sign-in token, logs in the channels and
 * then clears the initializing flag. A reset first takes every channel down.
 */
class ServiceStatusThread extends Thread {
    final SuperDeviceLinkService service;
    final boolean reset;

    ServiceStatusThread(SuperDeviceLinkService service, boolean reset) {
        this.service = service;
        this.reset = reset;
    }

    @Override
    public void run() {
        if (reset) {
            service.getDeviceManager().connect(true, 0);
        }
        service.refreshToken();
        service.startChannels(SuperDeviceLinkService.authInfo);
        service.setInitializing(false);
    }
}
