/*
 * Answers one service query from a remote device by passing it to ServiceRegistry.answerRequest,
 * on the thread VirtualBus.onDeviceList starts for it; the result is discarded.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;

class RequestTask implements Runnable {
    final VirtualBus bus;
    final DeviceIdCollector request;

    RequestTask(VirtualBus bus, DeviceIdCollector request) {
        this.bus = bus;
        this.request = request;
    }

    @Override
    public void run() {
        ServiceRegistry.getInstance().answerRequest(request);
    }
}
