/*
 * Static helpers that collect facts about the running Android device and app and put them into an
 * EnhanceDevice or its SFDeviceInfo. These facts are the form factor from screen size, a device id
 * from the IMEI or Wi-Fi MAC, the network type and a local IPv4 address. buildDeviceInfo calls
 * fillDeviceInfo first and then adds manufacturer, locale, screen and storage details. Other
 * helpers read values from an INI-style config file, validate and compare version codes, and
 * decide whether the store feature is on. The device id and the enabled store state are cached in
 * static fields after they are first found.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.EnhanceDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceUtils {
   private static Logger2 logger = Logger2.getInstance();
   /**
    * Set by getDeviceId2 after a successful lookup or by setCachedDeviceId. While it is non-null,
    * it is returned without querying telephony or Wi-Fi again.
    */
   private static String cachedDeviceId = null;
   /**
    * Built once at class load from the external storage directory. The presence of this marker
    * file enables the store feature.
    */
   private static String enableStorePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.enablestore";
   /**
    * -1 means not yet determined and 1 means enabled. No other value is ever assigned, so a
    * disabled result is evaluated again on every call.
    */
   private static int storeState = -1;

   /**
    * Returns 1, 0 or -1 as pcversion is greater than, equal to or less than the phone version. The
    * phone version is 1 for type 1 or 2 and 0 for any other type. Returns -2 when pcversion is
    * null or not an integer. For example, "2" with type 2 gives 1, and "abc" gives -2 after the
    * parse exception is logged.
    */
   public static int compareVersion(String pcversion, int type) {
      int ret = -2;

      try {
         if(pcversion != null) {
            int pcVersionNumber = Integer.parseInt(pcversion);
            int phoneversion = 0;
            switch(type) {
            case 1:
               phoneversion = Integer.parseInt("1");
               break;
            case 2:
               phoneversion = Integer.parseInt("1");
            }

            logger.log("SFUtils", "pc version = " + pcVersionNumber + " phone versio= " + phoneversion);
            if(pcVersionNumber > phoneversion) {
               ret = 1;
            } else if(pcVersionNumber == phoneversion) {
               ret = 0;
            } else {
               ret = -1;
            }
         }
      } catch (Exception ex) {
         logger.log("SFUtils", ex.toString() + ex.getMessage());
      }

      return ret;
   }

   /**
    * Reads sdk_config.ini in the app's files directory. Returns null when there is no context or
    * no files directory.
    */
   public static synchronized String readConfig(Context context, String name, String section) {
      if(context != null && context.getFilesDir() != null) {
         String path = context.getFilesDir().getAbsolutePath();
         String value = readIniValue(name, section, path + "/sdk_config.ini");
         return value;
      } else {
         return null;
      }
   }

   /**
    * Keys match only under a header line containing section, up to the next header.
    * A key matches when the line merely contains name. Returns null when the file is missing, the
    * key is not found, or reading fails.
    */
   public static synchronized String readIniValue(String name, String section, String filepath) {
      File file = new File(filepath);
      BufferedReader value = null;

      try {
         if(file.exists()) {
            value = new BufferedReader(new InputStreamReader(new FileInputStream(filepath)));
            boolean sis = false;
            String result = null;
            String lineTxt = value.readLine();

            while(lineTxt != null) {
               // A header line turns matching on or off, so only key lines after a header that
               // contains section are considered.
               if(lineTxt.startsWith("[")) {
                  sis = lineTxt.contains(section);
               } else if(lineTxt.contains(name) && sis) {
                  // The value starts one character past the key length, which skips a separator.
                  // For name "port", the line "port=80" yields "80". A line no longer than name
                  // yields null.
                  result = lineTxt.length() > name.length() ? lineTxt.substring(name.length() + 1) : null;
                  break;
               }

               lineTxt = value.readLine();
            }

            value.close();
            return result;
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      } finally {
         if(value != null) {
            try {
               value.close();
            } catch (IOException ignored) {
            }
         }
      }

      return null;
   }

   /**
    * Creates the SFDeviceInfo if the device has none, then overwrites its fields from the current
    * system state. The app version code falls back to "0" if the package lookup fails.
    */
   public static void fillDeviceInfo(EnhanceDevice device, Context context) {
      SFDeviceInfo deviceInfo = device.getDeviceInfo();
      if(deviceInfo == null) {
         deviceInfo = new SFDeviceInfo();
         device.setDeviceInfo(deviceInfo);
      }

      deviceInfo.setDeviceForm(getDeviceForm(context));
      String appVersion = "0";

      try {
         appVersion = "" + context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException ex) {
         ex.printStackTrace();
      }

      deviceInfo.appVersionCode = appVersion;
      deviceInfo.osType = "2";
      // Each "@" in the user name is replaced by a backslash followed by 40.
      deviceInfo.userName = getUserName(context).replace("@", "\\40");
      String id = getDeviceId2(context);
      if(id != null) {
         deviceInfo.deviceId = id;
      }

      deviceInfo.deviceType = getDeviceType(context);
      deviceInfo.model = Build.MODEL;
      // Without an active, available network, the device is reported offline with network type
      // UNKNOWN.
      String networkType = getNetworkType(context);
      if(networkType != null) {
         deviceInfo.setNetworkType(networkType);
         deviceInfo.setStatus("online");
      } else {
         deviceInfo.setNetworkType("UNKNOWN");
         deviceInfo.setStatus("offline");
      }

      String localIp = getLocalIpAddress(context);
      if(localIp != null) {
         deviceInfo.ip = localIp;
      }

      deviceInfo.port = "8223";
      deviceInfo.timeout = 10000;
   }

   public static void setCachedDeviceId(String id) {
      cachedDeviceId = id;
   }

   /**
    * Once the feature is found enabled, the answer comes from storeState without touching
    * preferences or the file. While it is disabled, both are checked on each call, so setting the
    * preference or creating the file later takes effect.
    */
   public static boolean isStoreEnabled(Context context) {
      boolean result = false;
      if(storeState != -1) {
         if(storeState == 1) {
            result = true;
         }
      } else {
         SharedPreferences prefs = context.getSharedPreferences("config", 0);
         File storFile = new File(enableStorePath);
         logger.log("SFUtils", "getUpdateEnable " + prefs.getBoolean("store", false) + " file " + storFile.exists());
         // the preference and the marker file mirror each other
         if(prefs.getBoolean("store", false)) {
            storeState = 1;
            if(!storFile.exists()) {
               try {
                  storFile.createNewFile();
               } catch (IOException ex) {
                  ex.printStackTrace();
               }
            }
         } else if(storFile.exists()) {
            storeState = 1;
            prefs.edit().putBoolean("store", true).commit();
         }

         if(storeState == 1) {
            result = true;
         } else {
            result = false;
         }
      }

      return result;
   }

   public static String getUserName(Context ctx) {
      String userName = "";
      return userName;
   }

   /**
    * Returns true only when the Base64 text decodes to a string with a '#' after at least one
    * character, and the first '#'-separated field parses as an int. For example, a decoded
    * "12#abc" is valid, "#12" is not, and "ab#c" fails the parse. Decode or parse errors are
    * logged and give false.
    */
   public static boolean isValidCode(String chatpadIds) {
      boolean result = false;
      if(chatpadIds != null) {
         try {
            byte[] capadids = Base64.decode(chatpadIds, 0);
            if(capadids.length > 0) {
               String decoded = new String(capadids);
               if(decoded.indexOf("#") > 0) {
                  String[] datas = decoded.split("#");
                  if(datas.length > 0) {
                     String id = datas[0];
                     Integer.parseInt(id);
                     result = true;
                  }
               }
            }
         } catch (Exception ex) {
            logger.log("SFUtils", ex.toString() + " message " + ex.getMessage());
         }
      }

      return result;
   }

   /**
    * Uses the series system property and falls back to Build.MODEL, then Build.MANUFACTURER, when
    * the property is empty.
    */
   public static String getDeviceType(Context mContext) {
      String type = SystemProps.get("ro.lenovo.series", "");
      if(type.isEmpty()) {
         type = Build.MODEL;
         if(type == null) {
            type = Build.MANUFACTURER;
         }
      }

      return type;
   }

   /**
    * Maps the active network's type name: WIFI to "WIFI", MOBILE to "3G" and anything else to
    * "UNKNOWN". Returns null when there is no active or available network.
    */
   public static String getNetworkType(Context context) {
      String networkType = null;
      ConnectivityManager conn = (ConnectivityManager)context.getSystemService("connectivity");
      NetworkInfo connInfo = conn.getActiveNetworkInfo();
      if(connInfo != null && connInfo.isAvailable()) {
         String tmpNetworkType = connInfo.getTypeName();
         if(tmpNetworkType.equalsIgnoreCase("WIFI")) {
            networkType = "WIFI";
         } else if(tmpNetworkType.equalsIgnoreCase("MOBILE")) {
            networkType = "3G";
         } else {
            networkType = "UNKNOWN";
         }
      }

      return networkType;
   }

   /**
    * Prefers the Wi-Fi address. Otherwise it returns the first non-loopback address without a
    * colon across all interfaces, or null if there is none or enumeration fails.
    */
   public static String getLocalIpAddress(Context context) {
      try {
         String wifiIp = getWifiIpAddress(context);
         if(wifiIp != null) {
            return wifiIp;
         }
      } catch (Exception ex) {
         logger.log("SFUtils", "wifi address exception" + ex);
      }

      try {
         Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

         while(interfaces.hasMoreElements()) {
            NetworkInterface enumIpAddr = (NetworkInterface)interfaces.nextElement();
            Enumeration enumIpAddr1 = enumIpAddr.getInetAddresses();

            while(enumIpAddr1.hasMoreElements()) {
               InetAddress inetAddress = (InetAddress)enumIpAddr1.nextElement();
               if(!inetAddress.isLoopbackAddress()) {
                  String hostAddr = inetAddress.getHostAddress();
                  // IPv4 addresses only
                  if(!hostAddr.contains(":")) {
                     return hostAddr;
                  }
               }
            }
         }
      } catch (Exception ex) {
         logger.log("SFUtils", "MePlusCore Utility");
      }

      return null;
   }

   /**
    * Upper-cases the telephony device id and drops a leading "00", so "00ab12" becomes "AB12".
    */
   public static String getImei(Context context) {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
      String imei = telephonyManager.getDeviceId();
      if(imei == null) {
         return null;
      } else {
         imei = imei.startsWith("00")?imei.substring(2).toUpperCase(Locale.getDefault()):imei.toUpperCase(Locale.getDefault());
         return imei;
      }
   }

   /**
    * Resolution order is the cached id, then the IMEI if it has at least 10 characters, then the
    * Wi-Fi MAC address, and otherwise the fixed default string. A found IMEI or MAC is stored in
    * cachedDeviceId. When neither is found the cache stays null, so the next call tries again.
    */
   public static String getDeviceId2(Context context) {
      String id = "0123456789ABCDEF";
      if(cachedDeviceId != null) {
         logger.log("SFUtils", "Use cached device id = " + cachedDeviceId);
         id = cachedDeviceId;
      } else {
         cachedDeviceId = getImei(context);
         if(cachedDeviceId != null && cachedDeviceId.length() >= 10) {
            id = cachedDeviceId;
         } else {
            // fall back to the Wi-Fi MAC address
            cachedDeviceId = null;
            WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
               cachedDeviceId = wifiInfo.getMacAddress();
               if(cachedDeviceId != null) {
                  id = cachedDeviceId;
                  return cachedDeviceId;
               }
            }
         }
      }

      return id;
   }

   /**
    * Builds a new EnhanceDevice. It fills the SFDeviceInfo first, then sets device-level fields
    * from Build, the default locale (language-country, such as "en-US"), display metrics and
    * package info. A failed package lookup only leaves the version name unset.
    */
   public static EnhanceDevice buildDeviceInfo(Context context) {
      EnhanceDevice device = new EnhanceDevice();
      fillDeviceInfo(device, context);
      String manufacturer = Build.MANUFACTURER;
      device.setManufacturer(manufacturer);
      String model = Build.BRAND;
      device.setBrand(model);
      device.setLanguage(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
      device.setOsName("android");
      device.setOsVersion(Build.VERSION.RELEASE);
      device.setApiLevel(Build.VERSION.SDK_INT);
      DisplayMetrics con = context.getApplicationContext().getResources().getDisplayMetrics();
      int width = con.widthPixels;
      int height = con.heightPixels;
      device.setScreenWidth(width);
      device.setScreenHeight(height);
      device.setDensityDpi(con.densityDpi);
      device.setHardware("unknown");

      try {
         device.setAppVersionName(context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
      } catch (PackageManager.NameNotFoundException ex) {
         ex.printStackTrace();
      }

      device.setPackageName(context.getPackageName());
      device.setSdkVersionCode(17085);
      device.setRooted(false);
      // SIM state 1 is TelephonyManager.SIM_STATE_ABSENT, so any other state counts as having a
      // SIM card.
      device.setHasSimCard(((TelephonyManager)context.getSystemService("phone")).getSimState() != 1);
      // "mounted" is the value of Environment.MEDIA_MOUNTED.
      device.setHasSdCard(Environment.getExternalStorageState().equals("mounted"));
      String model2 = Build.MODEL;
      boolean isLenovoDevice = false;
      // The flag is set when the fixed tag appears, case-insensitively, in the manufacturer, model
      // or brand. The local named model holds Build.BRAND.
      if(manufacturer != null && model2 != null) {
         String lenovoTag = "lenovo";
         String manufacturerTag = manufacturer.toLowerCase(Locale.getDefault());
         String modelTag = model2.toLowerCase(Locale.getDefault());
         String brandTag = model.toLowerCase(Locale.getDefault());
         if(manufacturerTag.contains(lenovoTag) || modelTag.contains(lenovoTag) || brandTag.contains(lenovoTag)) {
            isLenovoDevice = true;
         }
      }

      device.setLenovoDevice(isLenovoDevice);
      return device;
   }

   /**
    * Computes the screen diagonal in inches from pixels divided by dpi and reports "pad" at 6.8
    * inches or more. For example, 1080x1920 at 440 dpi is about 2.45 by 4.36 inches, a 5.0-inch
    * diagonal, so "phone". 1200x1920 at 240 dpi is 5 by 8 inches, about 9.4, so "pad".
    */
   public static String getDeviceForm(Context context) {
      String type = "phone";

      try {
         DisplayMetrics con = context.getApplicationContext().getResources().getDisplayMetrics();
         // Lenovo devices are measured with densityDpi instead of the physical x/y dpi
         boolean isLenovo = Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("lenovo");
         float widthPixel = (float)con.widthPixels;
         float heightPixel = (float)con.heightPixels;
         float xdpi = (float)(isLenovo?con.densityDpi:con.xdpi);
         float ydpi = (float)(isLenovo?con.densityDpi:con.ydpi);
         float realWidth = widthPixel / xdpi;
         float realHeight = heightPixel / ydpi;
         // screen diagonal in inches
         if(Math.sqrt(Math.pow((double)realWidth, 2.0D) + Math.pow((double)realHeight, 2.0D)) >= 6.8D) {
            type = "pad";
         }
      } catch (Exception ignored) {
         // keep the default "phone"
      }

      return type;
   }

   /**
    * Returns null when the context, the Wi-Fi service or the connection info is missing, or when
    * Wi-Fi is disabled.
    */
   private static String getWifiIpAddress(Context ctx) {
      String result = null;
      WifiManager wm;
      WifiInfo wi;
      if(ctx == null) {
         result = null;
      } else if((wm = (WifiManager)ctx.getSystemService("wifi")) == null) {
         logger.log("SFUtils", "Can not get WLan service.");
         result = null;
      } else if(!wm.isWifiEnabled()) {
         logger.log("SFUtils", "WLan is not enabled. No IP address got.");
         result = null;
      } else if((wi = wm.getConnectionInfo()) == null || !wm.isWifiEnabled()) {
         logger.log("SFUtils", "Can not get WLan info.");
         result = null;
      } else {
         // The int holds the first octet in its lowest byte, so 0x0101A8C0 becomes 192.168.1.1. A
         // value of 0 is treated as no address.
         int ip = wi.getIpAddress();
         result = ip == 0 ? null : (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 24 & 255);
      }

      return result;
   }
}
