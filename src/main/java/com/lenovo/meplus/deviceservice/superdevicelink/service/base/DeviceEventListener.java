/*
 * Callback contract that pairs collector-based list notifications with raw string delivery (source
 * and payload) and an outgoing sendMessage that names target, client, service and payload.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

public interface DeviceEventListener {
    int onDeviceList(DeviceIdCollector deviceIdCollector);

    void onEvent(DiscardingStringCollector discardingStringCollector);

    int onMacList(MacAddressCollector macAddressCollector);

    void onMessage(String source, String payload);

    int onServiceList(ServiceNameCollector serviceNameCollector);

    int sendMessage(String target, String client, String service, String payload);
}
