/*
 * Declares read-only device queries (build and app versions, package names, MAC, per-slot IMEI and
 * phone type, serial, model, pid) and getDevice returning a Device; the phone type here is a
 * String.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;

import com.lenovo.lsf.push.stat.vo.Device;

public interface IDeviceData {
    String getVerCode(Context context) ;

    String getVerName(Context context) ;

    String getCustomVersion() ;

    String getOSVersion();

    String getAppVerCode(Context context) ;

    String getAppVerName(Context context);

    String getAppPackageName(Context context);

    String getMAC(Context context) ;

    String getIMEI(Context context, int simId) ;

    String getSN();

    String getDeviceModel(Context context);

    String getPid(Context context) ;

    String getPhoneType(Context context, int simId) ;

    String getPackageName(Context context);

    Device getDevice(Context context);

}
