/*
 * Holds the host app's version, token, release channel, two event-count thresholds and
 * auto-dispatch flag. loadAppInfo fills them from the package info and the manifest meta-data, and
 * the setters can later override them. loadAppInfo and the string setters pass stored strings
 * through CommonUtil.encode, so the getters return encoded values.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.util.CommonUtil;
import com.lenovo.lps.reaper.sdk.util.LogUtil;

/**
 * 应用配置
 */
public final class AppConfig {

	//App versionCode
	private int versionCode;

	//App versionName
	private String versionName;
	//App token
	private String applicationToken;
	//发布渠道，默认为：All
	private String channel = "All";
	
	//level0、level1触发事件数
	private int[] eventNums = {600,600};
	//是否为自动分发数据模式
	private boolean autoDispatchData;
	
	/**
	 * 构造函数
	 */
	public AppConfig(){}
	
	/**
	 * get versionName
	 * @return
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * set versionCode
	 * @param versionCode 
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * 加载应用信息，从AndroidManifest.xml读取
	 * @param context
	 */
	public void loadAppInfo(Context context){
		// Any failure while reading package info is logged by the outer catch, and the fields keep
		// whatever was set so far. For example, versionName and the token may then stay null, and
		// channel stays the unencoded default.
		try {
			PackageManager pm = context.getPackageManager();
			String pkg = context.getPackageName();
			ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			PackageInfo pkgInfo = pm.getPackageInfo(pkg, 0);
			versionName = pkgInfo.versionName;
			versionCode = pkgInfo.versionCode;
			
			// metaData is null when the manifest declares no meta-data, so the token stays null
			// and the defaults stay in place.
			if (appInfo.metaData != null){
				applicationToken = appInfo.metaData.getString("lenovo:applicationToken");
				// Read with get() and String.valueOf so that a channel written as a number in the
				// manifest still becomes a string.
				Object channelValue = appInfo.metaData.get("lenovo:channel");
				if (channelValue != null){
					channel = String.valueOf(channelValue);
				}
				autoDispatchData = appInfo.metaData.getBoolean("lenovo:autoDispatchData");
				
				Object level0 = appInfo.metaData.get("lenovo:level0EventNum");
				Object level1 = appInfo.metaData.get("lenovo:level1EventNum");
				// Both values are parsed in one try, so a bad level0 value also skips level1. A
				// bad value such as "abc" throws NumberFormatException, which is logged, and the
				// default 600 stays.
				try {
					if (level0 != null){
						eventNums[0] = Integer.parseInt(String.valueOf(level0));
					}
					if (level1 != null){
						eventNums[1] = Integer.parseInt(String.valueOf(level1));
					}
				} catch (Exception e) {
					LogUtil.error("AppConfig", "event num error", e);
				}
			}
			if (channel == null){
				channel = "";
			} else{
				channel = CommonUtil.encode(channel);
			}
			// Null becomes "" rather than being encoded, so later string building never meets
			// null.
			versionName = versionName == null? "" : CommonUtil.encode(versionName);
			applicationToken = applicationToken == null? "" : CommonUtil.encode(applicationToken);
			if (LogUtil.isDebugEnabled()){
				LogUtil.debug("AppConfig", new StringBuilder().append(versionName).append("; ").append(versionCode).append("; ")
						.append(applicationToken).append("; ").append(channel).toString());
			}
		} catch (Exception e) {
			LogUtil.error("AppConfig", e.getMessage(), e);
		}
	}

	/**
	 * set applicationToken
	 * @param applicationToken
	 */
	public void setApplicationToken(String applicationToken) {
		// Null or blank input such as "  " is ignored, which keeps the value loaded from the
		// manifest.
		if (applicationToken != null && applicationToken.trim().length() != 0){
			this.applicationToken = CommonUtil.encode(applicationToken);
		}
	}

	/**
	 * get versionCode
	 * @return
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * set versionName
	 * @param versionName
	 */
	public void setVersionName(String versionName) {
		if (versionName != null && versionName.trim().length() != 0){
			this.versionName = CommonUtil.encode(versionName);
		}
	}

	/**
	 * get applicationToken
	 * @return
	 */
	public String getApplicationToken() {
		return applicationToken;
	}

	/**
	 * set channel
	 * @param channel
	 */
	public void setChannel(String channel) {
		if (channel != null && channel.trim().length() != 0){
			this.channel = CommonUtil.encode(channel);
		}
	}

	/**
	 * get channel
	 * @return
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * get event nums
	 * @return
	 */
	public int[] getEventNums() {
		// Returns a fresh copy so callers cannot change the stored thresholds.
		int[] ret = new int[2];
		ret[0] = eventNums[0];
		ret[1] = eventNums[1];
		return ret;
	}

	/**
	 * get auto dispatch data
	 * @return
	 */
	public boolean isAutoDispatchData() {
		return autoDispatchData;
	}
}
