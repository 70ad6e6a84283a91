/*
 * Works out the SDK's server endpoints and on/off switches. loadServerConfig reads the manifest
 * meta-data, then builds every URL either from a custom server or from the server URL, TTL and
 * timestamp saved in the "ServerUrl" preferences, with a built-in default host. setServerUrl
 * replaces that saved server and persists it. initUrls derives all endpoints by appending fixed
 * paths to one base URL, and the getters fall back to the default hosts when a URL was never
 * built. isExpired compares the saved timestamp and TTL with the current clock.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.task.TaskResult;
import com.lenovo.lps.reaper.sdk.util.LogUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * 服务器端配置
 */
final class ServerConfig {

	//URL保存时生命时长（秒）
	private long ttl;
	//URL保存时时间戳
	private long timestamp;
	//上传地址
	private URI postUri;
	//分块上传地址
	private String joinUrl;
	//上报地址
	private URI reportUri;
	//配置获取地址
	private String configUrl;
	//消息获取地址
	private String messageUrl;
	//全巡检消息URL
	private String allMessageUrl;
	//DidSync消息URL
	private String didSyncUrl;
	//App Params Url
	private String appParamsUrl;
	//是否可用
	private boolean enabled = true;
	//服务端地址
	private String serverUrl;
	//sdk version
	private String sdkVersion;
	//自定义Server
	private String customServer;
	//context
	private Context context;
	//强制更新配置，由Manifest里的lenovo:forceUpdateConfig值决定
	private boolean forceUpdateConfig;
	//测试模式，由Manifest里的lenovo:isTestMode值决定
	private boolean testMode;
	//自定义分发模式，由Manifest里的lenovo:isCustomDispatch值决定
	private boolean customDispatch;

	/**
	 * 默认构造函数
	 */
	public ServerConfig() {
	}

	/**
	 * 加载Server配置（在AndroidManifest.xml里读取)
	 * 
	 * @param context
	 */
	public void loadServerConfig(Context context) {
		// Any failure, such as an unknown package, is logged; fields not yet set stay unset, so
		// the getters' defaults apply.
		try {
			this.context = context;
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			
			sdkVersion = "2.6.4";
			
			int daysOfNoTraffic = 0;
			if (appInfo.metaData != null) {
				customServer = appInfo.metaData.getString("lenovo:customReaperServer");
				forceUpdateConfig = appInfo.metaData.getBoolean("lenovo:forceUpdateConfig");
				// The flags are passed on to TaskResult and LogUtil as soon as they are read.
				TaskResult.getInstance().setForceUpdateConfig(forceUpdateConfig);
				testMode = appInfo.metaData.getBoolean("lenovo:isTestMode");
				LogUtil.setTestMode(testMode);
				customDispatch = appInfo.metaData.getBoolean("lenovo:isCustomDispatch");
				// Defaults to 0, which skips the no-traffic window below.
				daysOfNoTraffic = appInfo.metaData.getInt("lenovo:daysOfNoTraffic", 0);
			}
			
			//安装后指定天数内不可用
			if (daysOfNoTraffic > 0) {
				LogUtil.debug("SDKConfig", "packageInfo.firstInstallTime: " + pkgInfo.firstInstallTime);
				// The SDK is disabled while the app is younger than the window. With
				// daysOfNoTraffic 3, the limit is 259200000 ms, so an install 2 days old gives
				// enabled false and one 4 days old keeps it true.
				enabled = (System.currentTimeMillis() - pkgInfo.firstInstallTime) <= daysOfNoTraffic * 86400000L ? false
						: true;
			}

			// A non-empty custom server supplies every endpoint, including the message ones. The
			// saved preferences are then not read, so ttl and timestamp stay 0.
			if (null != customServer && customServer.length() > 0) {
				initUrls(customServer, true);
			} else {
				SharedPreferences settings = this.context.getSharedPreferences("ServerUrl", Context.MODE_PRIVATE);
				//生命周期单位：秒
				ttl = settings.getLong("TTL", 0L);
				serverUrl = settings.getString("Server", "http://fsr.server.example");
				timestamp = settings.getLong("TIMESTAMP", 0L);
				initUrls(serverUrl, false);
			}
		} catch (Exception e) {
			LogUtil.error("SDKConfig", e.getMessage(), e);
		}
	}

	/**
	 * 
	 * 设置服务器地址以及生存周期(包括Post、Report, Config, Message等等地址)
	 * 
	 * @param serverUrl
	 *            服务器地址
	 * @param ttl
	 *            生存周期
	 */
	public void setServerUrl(String serverUrl, long ttl) {
		this.ttl = ttl;
		this.serverUrl = serverUrl;
		// The timestamp is in milliseconds while ttl is in seconds; isExpired converts the
		// difference.
		this.timestamp = System.currentTimeMillis();
		initUrls(this.serverUrl, false);
		// commit writes synchronously. On failure only a warning is logged, and the new URLs stay
		// in use in memory.
		boolean saved = context.getSharedPreferences("ServerUrl", Context.MODE_PRIVATE).edit()
				.putString("Server", serverUrl).putLong("TTL", ttl)
				.putLong("TIMESTAMP", timestamp).commit();
		if (saved) {
			if (LogUtil.isDebugEnabled()) {
				LogUtil.info("SDKConfig", "ServerUrl Has Saved: " + serverUrl);
			}
		} else {
			LogUtil.warn("SDKConfig", "ServerUrl Save Failed.");
		}
	}

	/**
	 * 初始化上传和配置获取的服务器地址
	 * 
	 * @param baseUrl
	 */
	public void initUrls(String baseUrl, boolean serverOnly) {
		try {
			if (baseUrl.endsWith("/")) {
				baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
			}
			// A malformed base throws here, before any field is assigned, so every endpoint keeps
			// its previous value.
			URL url = new URL(baseUrl);
			postUri = URI.create(new StringBuilder(baseUrl).append("/reaper/server/post2").toString());

			joinUrl = new StringBuilder(baseUrl).append("/reaper/server/joint2").toString();
			reportUri = URI.create(new StringBuilder(baseUrl).append("/reaper/server/report2").toString());
			configUrl = new StringBuilder(baseUrl).append("/reaper/server/config2").toString();
			didSyncUrl = new StringBuilder(baseUrl).append("/reaper/server/didsync").toString();
			appParamsUrl = new StringBuilder(baseUrl).append("/reaper/server/appparams").toString();

			// Only a custom server also hosts the message endpoints; otherwise they use the fixed
			// message host.
			if (serverOnly) {
				messageUrl = new StringBuilder(baseUrl).append("/reaper/server/message2").toString();
				allMessageUrl = new StringBuilder(baseUrl).append("/reaper/server/allmessage").toString();
			} else {
				messageUrl = new StringBuilder("http://mfsr.server.example/reaper/server/message2").toString();
				allMessageUrl = new StringBuilder("http://mfsr.server.example/reaper/server/allmessage").toString();
			}
			url.getHost();
			if (url.getPort() != -1) {
				url.getPort();
			}
			if (LogUtil.isDebugEnabled()) {
				LogUtil.debug("SDKConfig", "reportWithCompressUrl: " + postUri);
				LogUtil.debug("SDKConfig", "reportJointUrl: " + joinUrl);
				LogUtil.debug("SDKConfig", "reportUrl: " + reportUri);
				LogUtil.debug("SDKConfig", "configUrl: " + configUrl);
				LogUtil.debug("SDKConfig", "didSyncUrl: " + didSyncUrl);
			}
		} catch (MalformedURLException e) {
			Log.e("SDKConfig", "initReportAndConfigurationUrl. " + e.getMessage());
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 判断是否过期
	 * 
	 * @return
	 */
	public boolean isExpired() {
		long curTime = System.currentTimeMillis();
		// Example: ttl 3600 with a timestamp 4000 s old gives 4000 > 3600, so the server is
		// expired; exactly 3600 s is not expired.
		if (((curTime - timestamp) / 1000L) > ttl) {
			return true;
		}
		return false;
	}

	public URI getPostUri() {
		// Falls back to the default host when initUrls never set this URL, and stores that
		// default.
		if (null == postUri) {
			postUri = URI.create(new StringBuilder("http://fsr.server.example/reaper/server/post2").toString());
		}
		return postUri;
	}

	public URI getReportUri() {
		if (null == reportUri) {
			reportUri = URI.create(new StringBuilder("http://fsr.server.example/reaper/server/report2").toString());
		}
		return reportUri;
	}

	public String getConfigUrl() {
		if (null == configUrl) {
			configUrl = new StringBuilder("http://fsr.server.example/reaper/server/config2").toString();
		}
		return configUrl;
	}

	public String getMessageUrl() {
		// Unlike most getters here, this default is returned without being stored in the field.
		return null == messageUrl ? new StringBuilder("http://mfsr.server.example/reaper/server/message2").toString()
				: messageUrl;
	}

	public String getAllMessageUrl() {
		return null == allMessageUrl ? new StringBuilder("http://mfsr.server.example/reaper/server/allmessage").toString()
				: allMessageUrl;
	}

	public String getDidSyncUrl() {
		if (null == didSyncUrl) {
			didSyncUrl = new StringBuilder("http://fsr.server.example/reaper/server/didsync").toString();
		}
		return didSyncUrl;
	}

	public String getAppParamsUrl() {
		if (null == appParamsUrl) {
			appParamsUrl = new StringBuilder("http://fsr.server.example/reaper/server/appparams").toString();
		}
		return appParamsUrl;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public boolean isCustomDispatch() {
		return customDispatch;
	}

	public String getCustomServer() {
		return customServer;
	}
}
