package com.lenovo.leos.appstore.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The network the store last saw (checkNetworkType): its kind, sent to the server as "nt", and
 * the carrier's WAP proxy that requests must go through on a mobile link.
 */
public final class ConnectManager {

    private static volatile String sNetType = "";
    private static volatile String sProxyHost;
    private static volatile int sProxyPort = -1;

    private ConnectManager() {
    }

    public static void checkNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        sProxyHost = null;
        sProxyPort = -1;
        if (info == null || !info.isConnected()) {
            sNetType = "";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            sNetType = "wifi";
        } else {
            sNetType = mobileGeneration(info.getSubtype());
            sProxyHost = Proxy.getDefaultHost();
            sProxyPort = Proxy.getDefaultPort();
        }
    }

    private static String mobileGeneration(int subtype) {
        switch (subtype) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return "2g";
        case TelephonyManager.NETWORK_TYPE_LTE:
            return "4g";
        default:
            return "3g";
        }
    }

    /** "wifi", "2g", "3g", "4g", or "" when offline or not yet checked. */
    public static String getNetType() {
        return sNetType;
    }

    public static boolean needProxy() {
        return !TextUtils.isEmpty(sProxyHost) && sProxyPort > 0;
    }

    public static String getProxy() {
        return sProxyHost;
    }

    public static int getProxyPort() {
        return sProxyPort;
    }
}
