/*
 * Runs location requests and device ringing by message code on the handler's thread: 1 requests a
 * location fix, 2 rings the device.
 */
package com.lenovo.magicplus.device;

import android.os.Handler;
import android.os.Message;

import com.lenovo.magicplus.util.Logger;

class LocationHandler extends Handler {
    final DeviceLocation deviceLocation;
    LocationHandler(DeviceLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                Logger.debug("DeviceLocation", "MSG_REQUEST_LOCATION");
                deviceLocation.configureLocationOption();
                // Options are applied first, and the client is started only when it is not already
                // running; requestLocation follows either way.
                if (!deviceLocation.locationClient.isStarted())
                    deviceLocation.locationClient.start();
                deviceLocation.locationClient.requestLocation();
                break;
            case 2:
                Logger.debug("DeviceLocation", "MSG_RING_DEVICE");
                // Ringing goes through the DeviceService singleton and is skipped when no instance
                // exists.
                DeviceService service = DeviceService.getInstance();
                if (service != null) {
                    service.ring();
                }
                break;
            default:
                break;
        }
    }
}
