package com.lenovo.meplus.deviceservice.superdevicelink;

/**
 * Stores the build version the service found at start in its settings (config.xml).
 */
class AppVersionWriter extends Thread {
    final SuperDeviceLinkService service;

    AppVersionWriter(SuperDeviceLinkService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.prefs.edit().putString("build_version", service.buildVersion).commit();
    }
}
