/*
 * Describes one locally installed app as a serializable row: package, version code and name, APK
 * path, MD5, launch count, usage time, an ignore-update value and a bit set of flags. Constants
 * give the table name and the column names, so database code can map fields to columns by these
 * strings. The flags field is replaced whole with setFlags or changed bit by bit with addFlags and
 * clearFlags.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import java.io.Serializable;

public class AppAction extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String packageName = "";
	private long versionCode = 0;
	private String appName = "";
	private String apkPath = "";
	private int ignoreUpdate = 0;
	private String md5 = "";
	private int launchCount = 0;
	private long usageTime = 0;
	/**
	 * flags has no initializer, so it starts at 0, with no bits set.
	 */
	private int flags;
	private String versionName = "";
	
	public static final String TABLE_NAME_V13 = "AppActions";
	public static final String TABLE_NAME_V14 = "LocalApps";
	/**
	 * TABLE_NAME resolves to the V14 name, "LocalApps"; the V13 name "AppActions" is kept as its
	 * own constant.
	 */
	public static final String TABLE_NAME = TABLE_NAME_V14;
	
	
	public static final String COLUMN_PACKAGE_NAME = "packageName";
	public static final String COLUMN_VERSION_CODE = "versionCode";
	public static final String COLUMN_VERSION_NAME = "versionName";
	public static final String COLUMN_APP_NAME = "appName";
	public static final String COLUMN_APK_PATH = "apkPath";
	public static final String COLUMN_MD5 = "md5";
	public static final String COLUMN_LAUNCH_COUNT = "launchCount";
	public static final String COLUMN_USAGE_TIME = "usageTime";
	public static final String COLUMN_IGNORE_UPDATE = "ignoreUpdate";
	public static final String COLUMN_FLAG = "flag";
	/**
	 * Single-bit masks for flags with values 1, 2, 4 and 128, so they can be combined with | and
	 * tested with &.
	 */
	public static final int FLAG_GIFT = 1<<0;
	public static final int FLAG_STRAGEY = 1<<1;
	public static final int FLAG_ACTIVITY = 1<<2;
	public static final int FLAG_MONIT_LAUNCH = 1<<7;
	
	public void addFlags(int value) {
		// OR sets the given bits and keeps the others; for example flags 1 with addFlags(4)
		// becomes 5.
		flags |= value;
	}

	public void clearFlags(int value) {
		// AND with the complement clears only the given bits; for example flags 5 with
		// clearFlags(1) becomes 4.
		flags &= ~value;
	}

	public AppAction() {
		
	}
	
	/**
	 * Sets only packageName; every other field keeps its default.
	 */
	public AppAction(String p) {
		packageName = p;
	}
	
	public String getApkPath() {
        return apkPath;
    }

	public String getAppName() {
        return appName;
    }

	public int getFlags() {
		return flags;
	}

	public int getIgnoreUpdate() {
        return ignoreUpdate;
    }

	public int getLaunchCount() {
		return launchCount;
	}

	public String getMd5() {
		return md5;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getUsageTime() {
		return usageTime;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setIgnoreUpdate(int ignoreUpdate) {
		this.ignoreUpdate = ignoreUpdate;
	}

	public void setLaunchCount(int launchCount) {
		this.launchCount = launchCount;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUsageTime(long usageTime) {
		this.usageTime = usageTime;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}
	
	public void setVersionCode(String version) {
		// Long.parseLong throws NumberFormatException on null, empty or non-numeric text, and
		// versionCode then keeps its old value.
		this.versionCode = Long.parseLong(version);
	}


	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	/**
	 * Keys naming kinds of action, separate from the column names; ACTION_IGNORE_UPDATE has the
	 * same text as COLUMN_IGNORE_UPDATE.
	 */
	public static final String ACTION_RUN_USAGE = "usage";
	public static final String ACTION_LOCAL_APP = "appInfo";
	public static final String ACTION_LOCAL_MD5 = "lmd5";
	public static final String ACTION_IGNORE_UPDATE = "ignoreUpdate";
}
