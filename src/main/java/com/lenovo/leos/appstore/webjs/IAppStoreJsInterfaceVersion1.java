/*
 * Contract of the methods a web page can call through the app's script bridge. They are grouped
 * into basic functions and download functions. Basic functions cover account tokens, sharing,
 * launching and installing apps, tracing, device and network details, notifications and cookies.
 * Download functions start, pause and continue downloads, query progress and status, and report
 * back through named script callbacks. Many results that are yes or no come back as int values.
 */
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

	/**
	 * The getLpsUst overloads differ in whether a realm id is given, whether the token is returned
	 * or passed to a named script callback, and whether an openDialog flag is added.
	 */
	String getLpsUst(int noDismissDialog);

	String getLpsUst(String realmid, int noDismissDialog);

	String getRealmId(String host);

	void getLpsUst(String realmid, int noDismissDialog, String callback);

	void getLpsUst(String realmid, int noDismissDialog, String callback,
			int openDialog);

	/**
	 * Uninstalls the named package, and type is passed on to the implementation.
	 */
	void uninstall(String pname,int type);

	/**
	 * The share overloads run from text only up to title, description, type, file name and package
	 * name.
	 */
	void share(String text);

	void share(String title, String desc);

	/**
	 * The gift view bridge overrides this overload with an empty body.
	 */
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

	void setCookie(String url, String cookie);

	String getCookie(String url);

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

	String getIpAddress(String host);

	void showLogin();

	int getScreenWidth();

	int getScreenHeight();

	void pauseDownload(String pname, String versionCode);

	/**
	 * Same as the two-argument pause, plus the name of a script function for the callback.
	 */
	void pauseDownload(String pname, String versionCode, String callback);

	void logout();

	int sendNotification(int entryId, String title, String summary, String url,
			String notifyUrl);

	/**
	 * Same as sendNotification except that it takes an action string where that method takes a
	 * url.
	 */
	int sendNotificationByAction(int entryId, String title, String summary,
			String action, String notifyUrl);

	void setReferer(String referer);

	String getReferer();

	String getPackageName();

	String getVersion();

	String getNetworkType();

	int refreshInst(String pname, String versionCode);

	String getPhoneModel();

	String getProgress(String pname, String versionCode);

	/**
	 * The gift view bridge returns an empty string here and from getCurPageName.
	 */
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
  void continueDownload(String packageName, String versionCode);

  void inst(String pname,String versionCode,String appName);

  void downloadByUrl(String downloadUrl);

  void createShortCut(String name, String uriStr,
          String iconUrl);
  
  /**
   * This form takes a content uri and a delay, and the other startDownload takes a download url
   * and an icon url.
   */
  int startDownload(String pname, String versionCode, String appName,
          String iconAddr, String contentUri, long delayed);

  /**
   * Continue variant that takes a delay, like the delayed startDownload.
   */
  void continueDownload(String pname, String versionCode, long delayed);

  void download(String packageName, String versionCode);


  int startDownload(String packageName, String versionCode,
          String downloadUrl, String name, String iconUrl);

  String filterShareableApps(String uriScheme, String packageNames);

  // 注册事件回调，（用于处理普通web的返回事件）
  void registerBackEventCallBack(String callback);
  // 注册事件回调，（用于处理普通web的其他事件）
  void registerOnEventCallBack(final String callback);

  void queryInstalledApp(String callBack);

  void registAppStatus(String packageNames, String callBack);

  void queryDownloadInfo(String callBack);

  /**
   * Starts the download and reports to the named script function.
   */
  void downloadWithCallback(String packageName, String versionCode,
          String jsCallback);

	void copyToClipboard(String text);


	String getApp5Status(String pname, String versionCode);

	void download(String pname, String versionCode, int showType, int flag);
}
