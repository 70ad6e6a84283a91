/*
 * Wraps android.util.Log with a static threshold. A call logs only if its level is at or above
 * level; otherwise it returns 0 without logging, and when it does log it returns Log's own result.
 */
package com.lenovo.magicplus.util;

import android.util.Log;

public class Logger {
	/**
	 * This is below Log.VERBOSE (2), so every call logs; raising it to Log.INFO (4) would drop the
	 * debug and verbose calls.
	 */
	private static int level = 1; 

	public static int info(String tag, String msg) {
		return level > Log.INFO ? 0 : Log.i(tag, msg);
	}

	public static int errorWithThrowable(String tag, String msg, Throwable tr) {
		return level > Log.ERROR ? 0 : Log.e(tag, msg, tr);
	}

	public static int error(String tag, String msg) {
		return level > Log.ERROR ? 0 : Log.e(tag, msg);
	}

	public static int warn(String tag, String msg, Throwable tr) {
		return level > Log.WARN ? 0 : Log.w(tag, msg, tr);
	}

	public static int error(String tag, String msg, Throwable tr) {
		return level > Log.ERROR ? 0 : Log.e(tag, msg, tr);
	}

	public static int debug(String tag, String msg, Throwable tr) {
		return level > Log.DEBUG ? 0 : Log.d(tag, msg, tr);
	}

	public static int debug(String tag, String msg) {
		return level > Log.DEBUG ? 0 : Log.d(tag, msg);
	}

	public static int verbose(String tag, String msg) {
		return level > Log.VERBOSE ? 0 : Log.v(tag, msg);
	}
}
