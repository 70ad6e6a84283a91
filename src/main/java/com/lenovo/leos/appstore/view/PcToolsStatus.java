/*
 * Holds static flags for PC-link state, shared by the views in this package: whether a given
 * companion package is installed, whether USB or another link is connected, and a Wi-Fi code. Only
 * the install flag is computed here, by hasMagrcPlus; the connection flags are set by callers
 * through the setters. Readers such as NoConnect see whatever value was last written.
 */
package com.lenovo.leos.appstore.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PcToolsStatus {
    private static boolean isUSBConnected = false;
    private static boolean isMEPlusConnected = false;
    private static boolean hasMagicPlus = false;
    private static String wifiCode ;
    
    public static String getWifiCode() {
        return wifiCode;
    }

    /**
     * Resets the flag to false before scanning, so it ends false when the package is absent; the
     * installed-package list is walked linearly and the loop stops at the first exact name match.
     */
    public static  void hasMagrcPlus(Context context) {
        setHasMagicPlus(false);
      
        PackageManager pm = context.getPackageManager(); 
        List<PackageInfo> packageList = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);  
        for (PackageInfo pi : packageList) {  
             if ("com.lenovo.magicplus".equals(pi.packageName)) {
                 setHasMagicPlus(true);
                 break;
             }
        }
    }

    public static boolean isHasMagicPlus() {
        return hasMagicPlus;
    }

    public static boolean isMEPlusConnected() {
        return isMEPlusConnected;
    }

    public static boolean isUSBConnected() {
        return isUSBConnected;
    }

    public static void setHasMagicPlus(boolean hasMagicPlus) {
        PcToolsStatus.hasMagicPlus = hasMagicPlus;
    }

    public static void setMEPlusConnected(boolean isMEPlusConnected) {
        PcToolsStatus.isMEPlusConnected = isMEPlusConnected;
    }

    public static void setUSBConnected(boolean isUSBConnected) {
        PcToolsStatus.isUSBConnected = isUSBConnected;
    }
}
