/*
 * Keeps a process-wide cache of remote devices keyed by device id, and reaches the local device
 * through DeviceManager. init must run before getLocalDevice, because init is what obtains and
 * initializes the manager; init also empties the cache.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import android.content.Context;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceCache {
    private static DeviceCache s_deviceCache = null;
    private LogUtils logger = LogUtils.getInstance();
    /**
     * Keyed by SFDeviceInfo.deviceId; ConcurrentHashMap rejects null keys, so a device with a null
     * id throws from addDevice.
     */
    private Map<String, EnhanceDevice> devices = new ConcurrentHashMap();
    private DeviceManager localDeviceManager = null;

    private DeviceCache() {
    }

    public static synchronized DeviceCache getInstance() {
        DeviceCache deviceCache;
        synchronized (DeviceCache.class) {
            if (s_deviceCache == null) {
                s_deviceCache = new DeviceCache();
            }
            deviceCache = s_deviceCache;
        }
        return deviceCache;
    }

    public void init(Context context) {
        this.devices.clear();
        this.localDeviceManager = DeviceManager.getInstance();
        this.localDeviceManager.init(context);
        this.logger.log("DeviceCache", "init local = " + this.localDeviceManager);
    }

    public synchronized void addDevice(SFDeviceInfo deviceInfo) {
        // The first entry for an id wins: a later call with the same id leaves the stored device
        // unchanged.
        if (!this.devices.containsKey(deviceInfo.deviceId)) {
            EnhanceDevice device = new EnhanceDevice();
            device.setDeviceInfo(deviceInfo);
            device.setIsCached(true);
            this.devices.put(deviceInfo.deviceId, device);
        }
    }

    public EnhanceDevice getLocalDevice() {
        return this.localDeviceManager.getLocalDevice();
    }

    public synchronized void clear() {
        this.devices.clear();
    }
}
