/*
 * Receives the bind result for the device service and keeps the resulting SuperDeviceLink
 * interface in the server's coreService field. It clears that field again when the service
 * disconnects, so code using coreService must allow for null.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLink;

class DeviceServiceConnection implements ServiceConnection {
    final MeplusSocketServer server;

    DeviceServiceConnection(MeplusSocketServer server) {
        this.server = server;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.server.logger.log("superdevicelink", "MeplusSocketServer: ########onServiceConnected");
        this.server.coreService = SuperDeviceLink.Stub.asInterface(service);
        // A failed bind is only logged; nothing here retries or rebinds.
        if (this.server.coreService == null || this.server.serviceConnection == null) {
            this.server.logger.log("superdevicelink", "MeplusSocketServer: bind device service failed");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.server.coreService = null;
    }
}
