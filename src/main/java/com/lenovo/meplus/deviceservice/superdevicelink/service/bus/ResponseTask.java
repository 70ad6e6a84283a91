/*
 * Logs one response from a remote device and forwards it to ClientManager.dispatchResponse, on the
 * thread VirtualBus.onMacList creates for it so the bus callback returns at once; the result is
 * discarded.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;

class ResponseTask implements Runnable {
    final VirtualBus bus;
    final MacAddressCollector response;

    ResponseTask(VirtualBus bus, MacAddressCollector response) {
        this.bus = bus;
        this.response = response;
    }

    @Override
    public void run() {
        bus.logger.log("superdevicelink", "VirtualBus: recv response " + response.fromDevice);
        ClientManager.getInstance().dispatchResponse(response);
    }
}
