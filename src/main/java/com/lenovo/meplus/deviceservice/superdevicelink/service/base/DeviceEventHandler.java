/*
 * Abstract hooks, most of which take a collector of strings and return an int. The collectors hold
 * device ids, MAC addresses or service names, or drop their items. A last method turns the handler
 * on or off.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

public abstract class DeviceEventHandler {
    public abstract SFDeviceInfo findDevice(DeviceIdCollector deviceIdCollector, String key);

    public abstract int handleDeviceList(DeviceIdCollector deviceIdCollector);

    public abstract int handleEvent(DiscardingStringCollector discardingStringCollector);

    public abstract int handleMacList(MacAddressCollector macAddressCollector);

    public abstract int handleServiceList(ServiceNameCollector serviceNameCollector);

    public abstract void setEnabled(boolean enabled);
}
