/*
 * Gathers device, OS, locale and app identity strings through static getters that read Build
 * fields, system services, package info and files. The device ID and its type come from the first
 * line of a device.cfg file under another package's data directory, split at '=' into type and ID.
 * When that file is missing, unreadable or has no '=', they fall back to the IMEI, then to the
 * serial number on devices whose manufacturer matches a fixed substring, then to the Wi-Fi MAC
 * address. Both results are cached in static fields, so each is worked out once per process.
 */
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
    /**
     * Cached result of getDeviceId; once non-null it is returned without rereading the file.
     */
    private static String deviceID = null;
    /**
     * Cached result of getDeviceidType, filled separately from deviceID by its own read of the
     * same file.
     */
    private static String deviceType = null;

    public static String getAndroidId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Returns the calling app's versionName, or "unknown" when the package lookup throws.
     */
    public static String getAppstoreVersion(Context context) {
        String str = "unknown";
        try {
            str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return str;
        } catch (Exception e) {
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

    public static String getDeviceId(Context context) {
        if (deviceID != null) {
            return deviceID;
        }
        BufferedReader reader = null;
        try {
            // device.cfg holds a single "type=id" line
            String path = context.getPackageManager().
                    getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).
                    dataDir + "/files/device.cfg";
            File f = new File(path);
            if (!f.exists()) {
                deviceID = resolveDeviceId(context);
                return deviceID;
            }
            reader = new BufferedReader(new FileReader(f));
            String line = reader.readLine();
            // A null line means the file is empty, and indexOf returns -1 when the line has no
            // '='; either case uses the fallback chain.
            if ((line == null) || (line.indexOf("=") <= -1)) {
                deviceID = resolveDeviceId(context);
                return deviceID;
            }
            // For "imei=12345" this yields "12345"; a line like "imei=" splits to one element, so
            // indexing throws and the catch falls back to resolveDeviceId.
            deviceID = line.split("=")[1];
            return deviceID;
        } catch (Exception e) {
            deviceID = resolveDeviceId(context);
            return deviceID;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Picks the fallback ID in the same order that resolveDeviceidType reports its type, so the
     * pair stays consistent: the IMEI if non-null, else a serial number that is non-null and not
     * "unknown" when the lower-cased manufacturer contains the checked substring, else the Wi-Fi
     * MAC address.
     */
    private static String resolveDeviceId(Context context) {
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

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    /**
     * Mirrors getDeviceId, but keeps the part before '=' and caches it in deviceType.
     */
    public static String getDeviceidType(Context context) {
        if (deviceType != null) {
            return deviceType;
        }
        BufferedReader reader = null;
        try {
            String path = context.getPackageManager().
                    getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).
                    dataDir + "/files/device.cfg";
            File f = new File(path);
            if (!f.exists()) {
                deviceType = resolveDeviceidType(context);
                return deviceType;
            }
            reader = new BufferedReader(new FileReader(f));
            String line = reader.readLine();
            if ((line == null) || (line.indexOf("=") <= -1)) {
                deviceType = resolveDeviceidType(context);
                return deviceType;
            }
            // For "imei=12345" this yields "imei".
            deviceType = line.split("=")[0];
            return deviceType;
        } catch (Exception e) {
            deviceType = resolveDeviceidType(context);
            return deviceType;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the label matching the choice resolveDeviceId makes: "imei", "sn" or "mac".
     */
    private static String resolveDeviceidType(Context context) {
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
        // Joins model, build fingerprint and radio version with underscores.
        return Build.MODEL + "_" + Build.FINGERPRINT + "_" + Build.RADIO;
    }

    public static String getImeiAddr(Context context) {
        return DeviceData.getIMEI(context, 0);
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Locale en_US becomes "en-US".
        return locale.toString().replace('_', '-');
    }

    public static String getLeosApiLevel(Context context) {
        return Build.DISPLAY;
    }

    /**
     * Keeps the text after the first comma of the last line containing "operating", then returns
     * the first three characters of its second ':' field; for "operating system,ver:1.2.3" that is
     * "ver:1.2.3", then "1.2.3", then "1.2".
     */
    public static String getLeosVersion(Context context) {
        BufferedReader reader = null;
        String str = null;
        try {
            reader = new BufferedReader(new FileReader("/etc/version.conf"), 1024);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf("operating") != -1) {
                    str = line.substring(line.indexOf(',') + 1, line.length());
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        // With no matching line, or a second field shorter than three characters, the fallback
        // string is returned instead.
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

    public static String getSimOperator(Context context) {
        // Concatenating with "" turns a null operator into the text "null" rather than returning
        // null.
        return "" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    /**
     * Reads the ro.serialno system property through reflection on the hidden SystemProperties
     * class; returns null on API 8 and below, or if any reflective step throws.
     */
    public static String getSnAddr(Context context) {
        String str = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                Class systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getMethod("get", new Class[]{String.class});
                Object[] args = new Object[1];
                args[0] = "ro.serialno";
                // get is static, so the receiver passed to invoke is ignored.
                str = (String) get.invoke(systemProperties, args);
            }
        } catch (Exception e) {
        }
        return str;
    }

    public static String getSource(Context context) {
        String packageName = context.getPackageName();
        String version = "unknown";
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
        }
        // Package com.example.app at version 1.0 yields "android:com.example.app-1.0"; a failed
        // lookup leaves "unknown" as the version.
        return "android:" + packageName + "-" + version;
    }

    public static String getSubscriberId(Context context) {
        // As with getSimOperator, a null subscriber ID comes back as the text "null".
        return "" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }
}
