/*
 * Keeps local app records in the database through CategoryDataProvidor5, creating a fresh provider
 * on each call to save ignore flags or the installed list, or to read back the installed-app map.
 * localAppMark prefers the in-memory map held by AbstractLocalManager and reads the database only
 * when that map is null. reloadAllLocalApp refreshes both the static field here and
 * AbstractLocalManager's copy from the database.
 */
package com.lenovo.leos.appstore.localmanage;

import android.content.Context;

import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.ToolKit;

import java.util.List;
import java.util.Map;

public class LocalManageDBSync {
	/**
	 * 录入数据库 本地标记忽略应用
	 * @param context
	 * @param packagenames
	 */
	public static void ignoredApp(Context context, String packagenames) {
    	new CategoryDataProvidor5().ignoreAppToDB(context, packagenames);
    }
	
	/**
	 * 录入数据库 取消忽略
	 * @param context
	 * @param packageName
	 */
	public static void cancelIgnoredApp(Context context, String packageName) {
    	new CategoryDataProvidor5().cancelIgnoreAppToDB(context, packageName);
    }

	/**
	 * 录入数据库 本地已安装应用列表
	 */
	public static void saveInstalledDBList(Context context, List<Application> applications) {
		new CategoryDataProvidor5().saveAllInstallList(context, applications);
	}

	/**
	 * Written only by reloadAllLocalApp, which then passes the same map to AbstractLocalManager.
	 */
	private static volatile Map<String, App> allLocalAppMap = null;
	/**
	 * 根据本地已安装应用，标记列表中已安装（版本不低于列表版本）的应用
	 * @param context
	 * @param applications
	 */
	public static void localAppMark(Context context, List<Application> applications) {
		Map<String, App> map = AbstractLocalManager.getAllLocalAppMap();
		// A non-null but empty in-memory map does not trigger the database read; the size check
		// below then skips all marking.
		if (map == null) {
			map = new CategoryDataProvidor5().getAllInstalledAppMapFromDB(context);
		}
		if (map != null && map.size() > 0) {
			if (applications != null && !applications.isEmpty()) {
				for (int i = 0; i < applications.size(); i++) {
					Application application = applications.get(i);
					long version = ToolKit.convertLong(application.getVersioncode());
					String packagename = application.getPackageName();
					// Only sets the flag to true and never clears it; e.g. a listed version 5 is
					// marked installed when the local code is 5 or 7, not 4.
					if (map.containsKey(packagename)) {
						long newVersion = map.get(packagename).getVersionCode();
						if (newVersion >= version) {
							applications.get(i).setAppInstalled(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 从数据库获取应用的信息
	 * @param context
	 */
	public static void reloadAllLocalApp(Context context) {
		allLocalAppMap = new CategoryDataProvidor5().getAllInstalledAppMapFromDB(context);
		AbstractLocalManager.reloadAllLocalApp(allLocalAppMap);
	}
}
