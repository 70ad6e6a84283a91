/*
 * Process-wide holder of the local device and the services it offers. init must run first: it
 * stores the context, takes the local IP address as localDeviceId and builds the local
 * EnhanceDevice through DeviceUtils. addService and removeService then keep the services list and
 * that device's own service list in step.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import android.content.Context;

import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceManager {
    private static DeviceManager instance;
    private Context context;
    private EnhanceDevice localDevice;
    private String localDeviceId;
    /**
     * One static lock, shared by every caller, guards the services list.
     */
    private static ReentrantLock lock = new ReentrantLock();
    private ArrayList<SFServiceInfo> services = new ArrayList<>();

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        DeviceManager deviceManager;
        synchronized (DeviceManager.class) {
            if (instance == null) {
                instance = new DeviceManager();
            }
            deviceManager = instance;
        }
        return deviceManager;
    }

    public void init(Context context) {
        this.context = context;
        this.localDeviceId = DeviceUtils.getIpAddress(context);
        this.localDevice = DeviceUtils.buildDeviceInfo(context);
    }

    public void addService(SFServiceInfo serviceInfo) {
        lock.lock();
        try {
            this.services.add(serviceInfo);
        } finally {
            lock.unlock();
        }
        // Runs after the lock is released, and needs init to have set localDevice.
        this.localDevice.getDeviceInfo().addService(serviceInfo);
    }

    public void removeService(String serviceName) {
        lock.lock();
        try {
            Iterator<SFServiceInfo> it = this.services.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SFServiceInfo info = it.next();
                // Matching ignores case and stops at the first hit, so one call removes at most
                // one service. Breaking right after the remove also keeps the iterator from
                // advancing over a modified list, which would throw
                // ConcurrentModificationException.
                if (serviceName.equalsIgnoreCase(info.getName())) {
                    this.services.remove(info);
                    this.localDevice.getDeviceInfo().removeService(info);
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public EnhanceDevice getLocalDevice() {
        return this.localDevice;
    }
}
