package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.payment.util.data.DeviceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

public class PsDeviceInfo {
    private static String deviceID = null;
    private static String deviceType = null;

    public static String getAndroidId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    public static String getAppstoreVersion(Context context) {
        String str = "unknown";
        try {
            str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return str;
        } catch (Exception localException) {
            str = "unknown";
            return str;
        }
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceCategory(Context context) {
        return "unknown";
    }

    public static String getDeviceFamily(Context context) {
        return "unknown";
    }

    public static String getDeviceId(Context paramContext) {
        if (deviceID != null) {
            return deviceID;
        }
        String localObject;
        BufferedReader localBufferedReader = null;
        try {
            // device.cfg holds a single "type=id" line
            String str = paramContext.getPackageManager().
                    getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).
                    dataDir + "/files/device.cfg";
            File f = new File(str);
            if (!f.exists()) {
                deviceID = getDeviceId2(paramContext);
                localObject = deviceID;
                return localObject;
            }
            localBufferedReader = new BufferedReader(new FileReader(f));
            String line = localBufferedReader.readLine();
            if ((line == null) || (line.indexOf("=") <= -1)) {
                deviceID = getDeviceId2(paramContext);
                localObject = deviceID;
                return localObject;
            }
            deviceID = line.split("=")[1];
            localObject = deviceID;
            return localObject;
        } catch (Exception localException) {
            deviceID = getDeviceId2(paramContext);
            localObject = deviceID;
            return localObject;
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Exception localException) {
                }
            }
        }
    }

    private static String getDeviceId2(Context context) {
        String addr;
        if ((addr = getImeiAddr(context)) != null)
            return addr;

        String manufacturer;
        if (((manufacturer = Build.MANUFACTURER.toLowerCase()) != null)
                && (manufacturer.toLowerCase().indexOf("lenovo") >= 0)
                && ((addr = getSnAddr(context)) != null)
                && (!addr.equalsIgnoreCase("unknown"))) {
            return addr;
        }

        return getMacAddr(context);
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceVendor(Context paramContext) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceidType(Context paramContext) {
        if (deviceType != null) {
            return deviceType;
        }
        BufferedReader localBufferedReader = null;
        try {
            String str = paramContext.getPackageManager().
                    getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).
                    dataDir + "/files/device.cfg";
            File f = new File(str);
            if (!f.exists()) {
                deviceType = getDeviceidType2(paramContext);
                return deviceType;
            }
            localBufferedReader = new BufferedReader(new FileReader(f));
            String line = localBufferedReader.readLine();
            if ((line == null) || (line.indexOf("=") <= -1)) {
                deviceType = getDeviceidType2(paramContext);
                return deviceType;
            }
            deviceType = line.split("=")[0];
            return deviceType;
        } catch (Exception localException) {
            deviceType = getDeviceidType2(paramContext);
            return deviceType;
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Exception localException2) {
                }
            }
        }
    }

    private static String getDeviceidType2(Context context) {
        if (getImeiAddr(context) != null)
            return "imei";

        String manufacturer;
        if (((manufacturer = Build.MANUFACTURER.toLowerCase()) != null)
                && (manufacturer.toLowerCase().indexOf("lenovo") >= 0)) {
            String addr = getSnAddr(context);
            if ((addr != null) && (!addr.equalsIgnoreCase("unknown")))
                return "sn";
        }

        return "mac";
    }

    public static String getFirmwareVersion(Context context) {
        String str1 = Build.MODEL + "_";
        String str2 = str1 + Build.FINGERPRINT + "_";
        String str3 = str2 + Build.RADIO;
        return str3;
    }

    public static String getImeiAddr(Context context) {
        return DeviceData.getIMEI(context, 0);
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.toString().replace('_', '-');
    }

    public static String getLeosApiLevel(Context context) {
        return Build.DISPLAY;
    }

    public static String getLeosVersion(Context context) {
        BufferedReader localBufferedReader = null;
        String str = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader("/etc/version.conf"), 1024);
            String line;
            while ((line = localBufferedReader.readLine()) != null) {
                if (line.indexOf("operating") != -1) {
                    str = line.substring(line.indexOf(',') + 1, line.length());
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException e) {
            }
        }
        if (str == null || str.split(":")[1].length() < 3)
            return "unkown";
        return str.split(":")[1].substring(0, 3);
    }

    public static String getMacAddr(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).
                getConnectionInfo().
                getMacAddress();
    }

    public static String getOsApiLevel(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName(Context context) {
        return "Android";
    }

    public static String getOsSdkVersion(Context context) {
        return Build.VERSION.SDK;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getSimOperator(Context paramContext) {
        return "" + ((TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    public static String getSnAddr(Context context) {
        String str = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                Class localClass = Class.forName("android.os.SystemProperties");
                Method localMethod = localClass.getMethod("get", new Class[]{String.class});
                Object[] arrayOfObject = new Object[1];
                arrayOfObject[0] = "ro.serialno";
                str = (String) localMethod.invoke(localClass, arrayOfObject);
            }
        } catch (Exception localException) {
        }
        return str;
    }

    public static String getSource(Context context) {
        String str1 = context.getPackageName();
        String str2 = "unknown";
        try {
            str2 = context.getPackageManager().getPackageInfo(str1, 0).versionName;
        } catch (Exception localException) {
        }
        return "android:" + str1 + "-" + str2;
    }

    public static String getSubscriberId(Context paramContext) {
        return "" + ((TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }
}
