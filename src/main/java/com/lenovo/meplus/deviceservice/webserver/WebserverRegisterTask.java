package com.lenovo.meplus.deviceservice.webserver;

import android.os.RemoteException;
import android.util.Log;

import java.util.TimerTask;

/**
 * Registers the running web server with the device link as the service "webserver", so linked
 * devices see it; onDestroy takes it off again.
 */
class WebserverRegisterTask extends TimerTask {
    final IJettyService service;

    WebserverRegisterTask(IJettyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.deviceInfoService != null) {
            try {
                service.deviceInfoService.startDiscovery("webserver", "webserver", String.valueOf(service.port), true, service.deviceCallback);
            } catch (RemoteException e) {
                Log.e("Jetty", "register webserver", e);
            }
        }
    }
}
