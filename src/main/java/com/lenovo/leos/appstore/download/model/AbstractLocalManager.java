/*
 * Holds the app store's process-wide view of local apps in static fields. It covers installed
 * packages and their versions, update candidates, the ignore-update list and the download-manage
 * list. Other per-package maps are keyed by package name or by "packageName#versionCode". Loaders
 * push whole collections in through the setters, and other code reads them back through the
 * getters, which return the live collections rather than copies. allLocalAppMap stays null until
 * reloadAllLocalApp supplies it, and most queries treat null as "not loaded", while isUpdate falls
 * back to Tool.checkUpdate. Several map getters create an empty map on first use so they never
 * return null.
 */
package com.lenovo.leos.appstore.download.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AbstractLocalManager {
	public static final String ACTION_DOWNLOAD_MANAGER = "com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity";
	public static final String IS_FROM_NOTIFY = "is_from_notify";

	/** packageName --> app */
	private static volatile Map<String, App> allLocalAppMap = null;
	/** packageName --> installedTime */
	private static volatile Map<String, String> installedTimeMap = new HashMap<String, String>();

	/**
	 * 所有已安装的程序
	 */
	private static volatile List<Application> allInstalledAppList = new ArrayList<Application>();
	/**
	 * 已安装
	 */
	private static volatile List<Application> hasInstalled_list = new ArrayList<Application>();
	public static final String INSTALLED_APP_SORT="installed_app_sort";
	private static volatile Map<String, String> hasInstallSortNameMap = null;
	private static int hasInastallSortType = 0;

	/**
	 * 可更新
	 */
	private static volatile List<Application> canUpdate_list = new ArrayList<Application>();
	/**
	 * This map and the next are created empty by their getters when no setter has supplied one.
	 */
	private static volatile Map<String, Application> canUpdateApp = null;
	private static volatile Map<String, Application> canBestUpdateApp = null;
	private static volatile List<Application> collection_list = new ArrayList<Application>();

	private static volatile Map<String, Application> unExistAppMap = null;
	private static volatile Map<String, Integer> autoUpdateMap = new HashMap<String, Integer>();
	/**
	 * Keys are "packageName#versionCode", e.g. "pkg#12"; getLocalMD5 and removeLocalMD5ByPkgName
	 * rely on that format.
	 */
	private static volatile Map<String, String> localMD5Map = new HashMap<String, String>();
	/**
	 * Package-name index of downloadManage_list rebuilt by setDownloadManageList, so it holds one
	 * entry per package even when the list holds several versions.
	 */
	private static volatile Map<String, Application> downloadAppMap = null;
	/**
	 * 下载管理列表
	 */
	private static volatile List<Application> downloadManage_list = new ArrayList<Application>();
	private static volatile Map<String, Long> offAppMap = new HashMap<String, Long>();
	private static volatile Map<String, Long> signatureErrorAppMap = new HashMap<String, Long>();
	private static volatile Map<String, String> pinyinMap = null;
	private static volatile List<String> hintList = new ArrayList<String>();
	private static volatile List<String> hintLowcaseList = new ArrayList<String>();
	/**
	 * Package names whose updates are skipped; null until set or first touched, after which the
	 * ignore methods create it empty.
	 */
	private static volatile List<String> ignoreUpdateAppList = null;

	/**
	 * 添加应用到map里
	 * 
	 * @param context
	 * @param application
	 */
	public static void addLocalApp(Context context, Application application) {
		// The context is not used.
		addLocalApp(application);
	}

/**
	 * 添加应用到map里
	 * 
	 * @param application
	 */
	public static void addLocalApp(Application application) {
		// Does nothing until the local app map has been loaded, so apps added before then are not
		// recorded.
		if (allLocalAppMap != null) {
			App app = allLocalAppMap.get(application.getPackageName());
			// Reusing an existing entry keeps any of its fields that are not overwritten below.
			if (app == null) {
				app = new App();
				app.setPackageName(application.getPackageName());
			}
			// Long.parseLong throws NumberFormatException for a null or non-numeric version code,
			// before the map is touched.
			app.setVersionCode(Long.parseLong(application.getVersioncode()));
			app.setVersionName(application.getVersion());
			app.setAppName(application.getName());
			app.setApkPath(application.getApkFilePath());
			// An empty local MD5 leaves any previously stored MD5 in place.
			if (!TextUtils.isEmpty(application.getLmd5())) {
				app.setMd5(application.getLmd5());
			}
			allLocalAppMap.put(application.getPackageName(), app);
		}
	}

	/**
	 * 取消列入忽略更新列表的app
	 * 
	 * @param context
	 * @param application
	 */
	public static void cancelIgnoredApp(Context context, Application application) {
		// Creating the list here lets a cancel run before any ignore list has been set.
		if (ignoreUpdateAppList == null) {
			ignoreUpdateAppList = new ArrayList<String>();
		}
		if (ignoreUpdateAppList.contains(application.getPackageName())) {
			ignoreUpdateAppList.remove(application.getPackageName());
		}
	}

	/**
	 * Judges whether specified package has been installed
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean containsLocalApp(String packageName) {
		// False both when the package is absent and when local apps are not loaded yet.
		if (allLocalAppMap != null) {
			return allLocalAppMap.containsKey(packageName);
		}
		return false;
	}

	/**
	 * Builds a new list in the original order without the ignored packages; null input gives an
	 * empty list.
	 */
	private static List<Application> filterIgnoreApps(List<Application> applications) {
		List<Application> validApps = new ArrayList<Application>();
		if (applications != null) {
			for (int i = 0; i < applications.size(); i++) {
				Application app = applications.get(i);
				if (!isIgnoredApp(app)) {
					validApps.add(app);
				}
			}
		}
		return validApps;
	}
	
	/**
	 * Prunes allLocalAppMap to the given installed package names, dropping every key missing from
	 * keySet; an empty keySet clears the map outright. Keys are gathered first and removed in a
	 * second pass, because removing from the map while iterating its key set can throw
	 * ConcurrentModificationException.
	 */
	public static void filterLocalAppAsInstalled(Set<String> keySet) {
		if(allLocalAppMap!=null && allLocalAppMap.size()>0) {
			if(keySet==null || keySet.isEmpty()) {
				allLocalAppMap.clear();
			}
			
			Set<String> apps = allLocalAppMap.keySet();
			Set<String> removedPkgs = new HashSet<String>();
			for(String pkgName:apps) {
				if(!keySet.contains(pkgName)) { // not exist in installed apps
					removedPkgs.add(pkgName);
				}
			}
			for(String packageName:removedPkgs) {
				allLocalAppMap.remove(packageName);
			}
		}
	}
	
	/**
	 * @return List<Application>
	 */
	public static List<Application> getAllInstalledAppList() {
		return allInstalledAppList;
	}
	
	/**
	 * 
	 * @return package count installed
	 */
	public static int getAllLocalAppCount() {
		// 0 before the local apps are loaded.
		if (allLocalAppMap != null) {
			return allLocalAppMap.size();
		}
		return 0;
	}

	/**
	 * 
	 * @return
	 */
	public static Map<String, App> getAllLocalAppMap() {
		return allLocalAppMap;
	}
	
	public static Map<String, Integer> getAutoUpdateMap() {
		return autoUpdateMap;
	}

	/**
	 * @return
	 */
	public static Map<String, Application> getCanBestUpdateApp() {
	    if(canBestUpdateApp == null) {
	        canBestUpdateApp = new HashMap<String, Application>();
	    }
		return canBestUpdateApp;
	}

	/**
	 * @return
	 */
	public static Map<String, Application> getCanUpdateApp() {
        if(canUpdateApp == null) {
            canUpdateApp = new HashMap<String, Application>();
        }
		return canUpdateApp;
	}

	/**
	 * @return List<Application>
	 */
	public static List<Application> getCanUpdateList() {
		return canUpdate_list;
	}
	
	/**
	 * @return List<Application>
	 */
	public static List<Application> getCanUpdateListWithoutIgnoreApps() {
		// Returns a fresh filtered list on every call, so changes to it do not reach
		// canUpdate_list.
		return filterIgnoreApps(canUpdate_list);
	}

	/**
	 * @return List<Application>
	 */
	public static List<Application> getCollectionList() {
		return collection_list;
	}
	
	/**
	 * @return Map<String, Application>
	 */
	public static Map<String, Application> getDownloadAppMap() {
        if(downloadAppMap == null) {
        	downloadAppMap = new HashMap<String, Application>();
        }
		return downloadAppMap;
	}

	/**
	 * @return List<Application>
	 */
	public static List<Application> getDownloadManageList() {
		return downloadManage_list;
	}

	/** Takes the app (same package and version) off the download-manage list. */
	public static void removeFromDownloadManageList(Context context, Application app) {
		if (app == null) {
			return;
		}
		for (Iterator<Application> it = downloadManage_list.iterator(); it.hasNext();) {
			Application listed = it.next();
			// Version codes are compared with TextUtils.equals, which treats two nulls as equal;
			// iterator removal drops every matching entry, and downloadAppMap is left as it is.
			if (app.getPackageName().equals(listed.getPackageName())
					&& TextUtils.equals(app.getVersioncode(), listed.getVersioncode())) {
				it.remove();
			}
		}
	}

	/** Installed packages with their version codes (empty before the local apps are loaded). */
	public static Map<String, Long> getAllLocalAppPkgForVersion() {
		Map<String, Long> versions = new HashMap<String, Long>();
		// Reading the volatile field once keeps a concurrent reloadAllLocalApp from swapping or
		// nulling the map between the null check and the loop.
		Map<String, App> local = allLocalAppMap;
		if (local != null) {
			for (Map.Entry<String, App> entry : local.entrySet()) {
				versions.put(entry.getKey(), entry.getValue().getVersionCode());
			}
		}
		return versions;
	}

	/**
	 * @return the hasInastallSortType
	 */
	public static int getHasInastallSortType() {
		return hasInastallSortType;
	}

	/**
	 * 每个分类的应用名称
	 * @return
	 */
	public static Map<String, String> getHasInstallSortNameMap(){
		if(hasInstallSortNameMap == null) {
			hasInstallSortNameMap = new HashMap<String, String>();
		}
		return hasInstallSortNameMap;
	}
	
	/**
	 * @return List<Application>
	 */
	public static List<Application> getHasInstalledList() {
		return hasInstalled_list;
	}
	
	public static List<String> getHintList() {
		return hintList;
	}
	
	public static List<String> getHintLowcaseList() {
		return hintLowcaseList;
	}	

	/**
	 * Gets installed time map of the packages
	 * 
	 * @return
	 */
	public static Map<String, String> getInstalledTimeMap() {
		return installedTimeMap;
	}

	/**
	 * Gets version info of specified package
	 * 
	 * @param packageName
	 * @return
	 */
	public static App getLocalApp(String packageName) {
		if (allLocalAppMap != null) {
			return allLocalAppMap.get(packageName);
		}
		return null;
	}

	/**
	 * 根据包名获取本地应用的VersionCode
	 * 
	 * @param pkgName
	 * @return
	 */
	public static String getLocalAppVersionCode(String pkgName) {
		// Returns the code as decimal text, e.g. 12 becomes "12", or "" when the map is unloaded,
		// empty or lacks the package.
		if (allLocalAppMap != null && !allLocalAppMap.isEmpty()) {
			App localApp = allLocalAppMap.get(pkgName);
			if(localApp != null) {
				return localApp.getVersionCode() + "";
			}
		}
		return "";
	}

	/**
	 * 查询包名与VersionCode对应的本地MD5。
	 */
	public static String getLocalMD5(Application app) {
		// A package and version with no stored MD5 give null.
		return localMD5Map.get(app.getPackageName() + "#" + app.getVersioncode());
	}

	/**
	 * Same key as the Application overload, with the long appended as text, so "pkg" and 12 look
	 * up "pkg#12".
	 */
	public static String getLocalMD5(String packageName, long versionCode) {
		return localMD5Map.get(packageName + "#" + versionCode);
	}

	public static Map<String, Long> getOffAppMap() {
		return offAppMap;
	}

	public static Map<String, String> getPinyinMap() {
	    if(pinyinMap == null) {
	        pinyinMap = new HashMap<String, String>();
	    }
		return pinyinMap;
	}

	public static Map<String, Long> getSignatureErrorAppMap() {
		return signatureErrorAppMap;
	}
	
	public static Map<String, Application> getUnExistAppMap() {
        if(unExistAppMap == null) {
            unExistAppMap = new HashMap<String, Application>();
        }
		return unExistAppMap;
	}
	
	/**
	 * 将一个版本更新的应用放至忽略更新的列表
	 * 
	 * @param app
	 */
	public static void ignoredApp(Context context, Application app) {
		if (ignoreUpdateAppList == null) {
			ignoreUpdateAppList = new ArrayList<String>();
		}
		
		// The download cleanup sits in a try, so a failure there still lets the package be added
		// to the ignore list below.
		try {
			String pn = app.getPackageName();
			//忽略时删除下载管理列表内的该应用
			if (AbstractLocalManager.getDownloadAppMap().containsKey(pn)) {
				AbstractLocalManager.getDownloadAppMap().remove(pn);
			}
			
			String versioncode = app.getVersioncode();
			int ds = AbstractLocalManager.getDownloadManageList().size();
			// Only the first entry with the same package and version is removed, and the loop
			// breaks right after it, so the index shift from remove(i) never matters. The adapter
			// refresh and the broadcast happen only when an entry was removed.
			for (int i = 0; i < ds; i++) {
				Application downloadApp = AbstractLocalManager.getDownloadManageList().get(i);
				if (downloadApp.getPackageName().equals(pn) && downloadApp.getVersioncode().equals(versioncode)) {
					AbstractLocalManager.getDownloadManageList().remove(i);
					AppUtil.notifyDownloadManageAdapterDataSetChanged();// 更新下载管理界面
					context.sendBroadcast(new Intent(ACTION_DOWNLOAD_MANAGER));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The check keeps each package on the list once.
		if (!ignoreUpdateAppList.contains(app.getPackageName())) {
			ignoreUpdateAppList.add(app.getPackageName());
		}
	}
	
	public static boolean isDownloaded(Application a) {
		return isDownloaded(a.getPackageName(), a.getVersioncode() );
	}

	/**
	 * Any installed version of the package counts as downloaded, whatever versionCode is asked
	 * for. Otherwise the status bean under "pkg#versionCode" decides: the result is true only when
	 * its status text is one of the eight listed labels, and a missing bean gives false.
	 */
	public static boolean isDownloaded(String pkgName, String versionCode) {
		if (allLocalAppMap!=null && allLocalAppMap.containsKey(pkgName)) {
			return true;
		} else {
			String key = pkgName + "#" + versionCode;
			if (DataModel.containsAppStatusBeanKey(key)) {
				String status = String.valueOf(DataModel.getAppStatusBean(key).getStatus());
				if (status.equals("暂停") || status.equals("继续") || status.equals("省流量更新") || status.equals("安装")
						|| status.equals("打开") || status.equals("更新") || status.equals("安装中") || status.equals("准备中"))
					return true;
			}
			return false;
		}
	}
	
	/**
	 * 判断应用是否被列入了忽略更新
	 */
	public static boolean isIgnoredApp(Application app) {
		// The first call with no list creates an empty one and reports false.
		if (ignoreUpdateAppList == null) {
			ignoreUpdateAppList = new ArrayList<String>();
		} else if (ignoreUpdateAppList.contains(app.getPackageName())) {
			return true;
		}
		return false;
	}
	
	public static boolean isInstalled(Application a) {
		return isInstalled(a.getPackageName(),  a.getVersioncode() );
	}
	
	/**
	 * Scans hasInstalled_list rather than allLocalAppMap. Package names match ignoring case, but
	 * version codes must be equal strings, so "12" and "012" differ; null entries are skipped.
	 */
	public static boolean isInstalled(String pkgName, String vn) {
	    List<Application> installedList = AbstractLocalManager.getHasInstalledList();
	    if(installedList != null) {
    	    for ( Application appDto: installedList){
    	       if ( appDto != null && appDto.getPackageName().equalsIgnoreCase(pkgName) )
    	       {
    	           String versionCode  = appDto.getVersioncode();
    	           if ( versionCode.equals(vn)){
    	               return true;
    	           }
    	       }
    	    }
    	    return false;
	    }
	    
	    return false;
	}

	public static boolean isUpdate(Context context, Application a){
		return isUpdate(context, a.getPackageName(), Util.convertInteger(a.getVersioncode()));
	}

	/**
	 * Before local apps are loaded, Tool.checkUpdate decides. Once they are loaded, an absent
	 * package gives false and a present one with versionCode at or below zero gives true.
	 * Otherwise the result is true only when the installed code is lower, e.g. installed 10
	 * against 12 is true and against 10 is false. Any exception is printed and yields false.
	 */
	public static boolean isUpdate(Context context, String pkgName, int versionCode) {
	    try {
	    	if(allLocalAppMap==null){
	    		return Tool.checkUpdate(context, pkgName, versionCode); //本地应用未加载时直接从手机检查是否可更新
	    	}
	        if (allLocalAppMap.containsKey(pkgName)) {
	            if (versionCode <= 0)
	                return true;
	            App s = allLocalAppMap.get(pkgName);
	            return s.getVersionCode() < versionCode;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return false;
	}
	
	/**
	 * @param list
	 */
	public static void reloadAllLocalApp(Map<String, App> list) {
		// Replaces the map wholesale, so callers holding the old map keep editing the old
		// instance; null returns the class to its unloaded state.
		allLocalAppMap = list;
	}
	
	public static void removeLocalApp(String packageName) {
		if (allLocalAppMap != null) {
			allLocalAppMap.remove(packageName);
		}
	}
	
	/**
	 * 用包名删掉本地MD5数据。
	 * 
	 * @param packageName
	 */
	public static void removeLocalMD5ByPkgName(String packageName) {
		for (Iterator<String> it = localMD5Map.keySet().iterator(); it.hasNext();) {
			String str = it.next();
			// The prefix includes '#', so "pkg" drops "pkg#3" but not "pkgx#3".
			if (str.startsWith(packageName + "#")) {
				// Removing through the iterator lets every version of the package be dropped
				// without ConcurrentModificationException on a HashMap.
				it.remove();
			}
		}
	}
	
	// allInstalledAppList
	/**
	 * @param allInstalledAppList
	 */
	public static void setAllInstalledAppList(
			List<Application> allInstalledAppList) {
		AbstractLocalManager.allInstalledAppList = allInstalledAppList;
	}
	
	/**
	 * @param canBestUpdateApp
	 *            the canBestUpdateApp to set
	 */
	public static void setCanBestUpdateApp(
			Map<String, Application> canBestUpdateApp) {
		AbstractLocalManager.canBestUpdateApp = canBestUpdateApp;
	}

	/**
	 * @param canUpdateApp
	 *            the canUpdateApp to set
	 */
	public static void setCanUpdateApp(Map<String, Application> canUpdateApp) {
		AbstractLocalManager.canUpdateApp = canUpdateApp;
	}

	/**
	 * @param collection_list
	 *            the collection_list to set
	 */
	public static void setCollectionList(List<Application> collection_list) {
		AbstractLocalManager.collection_list = collection_list;
	}

	/**
	 * @param appMap the downloadAppMap to set
	 */
	public static void setDownloadAppMap(Map<String, Application> appMap) {
		AbstractLocalManager.downloadAppMap = appMap;
	}
	
	/**
	 * @param downloadManage_list
	 *            the downloadManage_list to set
	 */
	public static void setDownloadManageList(List<Application> downloadManage_list) {
		
		// The existing map is cleared in place, so anyone holding it from getDownloadAppMap sees
		// the rebuilt contents.
		if (downloadAppMap != null) {
			downloadAppMap.clear();
		} else {
			downloadAppMap = getDownloadAppMap();
		}
		
		// Indexed by package name, so for two versions of one package the later entry wins; a null
		// list throws at size() after the map has already been cleared.
		for (int i = 0; i < downloadManage_list.size(); i++) {
			Application app = downloadManage_list.get(i);
			downloadAppMap.put(app.getPackageName(), app);
		}
		AbstractLocalManager.downloadManage_list = downloadManage_list;
	}

	/**
	 * @param hasInastallSortType the hasInastallSortType to set
	 */
	public static void setHasInastallSortType(int hasInastallSortType) {
		AbstractLocalManager.hasInastallSortType = hasInastallSortType;
	}
	
	/**
	 * @param appNameMap
	 */
	public static void setHasInstallSortNameMap(Map<String, String> appNameMap) {
		AbstractLocalManager.hasInstallSortNameMap = appNameMap;
	}

	/**
	 * @param hasInstalled_list
	 *            the hasInstalled_list to set
	 */
	public static void setHasInstalledList(List<Application> hasInstalled_list) {
		AbstractLocalManager.hasInstalled_list = hasInstalled_list;
	}
	
	public static void setHintList(List<String> l) {
		hintList = l;
	}

	public static void setHintLowcaseList(List<String> l) {
		hintLowcaseList = l;
	}
	
	// ignoreUpdateAppList
	/**
	 * @param ignoreUpdateAppList
	 */
	public static void setIgnoreUpdateApp(List<String> ignoreUpdateAppList) {
		// Null is accepted, and the ignore methods create an empty list again on next use.
		AbstractLocalManager.ignoreUpdateAppList = ignoreUpdateAppList;
	}
	
	/**
	 * @param map
	 */
	public static void setInstallTimeMap(Map<String, String> map) {
		installedTimeMap = map;
	}
	
	/**
	 * Sets all local md5s into cache.
	 * 
	 * @param map
	 */
	public static void setLocalMD5Map(Map<String, String> map) {
		// Entries must be keyed "packageName#versionCode" for the lookups and removal above to
		// find them.
		localMD5Map = map;
	}
	
	/**
	 * @param offAppMap the local offAppMap to set
	 */
	public static void setOffAppMap(Map<String, Long> offAppMap) {
		AbstractLocalManager.offAppMap = offAppMap;
	}

	/**
	 * @param map
	 */
	public static void setPinyinMap(Map<String, String> map) {
		pinyinMap = map;
	}
	
	public static void setSignatureErrorAppMap(
			Map<String, Long> signatureErrorAppMap) {
		AbstractLocalManager.signatureErrorAppMap = signatureErrorAppMap;
	}
	
	/**
	 * @param unExistAppMap
	 *            the unExistAppMap to set
	 */
	public static void setUnExistAppMap(Map<String, Application> unExistAppMap) {
		AbstractLocalManager.unExistAppMap = unExistAppMap;
	}
	
}
