package com.lenovo.meplus.deviceservice.superdevicelink;

/**
 * Takes the link down after the service is destroyed, without blocking onDestroy.
 */
class ServiceRestartThread extends Thread {
    final SuperDeviceLinkService service;

    ServiceRestartThread(SuperDeviceLinkService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.exitService();
    }
}
