/*
 * Holds shared log tags and version constants; logInfo writes an info log whose message gets the
 * suffix "---SDK_v:" plus VersionName.
 */
package com.lenovo.lsf.util;

import android.util.Log;

public class T {
	private static final String tips = "---SDK_v:"+T.VersionName;
	public static final String VersionName="V4.1.11";//version name 
	public static final String PrivateVersionCode="20131220";
	public static final String NOTI = "LenovoID_NOTIFICATION";
	public static final String IPC = "LenovoID_ipc";
	public static final String UPGRADE = "LenovoID_upgrade";
	public static void logInfo(String tag, String info){
		Log.i(tag, info+T.tips);
	}
}
