/*
 * Looks up a device ID string for one SIM slot by trying three sources in turn: the multi-SIM
 * helper, then a reflective getDeviceIdGemini call on TelephonyManager, then plain getDeviceId.
 * Each later source is tried only while the result is still null or empty.
 */
package com.lenovo.leos.uss.sdac;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.device.MultiSimDeviceInfo;

public class DeviceDataImpl implements IDeviceData {
    private static final DeviceDataImpl instance = new DeviceDataImpl();

    public static DeviceDataImpl getInstance() {
        return instance;
    }

    @Override
    public String getIMEI(Context context, int simId) {
        String imei = MultiSimDeviceInfo.getInstance(context).getDeviceId(simId);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (imei == null || imei.length() == 0) {
            try {
                imei = (String) ReflectUtils.invoke(tm, "getDeviceIdGemini", new Class<?>[]{int.class}, simId);
            } catch (Exception e) {
                //ignored
            }
        }
        // This last fallback ignores simId, so it may return another slot's ID.
        if (imei == null || imei.length() == 0) {
            imei = tm.getDeviceId();
        }
        return imei;
    }

}
