package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/** Log output of the analytics SDK, and the device ids it reads once at start. */
public final class LogUtil {
	private static boolean testMode;
	private static String[] deviceIds = { "", "" };
	private static String extraId = "";

	public static void setTestMode(boolean mode) {
		testMode = mode;
	}

	public static boolean isDebugEnabled() {
		return testMode || Log.isLoggable("Reaper", Log.DEBUG);
	}

	public static void debug(String tag, String msg) {
		if (isDebugEnabled()) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}

	/** Reads the telephony id (primary) and the Android id (secondary). */
	public static void init(Context context) {
		String imei = null;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			Log.w("LogUtil", "no telephony id: " + e.getMessage());
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceIds = new String[] { imei != null ? imei : (androidId != null ? androidId : ""), androidId != null ? androidId : "" };
		extraId = Build.SERIAL == null ? "" : Build.SERIAL;
	}

	public static String[] getDeviceIds() {
		return deviceIds;
	}

	public static String getExtraId() {
		return extraId;
	}
}
