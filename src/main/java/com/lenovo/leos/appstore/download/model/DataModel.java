/*
 * Keeps app-store runtime state in static maps shared across the process. These hold a general
 * object cache, installing-file paths keyed "packageName#versionCode" and per-version status
 * beans. They also hold observers, small strings such as ghost download state and names of apps
 * being uninstalled, an installed status code per package, and the version codes known for each
 * package. Each accessor builds its key and calls straight into one map, so writers and readers
 * must use the same "pkg#version" form. globalCacheObject, globalMap and statusMap are
 * synchronized wrappers and mInstallData is a ConcurrentHashMap, while globalAppObservableMap and
 * pkgNameSpKeyMap are plain HashMaps.
 */
package com.lenovo.leos.appstore.download.model;

import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.UpdateHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用基础数据模型
 */
public final class DataModel {
    private DataModel() {}
    
    private static final Map<String, Object> globalCacheObject = Collections.synchronizedMap(new HashMap<String, Object>());
    
    private static ConcurrentHashMap<String, String> mInstallData = new ConcurrentHashMap<String, String>();
    
    /**
     * 判断该应用是否正在安装
     * @param packageName 包名
     * @param versionCode 版本号
     * @return true：正在安装，false：不是安装中
     */
    public static boolean checkInstallingApk(String packageName, String versionCode) {
        // True while a path registered through putInstallFilePath for that package and version has
        // not been removed.
        return mInstallData.containsKey(packageName + "#" + versionCode);
    }

    public static void clear(String key) {
        // Stores null instead of removing, so the key stays in the map while get returns null for
        // it.
        globalCacheObject.put(key, null);
    }

    public static void clearAll() {
        globalCacheObject.clear();
    }

    public static void clearAppObservable() {
        globalAppObservableMap.clear();
    }

    public static void clearAppStatusBean() {
        appStatusBeanMap.clear();
    }

    public static void clearInstalledAppStatus(String packageName) {
        statusMap.remove(packageName);
    }

    /**
     * 判断是否包含该app状态
     * @param bean app状态
     * @return true：已有，false：无
     */
    public static boolean containsAppStatusBean(AppStatusBean bean) {
        return appStatusBeanMap.contains(bean);
    }

    public static boolean containsAppStatusBeanByPkg(String pn) {
        // Matches any key containing pn anywhere, so "a.b" matches "a.b#3" and also "a.bc#3".
        Set<String> ks = appStatusBeanMap.keySet();
        if(ks != null) {
            Iterator<String> i = ks.iterator();
            while(i.hasNext()) {
                String s = i.next();
                if(s.contains(pn)) {
                    return true;
                }
             }
        }
        return false;
    }

    public static boolean containsAppStatusBeanKey(String key) {
        return appStatusBeanMap.containsKey(key);
    }

    /**
     * 拷贝全部app状态列表bean
     * @return app列表
     */
    public static Map<String, AppStatusBean> copyAppStatusBeanMap() {
        // The new map holds the same bean references: later puts or removals in the live map do
        // not reach it, but changes inside a bean do.
        HashMap<String, AppStatusBean> map = new HashMap<String, AppStatusBean>();
        map.putAll(appStatusBeanMap);
        return map;
    }

    public static Object get(String key) {
        return globalCacheObject.get(key);
    }

    public static AppObservable getAppObservable(Object key){
        return globalAppObservableMap.get(key);
    }

    /**
     * 得到app状态bean
     * @param key 包名#版本号
     * @return app状态
     */
    public static AppStatusBean getAppStatusBean(String key) {
        return appStatusBeanMap.get(key);
    }

    /** The app still shows "preparing" or "installing" (准备中 / 安装中) though its installer has given up. */
    public static boolean isInstallFailed(String key) {
        AppStatusBean bean = getAppStatusBean(key);
        // Returns false when no bean exists for the key; otherwise the status is compared with
        // equals against two fixed strings.
        return bean != null && ("\u51c6\u5907\u4e2d".equals(bean.getStatus()) || "\u5b89\u88c5\u4e2d".equals(bean.getStatus()));
    }

    public static AppStatusBean getAppStatusBean(String packageName, String versionCode) {
        return getAppStatusBean(packageName + "#" + versionCode);
    }

    public static Set<String> getAppStatusBeanKeySet() {
        return appStatusBeanMap.keySet();
    }

    public static Set<String> getAppStatusBeanKeySet(String pkgName) {
        Set<String> pkgs = new HashSet<String>();
        // Collects every key containing pkgName as a substring into a new set, with the same loose
        // match as containsAppStatusBeanByPkg.
        Set<String> ks = appStatusBeanMap.keySet();
        if(ks != null) {
            Iterator<String> i = ks.iterator();
            while(i.hasNext()) {
                String s = i.next();
                if(s.contains(pkgName)) {
                    pkgs.add(s);
                }
             }
        }
        return pkgs;
    }

    /**
     * 取得app列表state
     * @return app列表
     */
    public static List<AppStatusBean> getAppStatusBeanList() {
        // A snapshot list; later map changes do not alter it.
        return new ArrayList<AppStatusBean>(appStatusBeanMap.values());
    }

    /**
     * 获取与包名对应的VersionCode集合。
     * @param packageName
     * @return
     */
	public static final Set<String> getAppVersionCodeSet(String packageName) {
		// Returns the stored set itself, or null for an unknown package, so edits to it change the
		// shared entry.
		Set<String> set = pkgNameSpKeyMap.get(packageName);
		return set;
	}
	
    public static int getGhostDownloadFileState(String packageName, String versionCode) {
        // Reads "ghostState#pkg#version" from globalMap; a missing entry or non-integer text gives
        // 491. For example, after setGhostDownloadFileState("a", "3", 200) this returns 200.
        int state = 491;
        String s = globalMap.get("ghostState" + "#" + packageName + "#" + versionCode);
        if(s != null) {
            try {
                state = Integer.parseInt(s);
            } catch (Exception e) {
                LogHelper.e("DataModel", "", e);
                state = 491;
            }
        }
        return state;
    }
    
    public static String getInstallFilePath(String packageName, String versionCode) {
        return mInstallData.get(packageName + "#" + versionCode);
    }
    
    public static int getInstalledAppStatus(String packageName) {
        Integer integer = null;
        // 0 when the package has no stored status.
        if(statusMap.containsKey(packageName)) {
            integer = statusMap.get(packageName);
        }
        return integer != null ? integer.intValue() : 0;
    }
    
    public static void put(String key, Object obj) {
        globalCacheObject.put(key, obj);
    }
    
    public static void putAppObservable(String key, AppObservable obj) {
        globalAppObservableMap.put(key, obj);
    }

    public static void putAppStatusBean(String key, AppStatusBean bean) {
        appStatusBeanMap.put(key, bean);
    }

    /**
     * 设置与包名对应的VersionCode集合。
     * @param packageName
     * @param set
     */
	public static final void putAppVersionCodeSet(String packageName, Set<String> set) {
		pkgNameSpKeyMap.put(packageName, set);
	}
	
    public static void putInstallFilePath(String packageName, String versionCode, String downloadPath) {
        mInstallData.put(packageName + "#" + versionCode, downloadPath);
    }

    public static void removeAppStatusBean(Object key) {
        appStatusBeanMap.remove(key);
    }

    public static String removeInstallFilePath(String packageName, String versionCode) {
        return mInstallData.remove(packageName + "#" + versionCode);
    }
    
    /**
     * 获取暂时存储的应用名称
     * @param pkgName 包名
     */
    public static String removeUninstallingAppName(String pkgName) {
        String key = "uninstalling" + "#" + pkgName;
        // Reads and deletes in one call, so a stored name is handed out only once.
        return globalMap.remove(key);
    }

    /**
	 * 把【包名#版本号】对应的ghostState设置为status
	 * 
	 */
    public static void setGhostDownloadFileState(String packageName, String versionCode, int status) {
        globalMap.put("ghostState" + "#" + packageName + "#" + versionCode, String.valueOf(status));
    }
    
    public static void setInstalledAppStatus(String packageName, int state) {
        statusMap.put(packageName, state);
    }
    
    /**
     * 暂时存储正在卸载的应用名称
     * @param pkgName 包名
     * @param appName 应用名称
     */
    public static void setUninstallingAppName(String pkgName, String appName) {
        String key = "uninstalling" + "#" + pkgName;
        globalMap.put(key, appName);
    }
    
    private static Object take(String key) {
        // Returns the cached value and leaves null under the key.
        Object obj = get(key);
        clear(key);
        return obj;
    }
    
    private static final Map<String, String> globalMap = Collections.synchronizedMap(new HashMap<String, String>());
    
    private static final Map<String, Integer> statusMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    
    /**
     * A plain HashMap with no locking, unlike the synchronized maps above.
     */
    private static final Map<String, AppObservable> globalAppObservableMap = new HashMap<String, AppObservable>();
    
    private static UpdateHashMap appStatusBeanMap = new UpdateHashMap();
    
    /**Pkgname与其对应的VersionCode集合。*/
	public static final Map<String, Set<String>> pkgNameSpKeyMap = new HashMap<String, Set<String>>();
}
