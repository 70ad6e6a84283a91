package com.lenovo.meplus.deviceservice.webserver;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLink;

/**
 * Keeps the device link binder and starts the web server once, when the link is first bound.
 */
class DeviceServiceConnection implements ServiceConnection {
    final IJettyService service;

    DeviceServiceConnection(IJettyService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service.deviceInfoService = SuperDeviceLink.Stub.asInterface(binder);
        if (!service.started) {
            service.started = true;
            service.new JettyStartThread().start();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service.deviceInfoService = null;
    }
}
