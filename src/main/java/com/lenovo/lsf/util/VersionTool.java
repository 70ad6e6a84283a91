/*
 * Checks whether the installed package com.lenovo.lsf has a version at least as high as a target,
 * reading its versionName through PackageManager. comparePassportVersion first lets a non-empty
 * upgrade_version value from UpgradeBox replace the target, then returns one of three int codes;
 * compareSilencePassportVersion returns a boolean instead. Both hand the two strings to a private
 * comparer that drops the first character, splits on dots and compares the first three parts as
 * integers. The two comparers agree on well-formed input but differ on bad input: compareVersion
 * answers true, compareSilenceVersion false.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lsf.upgrade.UpgradeBox;

public class VersionTool {
	private static final String PASSPORT_PKG = "com.lenovo.lsf";

	public static final String DES_VERSION = "V4.1.10";
	public static final String DES_VERSION_APK = "V4.1.13";
	
	/**
	 * the passport is inexistence, ERR LESS GRATER
	 */
	public final static int INEXISTENCE = -2;
	/**
	 * Return codes of comparePassportVersion: LESS when the installed version is below the target,
	 * GRATER_EQUALS when it is equal or above.
	 */
	public final static int LESS = -1;
	public final static int GRATER_EQUALS = 1;
	
	/**
	 * destination version is default.if set version at the max_version in manifest.xml
	 * then destination version = max_version
	 * @param context c
	 * @param destinationVersion d
	 * @return 1 (当前安装版本大于等于目标版本) ; -1(当前安装版本小于目标版本)；-2(当前设置安装不存在)
	 */
	public static int comparePassportVersion(Context context, String destinationVersion){
		
		// 先判断manifest中是否有配置，若有，则以配置的为准
		// 否则，就用默认的此变量的值。
		
		if(!"".equals(UpgradeBox.getConfiguration_maxVersion("upgrade_version", context))){
			destinationVersion = UpgradeBox.getConfiguration_maxVersion("upgrade_version", context);
			Log.i(T.UPGRADE, "max version has config in manifest");
			Log.i(T.UPGRADE, "attention!!!   ===    the defualt destination version has changed to :"+destinationVersion);
		}
		
		// Stays -2 when getPackageInfo throws for a missing package, since the empty catch leaves
		// it unchanged.
		int retn = -2;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(PASSPORT_PKG, PackageManager.GET_SIGNATURES);
			if(null == info){
				// 当前设备上没有安装passport包
				return retn;
			}else{
				String currentPassportVersion = info.versionName;
				// Example: installed "V4.1.13" against target "V4.1.10" gives GRATER_EQUALS, and
				// equal versions also give GRATER_EQUALS.
				boolean isgrater = compareVersion(currentPassportVersion, destinationVersion);
				if(isgrater){
					retn = GRATER_EQUALS;
				}else{
					retn = LESS;
				}
			}
		} catch (Exception e) {
		}
		return retn;
	}
	
	/**
	 * 判断当前安装的passport版本是否大于等于目标版本。
	 * @param context c
	 * @param destinationVersion d
	 * @return b
	 */
	public static boolean compareSilencePassportVersion(Context context, String destinationVersion){
		// Stays false when the package is missing or the lookup throws, so callers cannot tell
		// absence from an older version.
		boolean issame = false;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(PASSPORT_PKG, PackageManager.GET_SIGNATURES);
			if(null == info){
				// 当前设备上没有安装passport包
				return issame;
			}else{
				String currentPassportVersion = info.versionName;
				boolean isgrater = compareSilenceVersion(currentPassportVersion, destinationVersion);
				if(isgrater){
					issame = true;
				}else{
					issame = false;
				}
			}
		} catch (Exception e) {
		}
		return issame;
	}
	
	/**
	 * 版本号比较
	 * 
	 * @param 输入当前版本号
	 * @param 输入比较版本号
	 * @return boolean 当前版本号大于等于输入版本号返回true ,否则返回false
	 */
	private static boolean compareSilenceVersion(String currentVersion, String compareVersion) {
		boolean isGreater = true;
		if (currentVersion == null || compareVersion == null) {
			return false;
		}

		try {
			// substring(1) drops the leading character, e.g. the V in "V4.1.10", leaving "4.1.10"
			// to split into 4, 1 and 10.
			String str_v1 = currentVersion.substring(1);
			String str_v2 = compareVersion.substring(1);
			String[] v1 = str_v1.split("[.]");
			String[] v2 = str_v2.split("[.]");
			
			if (v1.length < 3 || v2.length < 3) {
				return false;
			}
			
			// Compares major, then minor, then patch, and the first differing part decides;
			// current 4.1.13 against 4.1.10 returns true at the patch step.
			if (Integer.valueOf(v2[0]) < Integer.valueOf(v1[0])) {
				return true;
			} else if (Integer.valueOf(v2[0]) > Integer.valueOf(v1[0])) {
				return false;
			} else if (Integer.valueOf(v2[1]) < Integer.valueOf(v1[1])) {
				return true;
			} else if (Integer.valueOf(v2[1]) > Integer.valueOf(v1[1])) {
				return false;
			} else if (Integer.valueOf(v2[2]) < Integer.valueOf(v1[2])) {
				return true;
			} else if (Integer.valueOf(v2[2]) > Integer.valueOf(v1[2])) {
				return false;
			}

			isGreater = true;
		} catch (Exception e) {
			return false;
		}
		return isGreater;
	}
	
	/**
	 * 版本号比较
	 * 
	 * @param 输入当前版本号
	 * @param 输入比较版本号
	 * @return boolean 当前版本号大于等于输入版本号返回true ,否则返回false
	 */
	private static boolean compareVersion(String currentVersion, String compareVersion) {
		boolean isGreater = true;
		if (currentVersion == null || compareVersion == null) {
			return isGreater;
		}

		try {
			String str_v1 = currentVersion.substring(1);
			String str_v2 = compareVersion.substring(1);
			String[] v1 = str_v1.split("[.]");
			String[] v2 = str_v2.split("[.]");
			
			if (v1.length < 3 || v2.length < 3) {
				return isGreater;
			}
			
			if (Integer.valueOf(v2[0]) < Integer.valueOf(v1[0])) {
				return isGreater;
			} else if (Integer.valueOf(v2[0]) > Integer.valueOf(v1[0])) {
				return false;
			} else if (Integer.valueOf(v2[1]) < Integer.valueOf(v1[1])) {
				return isGreater;
			} else if (Integer.valueOf(v2[1]) > Integer.valueOf(v1[1])) {
				return false;
			} else if (Integer.valueOf(v2[2]) < Integer.valueOf(v1[2])) {
				return isGreater;
			} else if (Integer.valueOf(v2[2]) > Integer.valueOf(v1[2])) {
				return false;
			}

			isGreater = true;
		} catch (Exception e) {
			return isGreater;
		}
		return isGreater;
	}
}
