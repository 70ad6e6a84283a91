/*
 * Keeps the per-version button status beans in DataModel, keyed by "package#versionCode", in step
 * with installed versions and the download database, and turns a status into its button label.
 * refreshAllStatus re-rates every stored version of one package against the installed version,
 * refreshStatus sets the status of one key, syncDBToMap rebuilds the whole map from the download
 * records and syncDBToMapForSecond merges those records into the existing map. Beans in the
 * preparing or installing state are left as they are by both sync methods and by refreshAllStatus.
 * It also remembers the last auto-updated package and app name.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.BtnStatus;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载，打开，安装，暂停等状态处理
 */
public final class DownloadStatusTool {
	
	private static final String TAG = "DownloadStatus";
	
	/**
	 * Volatile so a value written on one thread is seen by others; written by
	 * setLastAutoUpdateInfo and set back to empty by resetLastAutoUpdateInfo.
	 */
	private static volatile String LAST_INSTALED_PKGNAME="";
	private static volatile String LAST_INSTALED_APPNAME="";
	
	public static final Integer AUTO_UPDATE_INIT_VALUE = 0;
	public static final Integer AUTO_UPDATE_FIRST_VALUE = 1;
	
	private DownloadStatusTool(){
		
	}
	
	/**
	 * Looks the package up in the best-update candidates and returns that candidate's version
	 * code, or -1 when the package has none, so refreshAllStatus marks a newer version as
	 * best-update only when it matches this value.
	 */
	static int getBestVersion(String pkgName){
		Application canAutoUpdateApp = AbstractLocalManager.getCanBestUpdateApp().get(pkgName);
		return canAutoUpdateApp != null ? ToolKit.convertInteger(canAutoUpdateApp.getVersioncode()) : -1;
	}
	
	public static String getLastAutoUpdateAppName(){
		return LAST_INSTALED_APPNAME;
	}
	
	public static String getLastAutoUpdatePkgName(){
		return LAST_INSTALED_PKGNAME;
		
	}
	
	/**
	 * Unknown states fall back to "下载". 192 shows "继续" only when control and handpause are both 1;
	 * 193 shows "等待" when handpause is 0.
	 */
	public static String getStateText(int state, int handpause, int control) {
		String text = "下载";
		switch (state) {
		case BtnStatus.STATE_DOWNLOAD_ERROR_SDCARD:
		case BtnStatus.STATE_DOWNLOAD_ERROR:
		case BtnStatus.STATE_NONE:
			text = "下载";
			break;
		case BtnStatus.STATE_DOWNLOAD_WIFI_WAIT:
		case BtnStatus.STATE_READY:
		case BtnStatus.STATE_PENDING:
			text = "等待";
			break;
		case BtnStatus.STATE_DOWNLOADING:
			text = "暂停";
			// A download the user paused by hand can still report the downloading state, so the
			// label offers to continue rather than to pause.
			if(control == 1 && handpause == DownloadHelpers.HANDPAUSE_STATUS_MANUAL){
				text = "继续";
			}
			break;
		case BtnStatus.STATE_PAUSE:
			text = "继续";
			// A pause caused by a switch rather than by the user is shown as waiting, since the
			// download resumes by itself.
			if(handpause == DownloadHelpers.HANDPAUSE_STATUS_SWITCH){
				text = "等待";
			}
			break;
		case BtnStatus.STATE_COMPLETE:
			text = "安装";
			break;
		case BtnStatus.STATE_LOCAL:
			text = "打开";
			break;
		case BtnStatus.STATE_UPDATE:
			text = "更新";
			break;
		case BtnStatus.STATE_INSTALLING:
			text = "安装中";
			break;
		case BtnStatus.STATE_PREPAREING:
			text = "准备中";
			break;
		case BtnStatus.STATE_BESTUPDATE:
			text = "省流量更新";
			break;
		default:
			break;
		}
		return text;
	}
	
	/**
	 * The map is keyed by package name; syncDBToMap adds packages whose download record has the
	 * auto-update wifi status.
	 */
	public static boolean isAutoUpdate(String key){
	      return AbstractLocalManager.getAutoUpdateMap().containsKey(key);
	}
	
	/**
	 * Example: installed versionCode 20 with keys "pkg#18", "pkg#20" and "pkg#25": 18 becomes
	 * local with progress 0, 25 becomes update (or best-update when getBestVersion returns 25)
	 * with progress 0, and 20 is written back unchanged. A null app does nothing.
	 */
	public static void refreshAllStatus(Application app){
		if(app != null){
			Integer curVersionCode = Util.convertInteger(app.getVersioncode());
			Set<String> versions = DataModel.getAppVersionCodeSet(app.getPackageName());
			if(versions != null){
				for(String spKey : versions){
					String[] infoArr = spKey.split("#");
					// Keys without a version part after '#' are skipped.
					if(infoArr.length > 1){
						int version = Util.convertInteger(infoArr[1]);
						AppStatusBean bean = DataModel.getAppStatusBean(spKey);
						if(bean != null){
							// Preparing and installing states belong to an install in progress and
							// must not be overwritten here.
							if((BtnStatus.STATE_PREPAREING == bean.getIntStatus() ||
									BtnStatus.STATE_INSTALLING == bean.getIntStatus())){
								LogHelper.i(TAG, "ignore refreshStatus: spKey=" + spKey + "  bean.getStatus()=" + bean.getStatus());
								continue;
							}
							if(version < curVersionCode){
								bean.setStatus(BtnStatus.STATE_LOCAL);
								bean.setProgress(0);
							}else if(version > curVersionCode){
								// A finished download of the newer version keeps its complete
								// state so the install button stays.
								if(bean.getIntStatus() == BtnStatus.STATE_COMPLETE){
									continue;
								}
								if(getBestVersion(app.getPackageName()) == version){
									bean.setStatus(BtnStatus.STATE_BESTUPDATE);
									bean.setSmart(1);
								}else{
									bean.setStatus(BtnStatus.STATE_UPDATE);
								}
								bean.setProgress(0);
							}
							DataModel.putAppStatusBean(spKey, bean);
						} else {
							// A key in the version set that has no bean is dropped from the store.
							DataModel.removeAppStatusBean(spKey);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The key uses the app's own versionCode. A request for the local state overrides even
	 * preparing or installing; any other request is ignored (and only logged) while the bean is in
	 * one of those two states.
	 */
	public static void refreshStatus(Application app, int status){
		String spKey = app.getPackageName()+"#"+app.getVersioncode();
		AppStatusBean bean = DataModel.getAppStatusBean(spKey);
		if(bean == null){
			DataModel.removeAppStatusBean(spKey);
		}else if(status == BtnStatus.STATE_LOCAL || !(BtnStatus.STATE_PREPAREING == bean.getIntStatus() ||
						BtnStatus.STATE_INSTALLING == bean.getIntStatus())){
			// A completed download is never changed by this method.
			if(bean.getIntStatus() == BtnStatus.STATE_COMPLETE){
				return;
			}
			// While the package is in the download map the status is kept, but the bean is still
			// written back.
			if(!AbstractLocalManager.getDownloadAppMap().containsKey(app.getPackageName())){
				if(BtnStatus.STATE_UPDATE == status){
					// An update request becomes best-update when the app is marked smart (isSmart
					// 1).
					if(app.getIsSmart() == 1){
						bean.setStatus(BtnStatus.STATE_BESTUPDATE);
					}else{
						bean.setStatus(BtnStatus.STATE_UPDATE);
					}
				}else{
					bean.setStatus(status);
				}
			}
			DataModel.putAppStatusBean(spKey, bean);
		}else{
			LogHelper.i(TAG, "ignore refreshStatus: spKey=" + spKey + "  bean.getStatus()=" + bean.getStatus());
		}
	}
	
	public static void resetLastAutoUpdateInfo(){
		LAST_INSTALED_PKGNAME = "";
		LAST_INSTALED_APPNAME = "";
	}
	
	/**
	 * If the label lookup throws, the app name is cleared while the package name is still
	 * replaced.
	 */
	public static void setLastAutoUpdateInfo(String pkgName, String appName, Context context){
		// The package name is stored first, so it changes even when the label lookup fails.
		LAST_INSTALED_PKGNAME = pkgName;
		if(TextUtils.isEmpty(appName)){
			try {
				PackageManager pm = context.getPackageManager();
				// With no PackageManager the given appName, empty or null, is stored as it is.
				if (pm != null) {
					ApplicationInfo info = pm.getPackageInfo(pkgName, 0).applicationInfo;
					appName = info.loadLabel(pm).toString();
				}
				LAST_INSTALED_APPNAME = appName;
			} catch (PackageManager.NameNotFoundException e) {
				LAST_INSTALED_APPNAME = "";
			}
		} else {
			LAST_INSTALED_APPNAME = appName;
		}
	}
	
	/**
	 * The old map is copied and then cleared, so entries for packages with no download record
	 * disappear; preparing or installing beans from the copy are carried over, all others are
	 * rebuilt from their record. With an empty record list the map simply stays cleared and
	 * nothing is logged.
	 */
	public static void syncDBToMap(Context context) {
		Map<String, AppStatusBean> oldMap = DataModel.copyAppStatusBeanMap();
		DataModel.clearAppStatusBean();
		List<DownloadInfo> list = DownloadHelpers.getAllDownloadInfo(context, false);
		if(!list.isEmpty()){
			for(DownloadInfo info : list){
				if(info.getWifistatus() == DownloadHelpers.WIFI_STATUS_AUTO_UPDATE){
					Map<String, Integer> autoUpdateMap = AbstractLocalManager.getAutoUpdateMap();
					// put replaces any value already held for the package, resetting it to
					// AUTO_UPDATE_INIT_VALUE.
					autoUpdateMap.put(info.getPackageName(), AUTO_UPDATE_INIT_VALUE);
				}
				String spKey = info.getPackageName()+"#"+info.getVersionCode();
				AppStatusBean bean = null;
				if(oldMap != null){
					bean = oldMap.get(spKey);
				}
				if(bean != null && (BtnStatus.STATE_PREPAREING == bean.getIntStatus() ||
						BtnStatus.STATE_INSTALLING == bean.getIntStatus())){
					DataModel.putAppStatusBean(spKey, bean);
				}else{
					bean = new AppStatusBean();
					bean.setStatus(info.getDownloadStatus());
					bean.setWifiStatus(info.getWifistatus());
					bean.setProgress(info.getProgress());
					bean.setCurrentBytes(info.getCurrentBytes());
					bean.setTotalBytes(info.getTotalBytes());
					bean.setSmart(info.getSmart()); 
					bean.setHandpause(info.getHandpause());
					DataModel.putAppStatusBean(spKey, bean);
				}
			}
			LogHelper.d("LocalManagerSpeed", "syncDBToMap end @ " + System.currentTimeMillis() + ",getAutoUpdateMap:"+AbstractLocalManager.getAutoUpdateMap().size());
		}
	}
	
	/**
	 * Unlike syncDBToMap this does not clear the map or touch the auto-update map: beans are
	 * updated in place, created when missing, and entries without a record stay.
	 */
	public static void syncDBToMapForSecond(Context context) {
		List<DownloadInfo> list = DownloadHelpers.getAllDownloadInfo(context, false);
		if(!list.isEmpty()){
			for(DownloadInfo info : list){
				String spKey = info.getPackageName()+"#"+info.getVersionCode();
				AppStatusBean bean = DataModel.getAppStatusBean(spKey);
				if(bean != null && (BtnStatus.STATE_PREPAREING == bean.getIntStatus() ||
						BtnStatus.STATE_INSTALLING == bean.getIntStatus())){
					// 准备中或安装中的状态保持不变
				}else{
					if(bean == null){
						bean = new AppStatusBean();
					}
					bean.setStatus(info.getDownloadStatus());
					bean.setWifiStatus(info.getWifistatus());
					bean.setProgress(info.getProgress());
					bean.setCurrentBytes(info.getCurrentBytes());
					bean.setTotalBytes(info.getTotalBytes());
					bean.setSmart(info.getSmart()); 
					bean.setHandpause(info.getHandpause());
					DataModel.putAppStatusBean(spKey, bean);
				}
			}
			LogHelper.d("LocalManagerSpeed", "syncDBToMapForSecond end @ " + System.currentTimeMillis());
		}
	}
}
