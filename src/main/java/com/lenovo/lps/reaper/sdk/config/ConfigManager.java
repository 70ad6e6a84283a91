package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;

import java.net.URI;

/**
 * 配置管理类
 */
public final class ConfigManager {

	//上下文对象
	private Context context;
	//AppConfig
	private AppConfig appConfig;
	//DeviceConfig
	private DeviceConfig deviceConfig;
	//ServerConfig
	private ServerConfig serverConfig;
	//ExtraConfig
	private ExtraConfig extraConfig;
	
	/**
	 * 私有构造
	 */
	private ConfigManager(){}
	
	/**
	 * 单例模式
	 */
	private static ConfigManager instance = new ConfigManager();
	
	/**
	 * 获取单例
	 * @return
	 */
	public static ConfigManager getInstance(){
		return instance;
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context){
		this.context = context;
		appConfig = new AppConfig();
		deviceConfig = new DeviceConfig();
		serverConfig = new ServerConfig();
		extraConfig = new ExtraConfig();

		appConfig.loadAppInfo(context);
		deviceConfig.loadDeviceInfo(context);
		serverConfig.loadServerConfig(context);
	}

	/**
	 * 设置应用Token
	 * @param applicationToken
	 */
	public void setApplicationToken(String applicationToken) {
		appConfig.setApplicationToken(applicationToken);
	}

	/**
	 * 更新deviceId
	 * @param oldDeviceId
	 * @param newDeviceId
	 */
	public void updateDeviceId(String oldDeviceId, String newDeviceId){
		deviceConfig.updateDeviceId(oldDeviceId, newDeviceId);
	}

	/**
	 * 通过传入的服务器地址对Post数据上报地址、Config地址、Message地址进行初始化。
	 * 
	 * @param baseUrl
	 * @param serverOnly
	 */
	public void initServerUrls(String baseUrl, boolean serverOnly){
		serverConfig.initUrls(baseUrl, serverOnly);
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
	public void setServerUrl(String serverUrl, long ttl){
		serverConfig.setServerUrl(serverUrl, ttl);
	}

	/**
	 * 组建设备信息
	 * @param context
	 * @return
	 */
	public DeviceInfo buildDeviceInfo(Context context){
		DeviceInfo deviceInfo = new DeviceInfo();
		if(deviceConfig != null) {
			deviceInfo.resetDeviceInfo(deviceConfig);
		} else {
			DeviceConfig dc = new DeviceConfig();
			dc.loadDeviceInfo(context);
			deviceInfo.resetDeviceInfo(dc);
		}

		if(appConfig != null) {
			deviceInfo.resetAppInfo(appConfig);
		} else {
			AppConfig ac = new AppConfig();
			ac.loadAppInfo(context);
			deviceInfo.resetAppInfo(ac);
		}

		return deviceInfo;
	}
	
	/**
	 * 设置app version code
	 * @param vc
	 */
	public void setAppVersionCode(int vc){
		appConfig.setVersionCode(vc);
	}
	
	/**
	 * 设置app channel
	 * @param channel
	 */
	public void setChannel(String channel){
		appConfig.setChannel(channel);
	}
	
	/**
	 * 设置额外的扩展信息
	 * @param key
	 * @param json
	 */
	public void setExtra(String key, String json){
		extraConfig.setExtra(key, json);
	}

	/**
	 * 获取Config URL
	 * @return
	 */
	public String getConfigUrl() {
		return serverConfig.getConfigUrl();
	}

	/**
	 * 获取Message URL
	 * @return
	 */
	public String getMessageUrl() {
		return serverConfig.getMessageUrl();
	}

	/**
	 * 获取全巡检消息Url
	 * @return
	 */
	public String getAllMessageUrl() {
		return serverConfig.getAllMessageUrl();
	}

	/**
	 * 获取DidSync URL
	 * @return
	 */
	public String getDidSyncUrl() {
		return serverConfig.getDidSyncUrl();
	}

	/**
	 * get app params url
	 * @return
	 */
	public String getAppParamsUrl() {
		return serverConfig.getAppParamsUrl();
	}

	/**
	 * 获取SdkVersion
	 * @return
	 */
	public String getSdkVersion() {
		return serverConfig.getSdkVersion();
	}

	/**
	 * get custom server
	 * @return
	 */
	public String getCustomServer() {
		return serverConfig.getCustomServer();
	}

	/**
	 * get extra content first
	 * @return
	 */
	public String getExtraFirst() {
		return extraConfig.getFirst();
	}

	/**
	 * get extra content second
	 * @return
	 */
	public String getExtraSecond() {
		return extraConfig.getSecond();
	}

	/**
	 * 判断是否已经超过生命时长
	 * @return
	 */
	public boolean isServerExpired(){
		return serverConfig.isExpired();
	}
	
	/**
	 * get context
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * setVersionName
	 * @param versionName
	 */
	public void setVersionName(String versionName) {
		appConfig.setVersionName(versionName);
	}

	/**
	 * getVersionName
	 * @return
	 */
	public String getVersionName() {
		return appConfig.getVersionName();
	}

	/**
	 * 设置手机的设备信息
	 * @param deviceId
	 */
	public void saveDeviceId(String deviceId){
		deviceConfig.saveDeviceId(deviceId);
	}
	
	/**
	 * 获取version code
	 * @return
	 */
	public int getVersionCode() {
		return appConfig.getVersionCode();
	}

	/**
	 * getApplicationToken
	 * @return
	 */
	public String getApplicationToken() {
		return appConfig.getApplicationToken();
	}

	/**
	 * 获取渠道
	 * @return
	 */
	public String getChannel() {
		return appConfig.getChannel();
	}

	/**
	 * 获取触发事件数
	 * @return
	 */
	public int[] getEventNums(){
		return appConfig.getEventNums();
	}

	/**
	 * 获取是否为自动分发数据模型
	 * @return boolean
	 */
	public boolean isAutoDispatchData(){
		return appConfig.isAutoDispatchData();
	}
	
	/**
	 * 获取分辨率（width*height）
	 * @return
	 */
	public String getResolution() {
		return deviceConfig.getResolution();
	}
	
	/**
	 * getPrimaryDeviceId
	 * @return
	 */
	public String getPrimaryDeviceId() {
		return deviceConfig.getPrimaryDeviceId();
	}

	/**
	 * 获取额外的设备标识
	 * @return
	 */
	public String getExtraId(){
		return deviceConfig.getExtraId();
	}
	
	/**
	 * getSecondaryDeviceId
	 * @return
	 */
	public String getSecondaryDeviceId(){
		return deviceConfig.getSecondaryDeviceId();
	}

	/**
	 * getOsVersion
	 * @return
	 */
	public String getOsVersion() {
		return deviceConfig.getOsVersion();
	}

	/**
	 * get language
	 * @return
	 */
	public String getLanguage() {
		return deviceConfig.getLanguage();
	}

	/**
	 * get country
	 * @return
	 */
	public String getCountry() {
		return deviceConfig.getCountry();
	}

	/**
	 * getModel
	 * @return
	 */
	public String getModel() {
		return deviceConfig.getModel();
	}

	/**
	 * getDeviceIdCore
	 * @return
	 */
	public String getDeviceIdCore() {
		return deviceConfig.getDeviceIdCore();
	}

	/**
	 * get imsi
	 * @return
	 */
	public String getImsi() {
		return deviceConfig.getImsi();
	}

	/**
	 * get has all permissions
	 * @return
	 */
	public boolean hasAllPermissions() {
		return deviceConfig.hasAllPermissions();
	}

	/**
	 * get has storage permission
	 * @return
	 */
	public boolean hasStoragePermission() {
		return deviceConfig.hasStoragePermission();
	}

	/**
	 * 获取设备厂商
	 * 
	 * @return
	 */
	public String getManufacturer() {
		return deviceConfig.getManufacturer();
	}

	public boolean isEnabled() {
		return serverConfig.isEnabled();
	}

	/**
	 * @return customDispatch
	 */
	public boolean isCustomDispatch() {
		return serverConfig.isCustomDispatch();
	}

	public URI getPostUri() {
		return serverConfig.getPostUri();
	}

	/**
	 * 获取SDK报告的URL
	 * @return
	 */
	public URI getReportUri() {
		return serverConfig.getReportUri();
	}

}
