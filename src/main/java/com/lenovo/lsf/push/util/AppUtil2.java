/*
 * Small PackageManager helpers that read another package's version code or name and check whether
 * the running package is com.lenovo.lsf.device. Lookup errors are caught and turned into fixed
 * return values.
 */
package com.lenovo.lsf.push.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lsf.push.log.PushLogger;

public class AppUtil2 {

	public static int getVersionCode(Context context, String pkgName) {
		// -1 is returned when the package is missing or the lookup fails, and nothing is logged.
		int versionCode = -1;
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			versionCode = pkgInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	public static boolean isLsfDevicePackage(Context context) {
		String packageName = context.getPackageName();
		if ("com.lenovo.lsf.device".equals(packageName)) {
			return true;
		}
		return false;
	}

	public static boolean isVersionAtLeast(Context context, String pkgName,
			int versionCode) {
		try {
			// A missing package yields -1, so the result is false for any versionCode of 0 or more
			// but true for -1 or below.
			int version = getVersionCode(context, pkgName);
			if (version >= versionCode) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static String getVersionName(Context context, String pkgName) {
		// Returns "" after a logged failure. It can also return null if the package declares no
		// version name.
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(pkgName,
					PackageManager.GET_CONFIGURATIONS);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			PushLogger.logError(context, "AppUtil.getVersionName", "e = " + e);
		}
		return versionName;
	}
}
