/*
 * Decides, from an app's ApplicationInfo flags and declared install location, whether it may live
 * on external storage and whether phone storage should be suggested; suggestInPhone may also ask
 * the package manager for the system default location.
 */
package com.lenovo.leos.appstore.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.os.ServiceManager;

public final class CanBeOnSdcardChecker {
	public static final int APP_INSTALL_AUTO = 0;
	public static final int APP_INSTALL_INTERNAL = 1;
	public static final int APP_INSTALL_EXTERNAL = 2;

	private int sInstallLocation = APP_INSTALL_AUTO;

	/**
	 * Queries the system on every construction; if the remote call fails, the location stays
	 * APP_INSTALL_AUTO.
	 */
	private CanBeOnSdcardChecker() {
		IPackageManager pm = IPackageManager.Stub
				.asInterface(ServiceManager.getService("package"));

		try {
			sInstallLocation = pm.getInstallLocation();
		} catch (RemoteException e) {
		}
	}

	/**
	 * A null info yields true; system or updated system apps, forward-locked apps and apps
	 * declaring internal-only yield false.
	 */
	public static boolean canBe(ApplicationInfo info) {
		if (info != null && isSystemApp(info))
			return false;

		if (info != null && isForwardLocked(info))
			return false;

		if (info != null && info.installLocation == APP_INSTALL_INTERNAL)
			return false;

		return true;
	}

	private int getSystemSettingLocation() {
		return sInstallLocation;
	}

	private static boolean isForwardLocked(ApplicationInfo etPackageInfo) {
		// forward-lock flag bit
		return ((etPackageInfo.flags & 0x20000000) != 0);
	}

	private static boolean isSystemApp(ApplicationInfo etPackageInfo) {
		return (((etPackageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((etPackageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
	}

	/**
	 * Needs non-null input. An updated system app returns true first; location 0 or 2 returns
	 * false before any system query; an unspecified location with an external system default
	 * returns false.
	 */
	public static boolean suggestInPhone(ApplicationInfo applicationInfo) {
		if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
				&& (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
			return true;

		if (applicationInfo.installLocation == APP_INSTALL_EXTERNAL
				|| applicationInfo.installLocation == APP_INSTALL_AUTO) {
			return false;
		}

		if (applicationInfo.installLocation == PackageInfo.INSTALL_LOCATION_UNSPECIFIED
				&& new CanBeOnSdcardChecker().getSystemSettingLocation() == APP_INSTALL_EXTERNAL)
			return false;

		return true;
	}
}
