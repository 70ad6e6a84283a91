/*
 * Gathers device identity into a Device: model, OS and build version, Wi-Fi MAC, fixed package and
 * version strings for this component, the host app's package and version, up to two IMEI entries
 * and the serial number. Most getters try several sources in turn, swallow exceptions and hand
 * back an empty string instead of null through getNotNullString. IMEI, IMSI and phone type ask
 * MultiSimDeviceInfo per SIM slot first, then fall back to TelephonyManager, partly through
 * reflection for methods absent from the public SDK.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.push.pid.SharedPidDataStore;
import com.lenovo.lsf.push.stat.vo.AppInfo;
import com.lenovo.lsf.push.stat.vo.Device;
import com.lenovo.lsf.push.stat.vo.DeviceID;
import com.lenovo.lsf.device.MultiSimDeviceInfo;
import com.lenovo.lsf.device2.Reflect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceDataImpl extends AbstractData implements IDeviceData {
    private static IDeviceData instance = null;

    private DeviceDataImpl() {
    }

    /**
     * Returns one lazily created instance, typed as IDeviceData.
     */
    public static IDeviceData getInstance() {
        if (instance == null) {
            instance = new DeviceDataImpl();
        }

        return instance;
    }

    /**
     * Maps null to an empty string; used by most getters so callers get no null.
     */
    private static String getNotNullString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Reads the ro.serialno system property through the hidden SystemProperties.get by reflection.
     * The class passed to invoke is ignored for this static method, and any failure yields an
     * empty string.
     */
    private static String getSerialNumber() {
        String ret = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            ret = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return getNotNullString(ret);
    }

    /**
     * Returns the text after the first comma of the first line containing versionName, e.g.
     * "build_number,ABC" gives "ABC". A line with no comma is returned whole, as indexOf gives -1
     * and substring starts at 0. A missing file, no match or an IO error gives an empty string.
     */
    private String getVersion(String versionName) {
        File cfgFile = new File("/etc/version.conf");
        String result = "";
        try {
            if (cfgFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(cfgFile), 1024);
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.indexOf(versionName) != -1) {
                            result = line.substring(line.indexOf(',') + 1, line.length());
                            break;
                        }
                    }
                } finally {
                    reader.close();
                }
            }
        } catch (IOException e) {
            Log.e("SDAC", "IO Exception when getting kernel version for Device Info screen", e);
            result = "";
        }
        return result;
    }

    /**
     * Fixed values for this component, the same for any context; the host app's own values come
     * from getPackageName, getVerCode and getVerName.
     */
    @Override
    public String getAppPackageName(Context context) {
        return "com.lenovo.lsf.device";
    }

    @Override
    public String getAppVerCode(Context context) {
        return "401020676";
    }

    @Override
    public String getAppVerName(Context context) {
        return "V4.1.2.0676si";
    }

    /**
     * Falls back from build_number to buildnumber in /etc/version.conf, then to Build.DISPLAY with
     * spaces turned into underscores, e.g. "ABC 1.0" gives "ABC_1.0".
     */
    @Override
    public String getCustomVersion() {
        String userbuilderVersion = getVersion("build_number");
        if ("".equals(userbuilderVersion)) {
            userbuilderVersion = getVersion("buildnumber");
        }
        if ("".equals(userbuilderVersion)) {
            userbuilderVersion = Build.DISPLAY;
            if (userbuilderVersion != null) {
                userbuilderVersion = userbuilderVersion.replaceAll(" ", "_");
            }
        }
        return getNotNullString(userbuilderVersion);
    }

    @Override
    public Device getDevice(Context context) {
        Device device = new Device();

        device.deviceModel = getDeviceModel(context);

        device.setDeviceOSVer(getOSVersion());
        device.setDeviceCustVer(getCustomVersion());
        device.mac = getMAC(context);

        AppInfo appInfo = new AppInfo();
        appInfo.setPkgName(getAppPackageName(context));
        appInfo.setVerCode(getAppVerCode(context));
        appInfo.setVerName(getAppVerName(context));

        device.setAppInfo(appInfo);

        AppInfo channelInfo = new AppInfo();
        channelInfo.setPkgName(getPackageName(context));
        channelInfo.setVerCode(getVerCode(context));
        channelInfo.setVerName(getVerName(context));

        device.setChannelInfo(channelInfo);

        String sim1IMEI = getIMEI(context, GEMINI_SIM_1);
        if ((sim1IMEI != null) && (sim1IMEI.length() != 0)) {
            DeviceID devID = new DeviceID();
            devID.setSim(GEMINI_SIM_1);
            devID.devStand = getPhoneType(context, GEMINI_SIM_1);
            // devStand holds the GSM, CDMA or NONE name from getPhoneType for the same slot.
            devID.imei = sim1IMEI;
            device.deviceIDs.add(devID);
        }

        String sim2IMEI = getIMEI(context, GEMINI_SIM_2);
        // Slot 1 is added only when its IMEI is non-empty and differs from slot 0's, so when both
        // slots fall back to the same device id only one entry appears. sim1IMEI is never null
        // here, since getIMEI returns an empty string instead.
        if ((sim2IMEI != null) && (sim2IMEI.length() != 0) && (!sim1IMEI.equals(sim2IMEI))) {
            DeviceID devID = new DeviceID();
            devID.setSim(GEMINI_SIM_2);
            devID.devStand = getPhoneType(context, GEMINI_SIM_2);
            devID.imei = sim2IMEI;
            device.deviceIDs.add(devID);
        }

        device.sn = getSN();

        return device;
    }

    @Override
    public String getDeviceModel(Context context) {
        // Spaces become underscores, and a null model becomes an empty string.
        String Model = Build.MODEL;
        if (Model != null) {
            Model = Model.replaceAll(" ", "_");
        }
        return getNotNullString(Model);
    }

    /**
     * Fallback order: MultiSimDeviceInfo for the slot, then getDeviceIdGemini(int) by reflection
     * with errors ignored, then the slot-less getDeviceId(), whose exceptions reach the caller.
     */
    @Override
    public String getIMEI(Context context, int simNumber) {
        String imei = MultiSimDeviceInfo.getInstance(context).getDeviceId(simNumber);
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService("phone");

        if ((imei == null) || (imei.length() == 0)) {
            try {
                imei = (String) Reflect.invokeMethod(teleManager, "getDeviceIdGemini", new Class[]{Integer.TYPE},
                        new Object[]{Integer.valueOf(simNumber)});
            } catch (Exception e) {
            }
        }

        if ((imei == null) || (imei.length() == 0)) {
            imei = teleManager.getDeviceId();
        }
        return getNotNullString(imei);
    }

    public String getIMSI(Context context, int simNumber) {
        // Fallback order: MultiSimDeviceInfo, then getSubscriberId(int) and
        // getSubscriberIdGemini(int) by reflection, then getSubscriberId(). Each failure is
        // ignored and the next one is tried.
        String imsi = MultiSimDeviceInfo.getInstance(context).getSubscriberId(simNumber);
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService("phone");

        if ((imsi == null) || (imsi.length() == 0)) {
            try {
                imsi = (String) Reflect.invokeMethod(teleManager, "getSubscriberId", new Class[]{Integer.TYPE},
                        new Object[]{Integer.valueOf(simNumber)});
            } catch (Exception e) {
            }
        }

        if ((imsi == null) || (imsi.length() == 0)) {
            try {
                imsi = (String) Reflect.invokeMethod(teleManager, "getSubscriberIdGemini", new Class[]{Integer.TYPE},
                        new Object[]{Integer.valueOf(simNumber)});
            } catch (Exception e) {
            }
        }

        if ((imsi == null) || (imsi.length() == 0)) {
            try {
                imsi = teleManager.getSubscriberId();
            } catch (Exception e) {
            }
        }
        return getNotNullString(imsi);
    }

    /**
     * Reads the address from the current Wi-Fi connection info; a null address becomes an empty
     * string.
     */
    @Override
    public String getMAC(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService("wifi");

        WifiInfo info = wifiMgr.getConnectionInfo();
        String mac = info.getMacAddress();
        return getNotNullString(mac);
    }

    @Override
    public String getOSVersion() {
        return getNotNullString(Build.VERSION.RELEASE);
    }

    @Override
    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * A slot reporting PHONE_TYPE_NONE falls back to the default TelephonyManager type. Only GSM
     * and CDMA are named, so any other value, such as SIP, stays "NONE".
     */
    @Override
    public String getPhoneType(Context context, int simNumber) {
        String phoneType = "NONE";
        int phone_tpye_num = MultiSimDeviceInfo.getInstance(context).getPhoneType(simNumber);
        if (phone_tpye_num == TelephonyManager.PHONE_TYPE_NONE) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone");
            phone_tpye_num = telephony.getPhoneType();
        }
        switch (phone_tpye_num) {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneType = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneType = "CDMA";
        }

        return phoneType;
    }

    @Override
    public String getPid(Context context) {
        return getNotNullString(SharedPidDataStore.getInstance(context).getPid());
    }


    @Override
    public String getSN() {
        String sysSerialNumber = "";

        // Build.SERIAL exists only from API level 9, so it is read by reflection only above FROYO;
        // an empty or failed read falls back to ro.serialno.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            try {
                Field field = Build.class.getField("SERIAL");
                sysSerialNumber = (String) field.get(Build.class);
            } catch (Exception e) {
            }

        }

        if ((sysSerialNumber == null) || (sysSerialNumber.length() == 0)) {
            sysSerialNumber = getSerialNumber();
        }

        return getNotNullString(sysSerialNumber);
    }

    /**
     * versionCode of the running package as a decimal string; any failure, such as an unknown
     * package, gives an empty string.
     */
    @Override
    public String getVerCode(Context context) {
        String versionCode = "";
        try {
            PackageManager pm = context.getPackageManager();
            versionCode = "" + pm.getPackageInfo(getPackageName(context), PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (Exception e) {
        }

        return versionCode;
    }

    /**
     * Same lookup as getVerCode but for versionName; only a thrown exception gives the empty
     * default.
     */
    @Override
    public String getVerName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            versionName = pm.getPackageInfo(getPackageName(context), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception e) {
        }

        return versionName;
    }
}
