package com.lenovo.leos.appstore.webjs;

/**
 * 以下接口会暴露给Webkit 内核，不要摄入恶意代码和名称
 */
public interface IAppStoreJsInterfaceVersion1 {
	/**********************************************
	 * 
	 * 基础功能。
	 * 
	 *********************************************/
	String getRealmId();

	String getLpsUst(int paramInt);

	String getLpsUst(String paramString, int paramInt);

	String getRealmId(String paramString);

	void getLpsUst(String paramString1, int paramInt, String paramString2);

	void getLpsUst(String paramString1, int paramInt1, String paramString2,
			int paramInt2);

	void uninstall(String pname,int type);

	void share(String text);

	void share(String title, String desc);

	void share(String title, String desc, String imgUrl);

	void share(String title, String desc, String type, String fileName,
			String pname);

	void showToast(String text);

	void inst(String pname,String path);

	void run(String pname, String args);

	void run(String pname);
	
	void tracePause(String pageName);
	
	void traceResume(String pageName, String referer);
	
	void traceEvent(String eventTag, String eventLabel, String appinfo);
	
	void traceUserAction(String eventTag, String eventLabel, String appinfo);
	
	void runApp(String packageName);
	
	int startActivity(String title,String package_name);
	
	int startActivityByUri(String appName,String uri);
	
	void oneKeyLogin(String callback);

	void setCookie(String paramString1, String paramString2);

	String getCookie(String paramString);

	String getDefaultFont();

	String getMac();

	String getIMSI();

	String getDeviceId();

	int getOrientation();

	int getDpi();

	String getApp5IMEI();

	String getChannelId();

	String getUserName();

	String getClientId();

	int isLoadImage();

	int getBrightness();

	int getImageMode();

	String getDeviceInfo();

	String getIpAddress(String paramString);

	void showLogin();

	int getScreenWidth();

	int getScreenHeight();

	void pauseDownload(String pname, String versionCode);

	void pauseDownload(String pname, String versionCode, String callback);

	void logout();

	int sendNotification(int entryId, String title, String summary, String url,
			String notifyUrl);

	int sendNotificationByAction(int entryId, String title, String summary,
			String action, String notifyUrl);

	void setReferer(String paramString);

	String getReferer();

	String getPackageName();

	String getVersion();

	String getNetworkType();

	int refreshInst(String pname, String versionCode);

	String getPhoneModel();

	String getProgress(String pname, String versionCode);

	String getCurReferer();

	String getCurPageName();

    String getSimOperator();

    String getNetworkOperator();
    
    String getLine1Number();
    
  int is2GNetwork();
  
  int getVersionCode();

  int getSimStatus();

  

/**********************************************
* 
* 下载功能。
* 
*********************************************/
  void continueDownload(String paramString1, String paramString2);

  void inst(String pname,String versionCode,String appName);

  void downloadByUrl(String paramString1);

  void createShortCut(String paramString1, String paramString2,
          String paramString3);
  
  int startDownload(String pname, String versionCode, String appName,
          String iconAddr, String contentUri, long paramLong);

  void continueDownload(String pname, String versionCode, long paramLong);

  void download(String paramString1, String paramString2);


  int startDownload(String paramString1, String paramString2,
          String paramString3, String paramString4, String paramString5);

  String filterShareableApps(String uriScheme, String Pnames);

  // 注册事件回调，（用于处理普通web的返回事件）
  void registerBackEventCallBack(String paramString);
  // 注册事件回调，（用于处理普通web的其他事件）
  void registerOnEventCallBack(final String paramString);

  void queryInstalledApp(String paramString);

  void registAppStatus(String Pnames, String paramString);

  void queryDownloadInfo(String paramString);

  void downloadWithCallback(String Pnames, String versionCode,
          String paramString);

	void copyToClipboard(String text);


	String getApp5Status(String pname, String versionCode);

	void download(String pname, String versionCode, int showType, int flag);
}
