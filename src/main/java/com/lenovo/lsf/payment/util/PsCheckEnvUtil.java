/*
 * Detects which of three companion packages is installed and caches the answer in static fields
 * for the life of the process. getPackageName probes in a fixed order and keeps the first hit.
 * isICSApkInstalled keeps a tri-state flag so that later calls return its stored answer.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PsCheckEnvUtil {

	/**
	 * Once non-zero, isICSApkInstalled returns the stored answer without checking again.
	 */
	private static int bInstallICS = 0; // 0:don't know 1：installed 2: not installed
	private static final String APK_NAME_ICS = "com.lenovo.lsf";
	private static final String APK_NAME_ENGINE = "com.lenovo.leos.pushengine";
	private static final String APK_NAME_SETTING = "com.lenovo.leos.pushsetting";
	private static String CurrentApkName = null;
	/**
	 * True means CurrentApkName is final, even when it is null.
	 */
	private static boolean bPackage = false;
	
	public static String getPackageName(Context context){
		
		if(bPackage){
			return CurrentApkName;
		}else{
			PackageManager pm = context.getPackageManager();
			
			// Only whether the lookup throws matters; the returned info is discarded. The order
			// sets preference: ICS first, then Setting, then Engine.
			try {//ICS
				pm.getPackageInfo(APK_NAME_ICS, PackageManager.GET_SIGNATURES );
				CurrentApkName = APK_NAME_ICS;
				bPackage = true;
				return CurrentApkName;
			}catch (Exception e) {
			}
			
			try {//Setting
				pm.getPackageInfo(APK_NAME_SETTING, PackageManager.GET_SIGNATURES );
				CurrentApkName = APK_NAME_SETTING;
				bPackage = true;
				return CurrentApkName;
			}catch (Exception e) {
			}
			
			try {//Engine
				pm.getPackageInfo(APK_NAME_ENGINE, PackageManager.GET_SIGNATURES );
				CurrentApkName = APK_NAME_ENGINE;
				bPackage = true;
				return CurrentApkName;
			}catch (Exception e) {
			}
			
			// Null is cached too, so a package installed later isn't noticed until the process
			// restarts.
			CurrentApkName = null;
			bPackage = true;
			return CurrentApkName;
		}
	}
	
	public static boolean isICSApkInstalled(Context context) {
		
		if (bInstallICS == 1) {
			return true;
		} else if (bInstallICS == 2) {
			return false;
		} else {
			try {
				bInstallICS = 1;
				return true;
			} catch (Exception e) {
				bInstallICS = 2;
				return false;
			}
		}
	}

}
