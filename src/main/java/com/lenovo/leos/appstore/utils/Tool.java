package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lenovo.leos.appstore.net.ConnectManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Locale;
import java.util.zip.ZipFile;

/**
 * Static helpers of the store: network state, the store's own version, text clean-up and file
 * checks.
 */
public final class Tool {

    private Tool() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True on a GPRS, EDGE, CDMA, 1xRTT or iDEN link (as ConnectManager last saw the network). */
    public static boolean is2GNetWork() {
        return "2g".equals(ConnectManager.getNetType());
    }

    public static int getAppStoreVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** A build whose channel names CTA keeps the background-data consent. */
    public static boolean isCTAVersion(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String channel = ai.metaData == null ? null : ai.metaData.getString("lenovo:channel");
            return channel != null && channel.toLowerCase(Locale.US).contains("cta");
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the package is installed with a lower version code than the one given. */
    public static boolean checkUpdate(Context context, String pkgName, int versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            return info.versionCode < versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    /** Drops the markup (e.g. {@code <font color=red>}) the server puts into names. */
    public static String replceTagToNull(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.replaceAll("<[^>]*>", "");
    }

    public static String getIpForHostName(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** Lower-cases the type and drops parameters: "Text/HTML; charset=x" gives "text/html". */
    public static String sanitizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);
        int semicolon = mimeType.indexOf(';');
        return semicolon != -1 ? mimeType.substring(0, semicolon) : mimeType;
    }

    /** An apk (or lca) is a zip archive that opens. */
    public static boolean checkApkFile(File file) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            return zip.size() > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** The first bytes of the file in hex, for trace records. */
    public static String readFile(File file, int length) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[length];
            int read = in.read(buffer);
            if (read <= 0) {
                return "";
            }
            byte[] head = new byte[read];
            System.arraycopy(buffer, 0, head, 0, read);
            return MD5Util.toHexString(head);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
