package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Base64;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.download.DownloadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

/**
 * Static helpers of the store: network state, versions and screen, and the small text marks that
 * strings and server data carry. Marks: "[text]" is highlighted text, "{text}" underlined text,
 * "&lt;em&gt;text&lt;/em&gt;" a server keyword hit; a search tip is "before[word|url]after".
 */
public class Tool {
    private static final String TAG = "Tool";
    private static final String KEY_FAST_2G = "fast_Setting";
    private static final String SPECIAL_CHARS = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\\\\"]";

    private static volatile boolean is2GNetWork = false;
    private static volatile boolean is3GWap = false;
    private static Boolean fast2GMode = null;
    private static final Map<String, String> hostAddresses = new HashMap<String, String>();

    // ================= network =================
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isConnection(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(NetworkInfo info) {
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "wifi", "2g", "3g", "4g", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return "2g";
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return "3g";
        case TelephonyManager.NETWORK_TYPE_LTE:
            return "4g";
        default:
            return "mobile";
        }
    }

    /** Records whether the active network is a 2G mobile network; read by is2GNetWork(). */
    public static void check2GNetWork(Context context) {
        is2GNetWork = isMobile(context) && "2g".equals(getNetworkType(context));
    }

    public static boolean is2GNetWork() {
        return is2GNetWork;
    }

    /** Records whether the mobile network goes through a WAP proxy. */
    public static void check3GWap(Context context) {
        is3GWap = isMobile(context) && !TextUtils.isEmpty(Proxy.getDefaultHost());
    }

    public static boolean is3GWap() {
        return is3GWap;
    }

    public static boolean is2GFastMode() {
        if (fast2GMode == null) {
            fast2GMode = Setting.isInited() ? Setting.isFastSettingFor2G() : true;
        }
        return fast2GMode;
    }

    public static void set2GFastMode(boolean fastMode) {
        fast2GMode = fastMode;
        if (Setting.isInited()) {
            Setting.putBoolean(KEY_FAST_2G, fastMode);
            Setting.commit();
        }
    }

    public static String getIpForHostName(String host) {
        if (TextUtils.isEmpty(host)) return "";
        synchronized (hostAddresses) {
            String ip = hostAddresses.get(host);
            if (ip != null) return ip;
        }
        try {
            String ip = InetAddress.getByName(host).getHostAddress();
            synchronized (hostAddresses) {
                hostAddresses.put(host, ip);
            }
            return ip;
        } catch (Exception e) {
            return "";
        }
    }

    /** Forgets the resolved addresses, so the next lookups ask the resolver again. */
    public static void refreshHostAddress() {
        synchronized (hostAddresses) {
            hostAddresses.clear();
        }
    }

    // ================= version and screen =================
    private static PackageInfo getOwnPackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppStoreVersion(Context context) {
        PackageInfo info = getOwnPackage(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppStoreVersionCode(Context context) {
        PackageInfo info = getOwnPackage(context);
        return info == null ? 0 : info.versionCode;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * getDisplayMetrics(context).density + 0.5f);
    }

    /** Screens narrower than 480 pixels. */
    public static boolean isSmallScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return Math.min(dm.widthPixels, dm.heightPixels) < 480;
    }

    /** The CTA (China type approval) build carries "cta" in its channel meta-data. */
    public static boolean isCTAVersion(Context context) {
        try {
            android.content.pm.ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = ai.metaData == null ? null : ai.metaData.get("lenovo:channel");
            return channel != null && channel.toString().toLowerCase().contains("cta");
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** True when the package is installed with a version code below versionCode. */
    public static boolean checkUpdate(Context context, String packageName, int versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return versionCode <= 0 || info.versionCode < versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    // ================= text =================
    /** Names whose matches the server marks with em tags, shown in the store's highlight colour. */
    public static String replceHighLight(String text) {
        return replceHighLightColor(text, "#ff7300");
    }

    public static String replceHighLight(String text, String color) {
        if (text == null) return "";
        return text.replace("[", "<font color=\"" + color + "\">").replace("]", "</font>");
    }

    /** The first marked part takes color1, the second color2, any further ones color3. */
    public static String replceHighLight2(String text, String color1, String color2, String color3) {
        if (text == null) return "";
        String[] colors = { color1, color2, color3 };
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[') {
                String color = colors[Math.min(n++, 2)];
                sb.append("<font color=\"").append(color.startsWith("#") ? color : "#" + color).append("\">");
            } else if (c == ']') {
                sb.append("</font>");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String replceHighLightColor(String text, String color) {
        if (text == null) return "";
        return text.replace("<em>", "<font color=\"" + color + "\">").replace("</em>", "</font>");
    }

    public static String replceTagToNull(String text) {
        if (text == null) return null;
        return text.replace("<em>", "").replace("</em>", "");
    }

    public static String replceUnderLine(String text) {
        if (text == null) return "";
        return text.replace("{", "<u>").replace("}", "</u>");
    }

    /** [hint, start, url, end] for "before[word|url]after"; start and end are -1 without a mark. */
    public static String[] replaceHighLightSearchTips(String tip) {
        if (tip == null) tip = "";
        Matcher m = Pattern.compile("\\[([^|\\]]*)\\|([^\\]]*)\\]").matcher(tip);
        if (!m.find()) {
            return new String[] { tip, "-1", "", "-1" };
        }
        String hint = tip.substring(0, m.start()) + m.group(1) + tip.substring(m.end());
        int start = m.start();
        int end = start + m.group(1).length();
        return new String[] { hint, String.valueOf(start), m.group(2), String.valueOf(end) };
    }

    /** Turns XML entities that the push server escapes twice back into markup. */
    public static String replaceXML(String xml) {
        if (xml == null) return "";
        return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    public static boolean isStringFilter(String text) {
        return text != null && Pattern.compile(SPECIAL_CHARS).matcher(text).find();
    }

    public static String filterString(String text) {
        return text == null ? "" : text.replaceAll(SPECIAL_CHARS, "");
    }

    /** The number at the start of a size text, e.g. 12.5 for "12.5M"; 0 when there is none. */
    public static float filterStringToFloat(String text) {
        if (text == null) return 0;
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
        return m.find() ? Float.parseFloat(m.group()) : 0;
    }

    /** Letters and digits only, lower case (the sort key of app names). */
    public static String filterAppName(String name) {
        return name == null ? "" : name.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase();
    }

    /** 1 for a well-formed address, 0 for an empty one, -1 otherwise. */
    public static int isMailAdress(String address) {
        if (TextUtils.isEmpty(address)) return 0;
        return address.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$") ? 1 : -1;
    }

    /** A tag's text with the spaces and line breaks the server sends between its characters removed. */
    public static String findCharFromString(String text) {
        return text == null ? "" : text.replaceAll("\\s+", "");
    }

    public static <K extends Comparable<K>, V> Map<K, V> sortListMap(Map<K, V> map) {
        Map<K, V> sorted = new LinkedHashMap<K, V>();
        if (map != null) sorted.putAll(new TreeMap<K, V>(map));
        return sorted;
    }

    // ================= files and downloads =================
    public static String gzipString(String text) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(text.getBytes("UTF-8"));
            gz.close();
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.e(TAG, "gzipString", e);
            return "";
        }
    }

    /** The first maxBytes bytes of the file as hex text, for install reports. */
    public static String readFile(File file, int maxBytes) {
        if (file == null || !file.exists()) return "";
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[maxBytes];
            int n = in.read(buf);
            if (n <= 0) return "";
            byte[] head = new byte[n];
            System.arraycopy(buf, 0, head, 0, n);
            return MD5Util.toHexString(head);
        } catch (Exception e) {
            return "";
        } finally {
            try { if (in != null) in.close(); } catch (Exception e) { }
        }
    }

    /** An APK is a zip that holds AndroidManifest.xml. */
    public static boolean checkApkFile(File file) {
        if (file == null || !file.exists()) return false;
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        } finally {
            try { if (zip != null) zip.close(); } catch (Exception e) { }
        }
    }

    public static String sanitizeMimeType(String mimeType) {
        if (mimeType == null) return null;
        mimeType = mimeType.trim().toLowerCase();
        int semicolon = mimeType.indexOf(';');
        return semicolon == -1 ? mimeType : mimeType.substring(0, semicolon);
    }

    /** The short download address that the server's system params give; the id of the app is appended to it. */
    public static String getDownloadShortLink(Context context) {
        return context.getSharedPreferences("SystemParams", Context.MODE_PRIVATE).getString("downloadShortLink", "http://dl.appstore.example/dl/");
    }

    /** The lcid parameter of a download address, or its last path segment. */
    public static String getLcidFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        Matcher m = Pattern.compile("[?&](?:lcid|id)=([^&#]*)").matcher(url);
        if (m.find()) return m.group(1);
        int slash = url.lastIndexOf('/');
        return slash >= 0 ? url.substring(slash + 1) : url;
    }

    /** A download of an app the store knows only by id, fetched through the short download link. */
    public static DownloadInfo getDownloadInfo(Context context, String appId, int iconResId, String versionCode) {
        DownloadInfo info = DownloadInfo.getInstance(appId, versionCode);
        info.setDownloadUrl(getDownloadShortLink(context) + appId);
        info.setIconAddr("drawable://" + iconResId);
        return info;
    }
}
