/*
 * Keeps static flags for the whole process through static accessors that any caller can read and
 * write: a USB connection, isMEPlusConnected, whether one fixed package is installed, and a wifi
 * code. hasMagrcPlus refreshes the installed-package flag by asking the package manager for every
 * installed package and comparing names until the first match.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public final class PcToolsStatus {

	private static boolean isUSBConnected;

	private static boolean isMEPlusConnected;

	private static String wifiCode;

	private static boolean hasMagicPlus;

	static {
		isUSBConnected = false;
		isMEPlusConnected = false;
		hasMagicPlus = false;
	}

	public static String getWifiCode() {
		return wifiCode;
	}

	public static void hasMagrcPlus(Context context) {
		List<PackageInfo> infoList;
		// The flag is cleared before the scan, so if the package has been removed it ends false
		// instead of keeping an earlier true.
		setHasMagicPlus(false);
		infoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		for (PackageInfo info : infoList) {
			if (!"com.lenovo.magicplus".equals(info.packageName)) {
				continue;
			}

			setHasMagicPlus(true);
			break;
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
