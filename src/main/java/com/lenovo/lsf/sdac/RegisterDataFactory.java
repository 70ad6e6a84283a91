package com.lenovo.lsf.sdac;

import android.content.Context;
import android.os.Build;

import com.lenovo.lsf.device2.DeviceInfo;

/** The device's activation record. */
public class RegisterDataFactory {
    private static final RegisterDataFactory instance = new RegisterDataFactory();

    public static RegisterDataFactory getInstance() {
        return instance;
    }

    public RegisterData createRegisterData(Context context) {
        RegisterData data = new RegisterData(context);
        String deviceId = DeviceInfo.getDeviceId(context);
        data.setDeviceId(deviceId);
        data.setImei(deviceId);
        data.setModel(Build.MODEL);
        data.setVendor(Build.MANUFACTURER);
        data.setSoftwareVersion(Build.VERSION.RELEASE);
        return data;
    }
}
