/*
 * Wraps android.util.Log behind a compile-time switch. When isLog is true, each call goes to the
 * matching level and returns its result; when it is false, nothing is written and 0 is returned.
 */
package com.lenovo.lsf.payment.util;

public class Log {
	/**
	 * This is constant true, so every method here currently logs.
	 */
	private final static boolean isLog = true;
	/**
	 * The two-argument d writes at info level, while the three-argument d writes at debug level.
	 */
	public static int d(String tag,String msg){
		if(isLog)
			return android.util.Log.i(tag, msg);
		return 0;
	}
	public static int d(String tag, String msg, Throwable tr) {
		if(isLog)
			return android.util.Log.d(tag, msg, tr);
		return 0;
	}
	public static int i(String tag, String msg) {
		if(isLog)
			return android.util.Log.i(tag,msg);
		return 0;
	}
	public static int i(String tag,String msg,Throwable tr){
		if(isLog)
			return android.util.Log.i(tag,msg,tr);
		return 0;
	}
	
	public static int v(String tag, String msg) {
		if(isLog)
			return android.util.Log.v(tag, msg);
		return 0;
	}
	public static int v(String tag, String msg, Throwable tr) {
		if(isLog)
			return android.util.Log.v(tag, msg, tr);
		return 0;
	}
	public static int w(String tag, String msg) {
		if(isLog)
			return android.util.Log.w(tag, msg);
		return 0;
	}
	public static int w(String tag, String msg, Throwable tr) {
		if(isLog)
			return android.util.Log.w(tag, msg, tr);
		return 0;
	}
	public static int e(String tag, String msg) {
		if(isLog)
			return android.util.Log.e(tag, msg);
		return 0;
	}
	public static int e(String tag, String msg, Throwable tr) {
		if(isLog)
			return android.util.Log.e(tag, msg, tr);
		return 0;
	}
}
