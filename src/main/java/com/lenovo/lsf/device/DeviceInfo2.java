/*
 * Collects device and app facts from Android build constants, system services and package data,
 * and picks one device identifier together with its type. getIdentifier and getIdentifierType both
 * run loadIdentifier, which fills two shared static caches. It tries the first line of a config
 * file in the com.lenovo.lsf package's data directory, then slot 0's device id from
 * MultiSimDeviceInfo, then the build serial on Lenovo-made devices, and finally the Wi-Fi MAC
 * address. Once a non-null identifier is cached, it is kept for the life of the process.
 */
package com.lenovo.lsf.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public final class DeviceInfo2
{
    /**
     * Both caches are written only by loadIdentifier, and a non-null identifier stops every later
     * lookup.
     */
    private static String cachedIdentifier = null;
    private static String cachedIdentifierType = null;

    public static String getSerialNumber() {
        String ret;
        ret = null;

        // Build.SERIAL is read only from API level 9 up. On older releases, or when it is null,
        // the result is null rather than an empty string.
        if (android.os.Build.VERSION.SDK_INT > 8 && android.os.Build.SERIAL != null) {
            ret = android.os.Build.SERIAL.trim();
        }

        return ret;
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        String ret = null;
        if(wi != null) {
            ret = wi.getMacAddress();
        }
        return ret;
    }

    public static String getPadSerialNumber() {

        // The system property is read through reflection with an empty default, so an absent
        // property comes back empty and is turned into null below.
        String roLenovoSN2Value = (String) Reflection.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, new Object[]{"ro.lenovosn2", ""});
        Log.d("Device.getSerialNumberForPad", "ro.lenovosn2=[" + roLenovoSN2Value + "]");

        return "".equals(roLenovoSN2Value) ? null : roLenovoSN2Value;
    }

    public static String getIdentifierType(Context context) {
        // The first call runs the full lookup. Later calls return the cache at once, unless the
        // identifier is still null.
        loadIdentifier(context);
        return cachedIdentifierType;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getIdentifier(Context context) {
        loadIdentifier(context);

        return cachedIdentifier;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getSubscriberId2(Context context) {

        TelephonyManager tm = (TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    public static String getUnknownValue() {
        return "unknown";
    }

    public static String getAppVersionInfo(Context context) {
        // Stays "unknown" when the package lookup throws, giving for example
        // "android:com.example.app-unknown". A package with no version name gives "...-null".
        String versionName = "unknown";
        String pkgName = context.getPackageName();

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            versionName = info.versionName;
        }
        catch (Exception e) {
        }

        return "android:" + pkgName + "-" + versionName;
    }

    public static String getUnknownLanguage() {
        return "unknown";
    }

    public static String getLanguage(Context context) {
        String tag = "";
        try {
            // Turns the locale's underscore form into a hyphenated tag, so en_US becomes en-US.
            // Any failure leaves the empty string.
            tag = context.getResources().getConfiguration().locale.toString().replace('_', '-');
        } catch (Exception e) {
            Log.e("Device.getLanguage", e.toString());
        }
        return tag;
    }

    private static void loadIdentifier(Context context) {
        try {
            // The file is read only while nothing is cached.
            if (cachedIdentifier == null) {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA);
                String configPath = ai.dataDir + "/files/device.cfg";

                BufferedReader bufferedReader = new BufferedReader(new FileReader(configPath));
                // Only the first line is used, and it is split on '=': "sn=ABC123" gives type sn
                // and identifier ABC123. A line with no '=' throws after the type is set. The
                // RuntimeException catch swallows that, and the fallbacks below overwrite the
                // type.
                String line = bufferedReader.readLine();
                bufferedReader.close();

                if (line != null) {
                    cachedIdentifierType = line.split("=")[0];
                    cachedIdentifier = line.split("=")[1];
                }
            }
        }
        catch (RuntimeException e) {}
        catch (IOException e) {}
        catch (PackageManager.NameNotFoundException e) {}

        if (cachedIdentifier == null) {
            MultiSimDeviceInfo msdi = MultiSimDeviceInfo.getInstance(context);
            // Slot 0's device id comes first. It is upper-cased with the default locale and
            // trimmed.
            String imei = msdi.getDeviceId(0);

            if (imei != null) {
                cachedIdentifierType = "imei";
                cachedIdentifier = imei.toUpperCase(Locale.getDefault()).trim();
            }
            else {
                String manufacturer = android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault());

                // The serial is used only when the lower-cased manufacturer contains "lenovo" and
                // the serial is not the literal "unknown".
                if (manufacturer != null && manufacturer.indexOf("lenovo") >= 0) {
                    String sn = getSerialNumber();

                    if (sn != null && !sn.equalsIgnoreCase("unknown")) {
                        cachedIdentifierType = "sn";
                        cachedIdentifier = sn;
                    }
                }

                // The Wi-Fi MAC is the last resort. If it is null, the type is still "mac" but the
                // identifier stays null, so the next call repeats the whole lookup.
                if (cachedIdentifier == null) {
                    cachedIdentifierType = "mac";
                    cachedIdentifier = getWifiMacAddress(context);
                }
            }
        }
    }
}
