/*
 * Thin wrappers over android.util.Log that write each message under one fixed tag at debug, error,
 * info, verbose or warning level, only while the constant LOGON is true.
 */
package com.lenovo.cleanmanager.utils;

import android.util.Log;

public class LogUtils {
	public static final boolean LOGON = true;
	private static final String TAG = "yhh";

	private LogUtils() {
	}

	public static void d(String msg) {
		if (LOGON) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (LOGON) {
			Log.e(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (LOGON) {
			Log.i(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (LOGON) {
			Log.v(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (LOGON) {
			Log.w(TAG, msg);
		}
	}
}
