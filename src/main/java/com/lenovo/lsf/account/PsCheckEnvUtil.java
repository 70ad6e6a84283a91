/*
 * Static checks on the runtime environment: whether the package named by APK_NAME_ICS is installed
 * and which version it has, and whether the host app has a given package name. Version checks read
 * PackageInfo.versionName and either match prefixes or go through compareVersion. A failed lookup,
 * such as the package not being installed, is caught and leaves the result false. canSsoLogin and
 * isICSApkInstalled also return false when LenovoIDSdkInnerManager.isNoUi is set.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PsCheckEnvUtil {

	private static final String APK_NAME_ICS = "com.lenovo.lsf";

	/**
	 * True only when the package is installed and its version starts with none of the three listed
	 * prefixes; for example V4.1.9.x gives true and V4.0.5.x gives false.
	 */
	static boolean canSsoLogin(Context context) {
		boolean ret = false;
		if (!LenovoIDSdkInnerManager.isNoUi) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(APK_NAME_ICS, PackageManager.GET_SIGNATURES);
				 if (info != null && (!info.versionName.startsWith("V3.5.") && !info.versionName.startsWith("V4.0.0.")
	                        && !info.versionName.startsWith("V4.0.5.")) ){
					 ret = true;
				 }else{
					 ret = false;
				 }
			} catch (Exception e) {
			}
		}

		return ret;
	}

    /**
     * Compares the host app's own package name with a fixed name; it does not query the package
     * manager.
     */
    static boolean isLeCloudHelper(Context context) {
        boolean ret = false;
        try {
            String pkgName = context.getPackageName();
            if ("com.lenovo.leos.cloud.sync".equals(pkgName)) {
                ret = true;
            }
        } catch (Exception e) {
        }

        return ret;
    }

	/**
	 * True when the installed versionName is at least V4.1.9 by compareVersion, so V4.2.0 gives
	 * true and V4.1.8 false; a missing package throws NameNotFoundException, which is caught and
	 * gives false.
	 */
	public static boolean isNewApkInstalled(Context context) {
		boolean ret = false;
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(APK_NAME_ICS, PackageManager.GET_SIGNATURES);
                String version = info.versionName;
                if (null != info ) {
                    boolean ismatch = compareVersion(version, "V4.1.9");
                    if(ismatch){
                    ret = true;
                    }
                }
            } catch (Exception e) {
            }

        return ret;
    }

	/**
	 * Returns false without any lookup when isNoUi is set, and also when the package lookup
	 * throws.
	 */
	public static boolean isICSApkInstalled(Context context) {
		boolean ret = false;
		if (!LenovoIDSdkInnerManager.isNoUi) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(APK_NAME_ICS, PackageManager.GET_SIGNATURES);
				String version = info.versionName;
				if (null != info && (version.startsWith("V3.5.") || version.startsWith("V4.0.0.")) || version.startsWith("V4.0.5.")) {
					String username = UserAuthen.getUserName(context);
					if(username != null){
						ret = true;
					}
				}else{
					ret = true;
				}
			} catch (Exception e) {
			}
		}

		return ret;
	}
	
	
	/**
	 * Returns true when newVersion is not higher than oldVersion. It drops the first character of
	 * each string and compares the first three dot-separated numbers, ignoring any later parts.
	 * Example: old V4.2.0 and new V4.1.9 have equal majors, and minor 1 < 2, so the result is
	 * true. A null argument or fewer than three parts gives false, and a non-numeric part throws
	 * NumberFormatException to the caller.
	 */
	public static boolean compareVersion(String oldVersion, String newVersion) {
		boolean v3updateServer = true;
		if (oldVersion != null && newVersion != null) {
			String  s1 = oldVersion.substring(1);
			String  s2 = newVersion.substring(1);
			System.out.println("=======================================innner:" + s1);
			System.out.println("=======================================innner:" + s2);
			String[] ins = s1.split("[.]");
			System.out.println("=======================================inners[0]:" + ins[0]);
			String[] des = s2.split("[.]");
			System.out.println("=======================================dess[0]:" + des[0]);

			// true when newVersion is not higher than oldVersion
			if (ins.length < 3 || des.length < 3) {
				v3updateServer = false;
			} else if (Integer.valueOf(des[0]) < Integer.valueOf(ins[0])) {
				v3updateServer = true;
			} else if (Integer.valueOf(des[0]) > Integer.valueOf(ins[0])) {
				v3updateServer = false;
			} else {
				// equals
				if (Integer.valueOf(des[1]) < Integer.valueOf(ins[1])) {
					v3updateServer = true;
				} else if (Integer.valueOf(des[1]) > Integer.valueOf(ins[1])) {
					v3updateServer = false;
				} else {
					// equals
					if (Integer.valueOf(des[2]) < Integer.valueOf(ins[2])) {
						v3updateServer = true;
					} else if (Integer.valueOf(des[2]) > Integer.valueOf(ins[2])) {
						v3updateServer = false;
					} else {
						// equals
						v3updateServer = true;
					}
				}
			}
		} else {
			v3updateServer = false;
		}

		return v3updateServer;
	}
}
