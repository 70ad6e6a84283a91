package com.lenovo.lsf.push.identity;

import android.content.Context;

import com.lenovo.lsf.device2.DeviceInfo;
import com.lenovo.lsf.push.pid.SharedPidDataStore;

/** The ids the push reports carry: the push id (pid) first, then the device id. */
public class DeviceIdManager {
    private final Context context;

    private DeviceIdManager(Context context) {
        this.context = context;
    }

    public static DeviceIdManager getInstance(Context context) {
        return new DeviceIdManager(context);
    }

    public String[] getIds() {
        return new String[] { SharedPidDataStore.getInstance(context).getPid(), DeviceInfo.getStoredAltId(context) };
    }
}
