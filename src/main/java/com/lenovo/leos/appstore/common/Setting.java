/*
 * Wraps one SharedPreferences file in static methods. init or init0 opens the file and caches a
 * reader and a single shared editor. The raw put and remove methods only stage changes on that
 * editor, and commit writes them. The named getters and setters sit on top, and each setter puts
 * its value and commits at once. Any call before init or init0 hits a null field, so callers can
 * check isInited first.
 */
package com.lenovo.leos.appstore.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
	private static final String KEY_FIRST_INSTALLATION_LOCATION_SD = "first_installation_location_sd";
	/**
	 * With no stored value, isFirstInstLocationSD returns this default, so it reports true until
	 * setFirstInstLocationSD has saved a choice.
	 */
	private static final boolean DEFAUlT_FIRST_INSTALLATION_LOCATION_SD_VALUE = true;
	
	private static SharedPreferences settingSp;
	/**
	 * Each init creates one editor that is then reused, so the next commit saves every put since
	 * the last commit, whichever caller made it.
	 */
	private static SharedPreferences.Editor settingEd;

	//=================init====================//
	public static void init(Context settingContext, String settingName) {
		settingSp = settingContext.getSharedPreferences(settingName, Context.MODE_PRIVATE);
		settingEd = settingSp.edit();
	}
	
	/**
	 * For a second process (the loading screen): the same file, re-read across processes.
	 */
	public static void init0(Context settingContext, String settingName) {
		// This replaces whatever init stored, so the later of the two calls decides which mode
		// every static method uses.
		settingSp = settingContext.getSharedPreferences(settingName, Context.MODE_MULTI_PROCESS);
		settingEd = settingSp.edit();
	}

	public static boolean isInited() {
		return (settingSp != null && settingEd != null);
	}
	
	public static void commit() {
		// commit writes on the calling thread before it returns.
		settingEd.commit();
	}

	//=================native api====================//	
	public static void remove(String key) {
		// This is only staged, and the key stays in the file until the next commit.
		settingEd.remove(key);
	}
	
	public static boolean contains(String key) {
		// This goes through the reader, which sees staged puts and removes only after they are
		// committed.
		return settingSp.contains(key);
	}
	
	public static final void putInt(String key, int value) {
		settingEd.putInt(key, value);
	}

	public static final int getInt(String key, int defValue) {
		 return settingSp.getInt(key, defValue);
	}

	public static final void putLong(String key, long value) {
		settingEd.putLong(key, value);
	}

	public static final long getLong(String key, long defValue) {
		return settingSp.getLong(key, defValue);
	}

	public static final void putString(String key, String value) {
		settingEd.putString(key, value);
	}

	public static final String getString(String key, String defValue) {
		return settingSp.getString(key, defValue);
	}

	public static final void putBoolean(String key, boolean value) {
		settingEd.putBoolean(key, value);
	}

	public static final boolean getBoolean(String key, boolean defValue) {
		return settingSp.getBoolean(key, defValue);
	}

	//=================api====================//
	/**
	 * 获取第一次安装时是否安装到SD卡
	 */
	public static boolean isFirstInstLocationSD() {
		return getBoolean(KEY_FIRST_INSTALLATION_LOCATION_SD, DEFAUlT_FIRST_INSTALLATION_LOCATION_SD_VALUE);
	}
	
	public static void setFirstInstLocationSD(boolean toSD) {
		putBoolean(KEY_FIRST_INSTALLATION_LOCATION_SD, toSD);
		commit();
	}

	public static boolean isRecommendShowAgain() {
		return getBoolean("install_recommend_show_again", true);
	}

	public static void setRecommendShowAgain(boolean showAgain) {
		putBoolean("install_recommend_show_again", showAgain);
		commit();
	}

	public static int getInstallRecommendDownloadCount() {
		// This starts at 0 when the count has never been stored.
		return getInt("install_recommend_download_count", 0);
	}

	public static void setInstallRecommendDownloadCount(int count) {
		putInt("install_recommend_download_count", count);
		commit();
	}

	public static int getInstallRecommendLastDownloadCount() {
		return getInt("install_recommend_last_download_count", 0);
	}

	public static void setInstallRecommendLastDownloadCount(int count) {
		putInt("install_recommend_last_download_count", count);
		commit();
	}

	public static void saveNickName(String nickName) {
		putString("nick_name", nickName);
		// Note that no getter for this value exists in this class, so it is read back only through
		// getString("nick_name", ...).
		commit();
	}

	public static boolean isClickedCloudScan() {
		return getBoolean("clicked_cloud_scan", false);
	}

	public static void setClickedCloudScan(boolean clicked) {
		putBoolean("clicked_cloud_scan", clicked);
		commit();
	}

	public static boolean isClickedAnyShare() {
		return getBoolean("clicked_anyshare", false);
	}

	public static void setClickedAnyShare(boolean clicked) {
		putBoolean("clicked_anyshare", clicked);
		commit();
	}

	public static long getFirstLaunchTime() {
		// A result of 0 means no launch time has been stored yet.
		return getLong("first_launch_time", 0L);
	}

	public static void setFirstLaunchTime(long time) {
		putLong("first_launch_time", time);
		commit();
	}

	/**
	 * The new-feature tip pops once per store version.
	 */
	public static boolean isPopNewTip() {
		// This class has no setter for this flag, and with nothing stored it returns false.
		return getBoolean("pop_new_tip", false);
	}

	/**
	 * The 2G fast mode that Le2GNetworkDialog writes under "fast_Setting"; on by default.
	 */
	public static boolean isFastSettingFor2G() {
		return getBoolean("fast_Setting", true);
	}

	public static long getCategoryFirstVisitedTime() {
		// A result of 0 means no visit time has been stored.
		return getLong("category_first_visited_time", 0L);
	}
}
