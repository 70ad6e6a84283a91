/*
 * Builds and keeps the in-memory app lists held by AbstractLocalManager (installed apps, apps that
 * can be updated, smart-update apps, local MD5 values, ignored apps, pinyin names) and syncs them
 * with the server and the local database. refresh first queues postInitData on the business
 * handler, which reads the MD5 map, the installed packages and the ignore list once. It then
 * schedules refreshCanUpdateData, which asks the server for upgrades, merges them through
 * addUpdateApp and then starts the auto update. Progress is signalled by the broadcasts
 * "LocalAppInitComplete", "LocalManageUpdateInitComplete" and "LocalManageInitComplete". The
 * cloud-scan methods build hash and certificate-digest requests and post notifications; the
 * pirate-scan result is kept in DataModel so that refreshCloudScanNotifyAfterAppRemoved can trim
 * it later.
 */
package com.lenovo.leos.appstore.localmanage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.ams.AppListReportRequest;
import com.lenovo.leos.ams.CloudScanDangerAppRequest;
import com.lenovo.leos.ams.CloudScanPirateAppRequest;
import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.data.MonitApp;
import com.lenovo.leos.appstore.datacenter.db.entity.AppAction;
import com.lenovo.leos.appstore.datacenter.db.entity.AppProperty;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerRequest;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResult;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResultCollection;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.QueryUpgradeAppListDataResult;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.services.AppLaunchMonitorService;
import com.lenovo.leos.appstore.update.UpdateUtil;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.PinyinHelper;
import com.lenovo.leos.appstore.utils.SHA1Util;
import com.lenovo.leos.appstore.utils.SignatureUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.net.HttpReturn;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("ALL")
public final class LocalManageDataLoad {
    private static final String TAG = "LocalManageDataLoad";
    /**
     * Page size for the favourites request in getCollectionData, also exposed by getPagecount.
     */
    private static final int pageCount = 100;
    /**
     * Guards the one-time local load: postInitData sets it to true before doing the work, and
     * refreshLocalAllApp sets it again when it finishes.
     */
    static boolean isLoadLocalDate;
    /**
     * False only while refreshCanUpdateData is inside its server query; the finally block sets it
     * back to true on every exit from that block.
     */
    private static boolean isUpdateFinishFlag = true;
    public static long start = 0L;
    /**
     * Soft-reference cache for getPm, so the PackageManager can be reclaimed under memory pressure
     * and fetched again later.
     */
    private static SoftReference<PackageManager> pmRefer;

    /**
     * 刷新本地数据
     */
    public static void refresh(final Context context, final String cpn,final boolean flag) {
    	// Both runnables go to the same business handler. The init one is queued with no delay, so
    	// it runs before the delayed refresh, which reads the installed list that the init builds.
    	LocalManageDataLoad.postInitData(context);
        // Delay choice: 100 ms by default; 60,000 ms on a 2G network while the store is running;
        // 1,000 ms when cpn equals "Init" in any letter case.
        long delay = 100;
        if (Tool.is2GNetWork()
                && LeApp.isLeStoreRunning()) {
            delay = 1 * 60 * 1000L;
        } else {
        	if ("Init".equalsIgnoreCase(cpn)) {
        		//设置延时1秒, 先刷新本地, 然后刷新升级
        		delay = 1000;
        	}
        }
		LeApp.getBusiness0Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
				// mFlag is always 0 on this path.
				refreshCanUpdateData(context, 0, cpn, flag);
            }
		}, delay);
    }

    /**
     * Merges apps into the shared can-update list. Entries in smartsList are removed first,
     * matched with equals. Then each app in objects is appended unless its package name is already
     * among the entries that were present before appending began.
     */
    static void addCanUpdateData(List<Application> objects, List<Application> smartsList ) {
		List<Application> dataList = AbstractLocalManager.getCanUpdateList();
		if (smartsList != null) {
			for (Application app: smartsList) {
				dataList.remove(app);
			}
		}

        if (objects != null && objects.size() > 0) {
            // The size is taken after the smart entries are removed and before any append. So the
            // inner loop checks only the old entries, and only appends trigger
            // postRefreshUpdateNum. Example: 3 entries, 2 new packages, size becomes 5, 5 != 3, so
            // the count refresh is posted.
            int itemCount = dataList.size();
            for (Application tmpApp : objects) {
                String pkgName = tmpApp.getPackageName();
                boolean found = false;
                for (int i = 0; i < itemCount; i++) {
                    if (dataList.get(i).getPackageName().equals(pkgName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
					dataList.add(tmpApp);
                }
            }
            if (itemCount != dataList.size()) {
            	LocalManageTools.postRefreshUpdateNum();
            }
        }
    }
    
    /**
	 * 查询可以升级的Application数据，并触发自动更新
	 */
	public static void refreshCanUpdateData(Context context, long mFlag, final String cpn, final boolean flag) {
		// Sends the installed list to the server's upgrade query, stores any launch-monitor flags
		// it returns, merges the upgradeable apps and finally schedules UpdateUtil.runAutoUpdate.
		// Each early return broadcasts "LocalManageInitComplete", and none of them reaches the
		// auto update.
		Intent intent;
		List<Application> allLocalApplicationList = AbstractLocalManager.getAllInstalledAppList();
		// No installed list yet (for example before refreshLocalAllApp has run) or no context:
		// report completion without the timeout extra.
		if (allLocalApplicationList == null || context == null) {
			LogHelper.e("LocalManageDataLoad", "no application installed on this device.");
			intent = new Intent("LocalManageInitComplete");
			LeApp.getContext().sendBroadcast(intent);
			return;
		}
		// 如果没有网络，发送初始化完成广播
		if (!Tool.isNetworkAvailable(context)) {
			// With no network the broadcast carries isUpdateTimeOut=true, the same as a failed
			// query.
			intent = new Intent("LocalManageInitComplete");
			intent.putExtra("isUpdateTimeOut", true);
			LeApp.getContext().sendBroadcast(intent);
			return;
		}

        // Cleared before the query and restored in the finally block, so the returns inside the
        // try still leave the flag true.
        setUpdateFinishFlag(false);
        QueryUpgradeAppListDataResult upRes;
        List<Application> looklist = null;
        try {
            LogHelper.d(TAG, "To QueryUpgrade...");
            String url = "magicplus://ptn/other.do?param=queryupgrade&cpn=" + cpn;
            AppDataProvidor upgradeAppListDataLoad = new AppDataProvidor();
            upRes = upgradeAppListDataLoad.getUpgradeAppListFromHttp(context, allLocalApplicationList, mFlag, url);
            // Code -1 is handled like a timeout. Codes other than -1 and 200 skip the action
            // handling but still go on to read the update list.
            if (upRes.getCode() == -1) {
                LogHelper.e(TAG, "QueryUpgrade return...code:" + upRes.getCode());
                intent = new Intent("LocalManageInitComplete");
                intent.putExtra("isUpdateTimeOut", true);
                LeApp.getContext().sendBroadcast(intent);
                return;
            }else if (upRes.getCode() == 200) {
                List<AppAction> actionAppList = upRes.getAppActionList();
                if(actionAppList != null){
                    CategoryDataProvidor5 provider5 = new CategoryDataProvidor5();
                    List<MonitApp> monitApps = provider5.queryNeedMonitLaunchAppsInDB(context);
                    //应用没有监听标记的，做下处理！
                    List<AppAction> newActionAppList = new ArrayList<AppAction>();
                    // For every monitored app in the local database that the server's action list
                    // does not mention (package compared ignoring case), a synthetic action is
                    // added. It carries the locally recorded version code and has clearFlags(0XFF)
                    // applied. Entries that are null or have an empty package name are skipped.
                    for (MonitApp monitApp : monitApps) {
                        if(monitApp!=null && !TextUtils.isEmpty(monitApp.getPackageName())){
                            //查找是否在云端返回的数据中查找到
                            boolean isfinded = false;
                            for (AppAction appAction : actionAppList) {
                                if(monitApp.getPackageName().equalsIgnoreCase(appAction.getPackageName())){
                                    isfinded = true;
                                    break;
                                }
                            }
                            //添加到新的未找到的应用中
                            if(!isfinded){
                                AppAction newAction = new AppAction();
                                newAction.setPackageName(monitApp.getPackageName());
                                //本地监测的版本号！
                                newAction.setVersionCode(monitApp.getVersionCode());
                                newAction.clearFlags(0XFF);
                                newActionAppList.add(newAction);
                            }
                        }
                    }
                    actionAppList.addAll(newActionAppList);
                    // Only when addAppFlagsToDB returns a non-null list is the launch monitor
                    // service told to refresh, with that list converted to MonitApp objects.
                    List<AppAction> addAppActions = provider5.addAppFlagsToDB(context, actionAppList);
                    if(addAppActions != null){
                        Intent startIntent = new Intent(context, AppLaunchMonitorService.class);
                        startIntent.setAction("action_magicplus_refresh_monit_lanuch_apps");
                        // Wrapped in an ArrayList, which is Serializable, so it can travel as an
                        // intent extra.
                        startIntent.putExtra("key_monit_lanuch_apps", new ArrayList<MonitApp>(MonitApp.converToMonitAppList(addAppActions)));
                        context.startService(startIntent);
                    }
                }
            }
            // Read whatever the response code was, except -1. A null list ends the refresh without
            // the timeout extra and without the auto update.
            looklist = upRes.getUpdateAppList();
            if (looklist == null) {
                LogHelper.e(TAG, "QueryUpgrade return null, retCode:" + upRes.getCode());
                intent = new Intent("LocalManageInitComplete");
                LeApp.getContext().sendBroadcast(intent);
                return;
            }
            LogHelper.d(TAG, "QueryUpgrade return...size:" + looklist.size());
            
			addUpdateApp(context, looklist);
			
			/**
			 * 服务器返回的,需过滤掉的数据
			 */
			AbstractLocalManager.setUnExistAppMap(getUnExistList(upRes));
        } finally {
            setUpdateFinishFlag(true);
        }
        // addUpdateApp merges the list on LeHandler: the auto update counts it after that merge.
        final Context ctx = context;
        // The runnable hops back to the business handler, so runAutoUpdate runs there. The order
        // comes from waiting behind the LeHandler queue.
        LeHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LeApp.getBusiness0Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        UpdateUtil.runAutoUpdate(ctx, cpn, flag);
                    }
                });
            }
        });
	}
	
    /**
     * 获取收藏数据
     */
    public static List<Application> getCollectionData(Context contexts){
		// Only the first page of favourites is fetched, at most pageCount (100) entries. Later
		// pages are never requested.
		AppDataProvidor providor = new AppDataProvidor();
		List<Application> list = providor.getFavoritesAppListFromHttp(contexts,
				1, pageCount).getDataList();
		return list;
    }

    /**
     * 获取下载管理数据
     */
    /** Marks the apps of the download-manage list whose version (or a newer one) is installed. */
    public static void recountAppInDownloadListInstalled(Map<String, Long> installedVersions) {
        for (Application app : AbstractLocalManager.getDownloadManageList()) {
            Long installed = installedVersions.get(app.getPackageName());
            // An app is marked installed only when the installed version is equal or newer.
            // Example: installed 12 and list entry "10" gives 12 >= 10, so it is marked. A package
            // that is not installed leaves the flag as it was, and the flag is never cleared here.
            if (installed != null && installed >= ToolKit.convertLong(app.getVersioncode())) {
                app.setAppInstalled(true);
            }
        }
    }

    public static List<Application> getDownloadManageData(Context contexts){
        AppDataProvidor appDataProvidor= new AppDataProvidor();
        List<Application> list= appDataProvidor.getDownloadAppListResult(contexts);
		return list;
    }

	/**
	 * 将服务端返回的可升级应用合并到可更新列表
	 * 
	 * @param context
	 * @param appList
	 */
	private static void addUpdateApp(Context context, List<Application> appList) {
		// updataListMap becomes the new can-update map, replacing the old one through
		// setCanUpdateApp. updateList collects server apps that are new to the can-update list.
		// smartsList collects existing entries whose smart-update state changed.
		boolean isfound;
		List<Application> updateList = new ArrayList<Application>();
        // 收集智能升级状态发生变化的应用
        List<Application> smartsList = new ArrayList<Application>();
        Map<String, Application> updataListMap = new HashMap<String, Application>();
        Map<String, Application> smartMap = AbstractLocalManager.getCanBestUpdateApp();

		int len = appList.size();
        for (int i = 0; i < len; i++) {
            Application lookapp = appList.get(i);
            // 处理智能升级应用md5信息的问题
			if (lookapp.getIsSmart() == 1) {
                App locApp = AbstractLocalManager.getLocalApp(lookapp.getPackageName());
                if(locApp!=null){
                    lookapp.setLmd5(locApp.getMd5());
                    /** 智能升级 **/
                    lookapp.setApkFilePath(locApp.getApkPath());
                }
				if (TextUtils.isEmpty(lookapp.getLmd5())) {
					lookapp.setIsSmart(0);
				} else {
					smartMap.put(lookapp.getPackageName(), lookapp);
				}
            }

            isfound = false;
			// An app already in the can-update list gets the server's version in place. If its
			// smart flag differs from the server's, the old entry is queued for removal, and
			// isfound is reset so the server entry is checked again against the installed list
			// below.
			for (Application app : AbstractLocalManager.getCanUpdateList()) {
                if (app.getPackageName().equals(lookapp.getPackageName())) {
                    isfound = true;
                    app.setVersion(lookapp.getVersion());
                    app.setVersioncode(lookapp.getVersioncode());
                    updataListMap.put(app.getPackageName(), app);

                    // 智能升级状态变化的应用需要重新处理
                    if(lookapp.getIsSmart() != app.getIsSmart()) {
                        smartsList.add(app);
                        isfound = false;
                    }
                    break;
				}
			}
            // 当可更新列表中不存在服务端返回的带更新的应用,且存在于本地安装列表中时,判定是否需要更新
            if (!isfound) {
                // A server entry counts as an update only if the package is installed and its
                // version code string differs from the installed one ("100" vs "100" is skipped).
                // Entries for packages that are not installed are dropped.
                for (Application app : AbstractLocalManager.getAllInstalledAppList()) {
                    if (app.getPackageName().equals(lookapp.getPackageName())) {
                        if(!app.getVersioncode().equals(lookapp.getVersioncode())){
                                lookapp.setOldVersion(app.getVersion());
								lookapp.setOldVersionCode(app.getVersioncode());
                                updateList.add(lookapp);
                                updataListMap.put(lookapp.getPackageName(), lookapp);

							// The installed entry's download status is refreshed, and the server
							// entry is refreshed with state 2, before the merge is posted.
							DownloadStatusTool.refreshAllStatus(app);
							DownloadStatusTool.refreshStatus(lookapp, 2);
						}
                        break;
					}
				}
			}
		}

		AbstractLocalManager.setCanUpdateApp(updataListMap);
        DownloadStatusTool.syncDBToMapForSecond(LeApp.getContext());

        // The shared list is changed on LeHandler, and the completion broadcast is sent only after
        // that merge has run there.
        if (updateList.size() >0 || smartsList.size() > 0) {
            LeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    addCanUpdateData(updateList, smartsList);
                    Intent intent = new Intent("LocalManageUpdateInitComplete");
                    LeApp.getContext().sendBroadcast(intent);
                }
            });
        } else {
            // With nothing new and no existing entry matched, the shared can-update list is
            // emptied. If some entries matched they are kept with their updated versions. The
            // broadcast is sent in both cases.
            if (updataListMap.isEmpty()) {
                AbstractLocalManager.getCanUpdateList().clear();
            }
			Intent intent = new Intent(
					"LocalManageUpdateInitComplete");
			LeApp.getContext().sendBroadcast(intent);
        }
	}

	/**
	 * Replaces the in-memory MD5 map with the database contents. It runs before refreshLocalAllApp
	 * reads getLocalMD5, and again after background hashing finishes.
	 */
	public static void loadLmd5(Context context) {
		Map<String, String> allLmd5FromDB = new CategoryDataProvidor5()
				.getAllLmd5FromDB(context);
		AbstractLocalManager.setLocalMD5Map(allLmd5FromDB);
	}
	
    /**
     * Replaces the in-memory ignore-update list with the package names stored in the database.
     */
    public static void loadIgnoreApp(Context context){
    	List<String> locApp = new CategoryDataProvidor5().getIgnoreAppMapFromDB(context);
    	AbstractLocalManager.setIgnoreUpdateApp(locApp);
    }

	public static boolean isLoadLocalDate() {
		return isLoadLocalDate;
	}

	/**
	 * @param isLoadLocalDate
	 */
	public static void setLoadLocalDate(boolean isLoadLocalDate) {
		LocalManageDataLoad.isLoadLocalDate = isLoadLocalDate;
	}

	public static boolean isUpdateFinishFlag() {
		return isUpdateFinishFlag;
	}

	public static void setUpdateFinishFlag(boolean isUpdateFinishFlag) {
		LocalManageDataLoad.isUpdateFinishFlag = isUpdateFinishFlag;
	}
	
	public static void postInitData(final Context context) {
		LogHelper.d(TAG, "in postInitData()");
        // The flag is set before the work starts, so a second postInitData queued behind this one
        // does nothing. Order matters: the MD5 map must be loaded before refreshLocalAllApp looks
        // up each app's MD5.
        LeApp.getBusiness0Handler().post(new Runnable() {
            @Override
            public void run() {
                if(!isLoadLocalDate()){
                    setLoadLocalDate(true);
                    loadLmd5(context);
                    refreshLocalAllApp(context);
                    loadIgnoreApp(context);
                }
            }
        });
	}

    /**
     * Synchronized on the class, so two rebuilds of the shared lists cannot interleave. Stored
     * local apps are reloaded from the database first, then any that are no longer installed are
     * filtered out, and then each enabled package is rebuilt from the PackageManager.
     */
    static synchronized void refreshLocalAllApp(Context ctx) {
        LocalManageDBSync.reloadAllLocalApp(ctx);
        PackageManager pm = ctx.getPackageManager();
        // GET_SIGNATURES is needed for SignatureUtil.getPublicKeyString(pkg) below.
        List<PackageInfo> pkgs = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        if (pkgs == null)
            return;
        Set<String> hasInstalledPackage = new HashSet<String>();
        for (PackageInfo pkg : pkgs) {
            hasInstalledPackage.add(pkg.packageName);
        }

        // 过滤掉已经不在安装列表中的应用!
        AbstractLocalManager.filterLocalAppAsInstalled(hasInstalledPackage);

        List<Application> hasInstalled = new ArrayList<Application>(); // 已安装列表(包含非系统应用)
        List<Application> allInstalled = new ArrayList<Application>(); // 所有安装应用列表(包含系统应用)
        List<Application> noMD5ApkList = new ArrayList<Application>();// 没有取得md5的应用列表
        for (PackageInfo pkg : pkgs) {
            LogHelper.i(TAG, "app:" + pkg.packageName + ", name:" + pkg.applicationInfo.loadLabel(pm).toString()
                    + ", enable:" + pkg.applicationInfo.enabled);
            // Disabled packages are skipped entirely: they appear in no list and get no status
            // refresh.
            if (!pkg.applicationInfo.enabled) {
                continue;
            }
            Application app = new Application();
            app.setPackageName(pkg.packageName);
            if(pkg.versionName != null){
            	app.setVersion(pkg.versionName);
            }
            app.setVersioncode(String.valueOf(pkg.versionCode));
            app.setName(pkg.applicationInfo.loadLabel(pm).toString());
            app.setSize(LocalManageTools.getLocalAppSize(pkg));
            app.setAppLocalDate(LocalManageTools.getHasInstalledAppTime(pkg));
            app.setAppLocation(LocalManageTools.isSDcard(ctx, pkg.packageName));
            app.setApkFilePath(pkg.applicationInfo.sourceDir);
            app.setTotalBytes(LocalManageTools.getLocalAppTotalBytes(pkg));
            // 没有图标的应用和自身不计入已安装列表
            if (pkg.applicationInfo.icon != 0 && !pkg.packageName.equalsIgnoreCase(ctx.getPackageName())) {
                if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    app.setSystemAppFlag(0);
                    hasInstalled.add(app);
                }else if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    app.setSystemAppFlag(2);
                    app.setSignture(SignatureUtil.getPublicKeyString(pkg));
                    
                    hasInstalled.add(app);
                } else{
                    app.setSystemAppFlag(1);
                    app.setSignture(SignatureUtil.getPublicKeyString(pkg));
                }
            }
            allInstalled.add(app);

            AbstractLocalManager.addLocalApp(app);
            DownloadStatusTool.refreshStatus(app, 1);

			// Apps with no MD5 known for their package and version are collected for background
			// hashing.
			String uMd5 = AbstractLocalManager.getLocalMD5(app);
			if (!TextUtils.isEmpty(uMd5)) {
				app.setLmd5(uMd5);
            } else {
                noMD5ApkList.add(app);
            }
		}

        /* 已安装的应用后台获取md5值 */
		if (!LeApp.isSumedMd5() && noMD5ApkList.size() > 0) {
			LeApp.setSumedMd5(true);
            sumMd5ForNullMd5App(ctx, noMD5ApkList);
        } else{
            LeApp.setSumedMd5(true);
		}

		AbstractLocalManager.setHasInstalledList(hasInstalled);
        // The shared list gets a copy, so the original list can go to the save thread without the
        // two sharing an object.
        AbstractLocalManager.setAllInstalledAppList(new ArrayList<Application>(allInstalled));
        setLoadLocalDate(true);
		LogHelper.i(TAG, "初始化本地应用数据成功,已安装数:"
				+ AbstractLocalManager.getHasInstalledList().size() + ",所有安装:"
				+ AbstractLocalManager.getAllInstalledAppList().size());

		// The broadcast is sent before the database save starts, so listeners do not wait on disk
		// writes.
		Intent intent = new Intent("LocalAppInitComplete");
		ctx.sendBroadcast(intent);
        saveAllInstallList(ctx, allInstalled);
    }

	public static void saveAllInstallList(final Context context,
			final List<Application> allInstalled) {
        // Writes the installed list to the database on a new minimum-priority thread, so the
        // caller returns at once.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LocalManageDBSync.saveInstalledDBList(context, allInstalled);
            }
        });
		t.setPriority(Thread.MIN_PRIORITY);
        t.start();
	}

    /**
     * Returns the cached PackageManager while the soft reference still holds it. Otherwise it
     * calls getPackageManager up to 20 times until one returns non-null, and caches the first
     * result. After 20 null results it returns null.
     */
    private static PackageManager getPm(Context context) {
        PackageManager pm = null;
        if(pmRefer != null){
            pm = pmRefer.get();
        }
        if (pm == null) {
            int count = 0;
            while (pm == null && count < 20) {
                count++;
                pm = context.getPackageManager();
            }
            if (pm != null) {
                pmRefer = new SoftReference<PackageManager>(pm);
            }
        }
        return pm;
	}

	/**
	 * Drops the cached PackageManager, so the next getPm fetches a new one.
	 */
	private static void resetPm() {
        if (pmRefer != null) {
            pmRefer.clear();
        }
        pmRefer = null;
	}

	/**
	 * @param context
	 * @param applications
	 * @return
	 */
	public static HttpReturn amsReportAppList(Context context,
			List<Application> applications) {
		// Sends the given apps in a single list-report request and returns the raw HTTP result.
		AppListReportRequest req = new AppListReportRequest(context);
		req.setData(applications);
        return AmsSession.execute(context, req);
	}

	/**
	 * 上报本地应用列表
	 */
	public static void reportLocalAppList(final Context context) {
        // Runs on a new thread, because gathering every package and making the network call would
        // block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
				reportLocalAppListToServer(context);
			}
		}).start();
    }
	
	public static void reportLocalAppListToServer(Context context) {
		List<Application> applications = getAllLocalAppListResult(context);
		reportAppListToServer(context, applications);
	}
	
	/**
	 * Any exception from the request is caught and logged, so reporting never throws to the
	 * caller. A code other than 200 is only logged.
	 */
	public static void reportAppListToServer(Context context,
			List<Application> applications) {
		try {
			HttpReturn res = amsReportAppList(context, applications);
			if (res.code == 200) {
				LogHelper.d(TAG, "reportLocalAppListToServer success");
			} else {
				LogHelper
						.d(TAG, "reportLocalAppListToServer : " + res.code);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "Failed to report app list to server", e);
		}
	}
	
	/**
	 * Unlike refreshLocalAllApp, this includes disabled and icon-less packages and reads no
	 * signatures (flags 0). Only this app is excluded, compared ignoring case. System flags use
	 * the same 0/1/2 mapping.
	 */
	public static List<Application> getAllLocalAppListResult(Context context) {
		List<Application> applications = new ArrayList<>();
		Application app = null;
		PackageManager pm = context.getPackageManager();

		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for (PackageInfo packInfo : packageInfos) {
			if (packInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				continue;
			}
			app = new Application();
			app.setPackageName(packInfo.packageName);
			app.setVersion(packInfo.versionName);
			app.setVersioncode(String.valueOf(packInfo.versionCode));
			app.setName(packInfo.applicationInfo.loadLabel(pm).toString());
			app.setSize(LocalManageTools.getLocalAppSize(packInfo));
			app.setAppLocalDate(LocalManageTools.getHasInstalledAppTime(packInfo));
			app.setAppLocation(LocalManageTools.isSDcard(context, packInfo.packageName));
			if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				app.setSystemAppFlag(0);
            } else if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				app.setSystemAppFlag(2);
			} else {
				app.setSystemAppFlag(1);
            }
			applications.add(app);
		}
		return applications;
	}
	
	public static int getPagecount() {
        return pageCount;
    }

	private static HashMap<String, Application> getUnExistList(
			QueryUpgradeAppListDataResult upRes) {
		// Keyed by package name, so a later duplicate overwrites an earlier one. A null list gives
		// an empty map.
		List<Application> list = upRes.getUnExistList();
		HashMap<String, Application> map = new HashMap<String, Application>();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				map.put(list.get(i).getPackageName(), list.get(i));
			}
		}
		return map;
    }

    /**
     * Hashes the APK at sourceDir for every installed package whose package-and-version key has no
     * non-empty MD5 in the database. Empty hash results are not stored, and the in-memory map is
     * not reloaded here.
     */
    public static void sumMd5(Context context) {
        List<PackageInfo> pkgs = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        CategoryDataProvidor5 categoryDataProvidor = new CategoryDataProvidor5();
        Map<String, String> allLmd5FromDB = categoryDataProvidor.getAllLmd5FromDB(context);
        for (PackageInfo pkg : pkgs) {
            // 数据库中的key为 包名#版本号
            String key = pkg.packageName + "#" + pkg.versionCode;
            if (allLmd5FromDB.containsKey(key) && !TextUtils.isEmpty(allLmd5FromDB.get(key))) {
                continue;
            }
            String md5 = MD5Util.md5sum(pkg.applicationInfo.sourceDir);
            if (!TextUtils.isEmpty(md5)) {
                categoryDataProvidor.addLmd5ToDB(context, pkg.packageName, pkg.versionCode, md5);
            }
        }
    }

    /**
     * Runs on a new minimum-priority thread. An app that gained an MD5 since it was queued
     * (addUpdateApp sets one for smart-update entries) just passes it to the local App. The others
     * are hashed from their APK file and stored in memory and in the database. The map is reloaded
     * at the end.
     */
    public static void sumMd5ForNullMd5App(final Context context, final List<Application> noMD5ApkList) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
				LogHelper.i(TAG, "sumMd5ForNullMd5App start");
				CategoryDataProvidor5 categoryDataProvidor = new CategoryDataProvidor5();
                for (Application application : noMD5ApkList) {
                    String uMd5 = application.getLmd5();
                    App locApp = AbstractLocalManager.getLocalApp(application.getPackageName());
                    if (!TextUtils.isEmpty(uMd5)) {
                        if(locApp != null){
                            locApp.setMd5(uMd5);
                        }
                    } else {
                        String md5 = MD5Util.md5sum(application.getApkFilePath());
                        if(!TextUtils.isEmpty(md5)){
                            //更新内存的md5
                            if(locApp != null){
                                locApp.setMd5(md5);
                            }
                            application.setLmd5(md5);
                            //添加到数据库
                            categoryDataProvidor.addLmd5ToDB(context, application.getPackageName(),
								Long.parseLong(application.getVersioncode()), md5);
                        }
                    }
            }
                loadLmd5(context);
				LogHelper.i(TAG, "sumMd5ForNullMd5App completed");

            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
	
	public static String getSaveLogPath(Context mContext) {
		String strPath;
        // External storage is used only while it is mounted; otherwise the path is under the app's
        // cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strPath = Environment.getExternalStorageDirectory() + "/leAppstore/logs";
        } else {
			strPath = mContext.getCacheDir().getAbsolutePath() + "/logs";
        }
		return strPath;
	}

	public static void traceAppUsage(Context context, String usageUri) {
		PackageManager pm = context.getPackageManager();
        // Reports usage only for apps stored in the database that are still installed (a failed
        // lookup skips the app) and that have been launched at least once.
        for (App app : new CategoryDataProvidor5().getAllInstalledAppMapFromDB(context).values()) {
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if (packageInfo != null && app.getLaunchCount() > 0) {
                Tracer.appUsage(packageInfo, app.getMd5(), app.getLaunchCount(), app.getUsageTime(), usageUri);
            }
        }
    }

	public static void refreshAppUsage(Context context) {
        CategoryDataProvidor5 provider5 = new CategoryDataProvidor5();
        try {
            LogHelper.d("edison", "refreshAppUsage");
            // Usage statistics are read through platform-internal classes looked up by name. Any
            // lookup or access failure ends in the catch blocks, which log a warning; rows already
            // written to the database stay.
            if (context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED) {
				Object invokeResult = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "usagestats");
				Object usageStatsService = Class.forName("com.android.internal.app.IUsageStats$Stub").getMethod("asInterface", IBinder.class).invoke(null, invokeResult);
				invokeResult = Class.forName("com.android.internal.app.IUsageStats").getMethod("getAllPkgUsageStats", new Class[0]).invoke(usageStatsService, new Object[0]);
				Class<?> pkgUsageStatsClass = Class.forName("com.android.internal.os.PkgUsageStats");
                for (Object ob : (Object[]) invokeResult) {
                    String pkgName = (String) pkgUsageStatsClass.getDeclaredField("packageName").get(ob);
					int launchCount = pkgUsageStatsClass.getDeclaredField("launchCount").getInt(ob);
					long usageTime = pkgUsageStatsClass.getDeclaredField("usageTime").getLong(ob);
					provider5.addAppUsageToDB(context, pkgName, launchCount, usageTime);
                }

            } else {
				LogHelper.w(TAG,
						"refreshAppUsage: permision "
								+ "android.permission.PACKAGE_USAGE_STATS"
								+ " not granted.");
            }
        } catch (SecurityException e) {
			LogHelper.w(TAG, "refreshAppUsage:", e);
        } catch (Exception e) {
			LogHelper.w(TAG, "refreshAppUsage:", e);
		}
	}

	public static void doCloudScanAuto(Context context) {
        List<CloudDangerRequest> cloudDangerRequests = new ArrayList<>();
		LogHelper.i(TAG, "begin doCloudScanAuto!");
        // Without Wi-Fi the scan is not run and destroyApplication is called instead.
        if(!Tool.isWifi(context)){
            LeApp.destroyApplication();
        }else{

        postInitData(context);
		// A copy of the installed list is scanned, so changes made to the shared list during the
		// scan do not affect the loop.
		List<Application> allAppList = new ArrayList<Application>(AbstractLocalManager.getHasInstalledList());

        AppDataProvidor appDataProvidor = new AppDataProvidor();
        List<AppProperty> appPropertys = appDataProvidor.queryAllAppSHA1(context);
        List<AppProperty> needInsertAppProperty = new ArrayList<AppProperty>();
        List<AppProperty> needUpdateAppProperty = new ArrayList<AppProperty>();

        HashMap<String, AppProperty> sha1Map = new HashMap<String, AppProperty>();
        if(appPropertys != null){
            for (AppProperty appProperty : appPropertys) {
                sha1Map.put(appProperty.getPackageName(), appProperty);
            }
        }

        for (Application app : allAppList) {
            CloudDangerRequest dangerapk = new CloudDangerRequest();

            String sha1Sum = null;
            AppProperty appProperty = sha1Map.get(app.getPackageName());
            // A cached SHA-1 is reused only when its property type is 0 and it matches the app.
            // Otherwise the APK is hashed again. A new hash is inserted when no row existed and
            // updated when a row existed, and an empty hash is not saved.
            if(appProperty != null && appProperty.getPropertyType() == 0){
                if(appProperty.isMatch(app)){
                    sha1Sum = appProperty.getProperty();
                }
            }
            if(TextUtils.isEmpty(sha1Sum)){
                sha1Sum = SHA1Util.sha1Sum(app.getApkFilePath());
                AppProperty appProperty2 = new AppProperty(app, 0, sha1Sum);
                if(!TextUtils.isEmpty(sha1Sum)){
                    if(appProperty == null){
                        needInsertAppProperty.add(appProperty2);
                    }else{
                        needUpdateAppProperty.add(appProperty2);
                    }
                }
            }
            dangerapk.setSHA1(sha1Sum);

            dangerapk.setSys(app.isSystemApp());
            dangerapk.setVersionCode(app.getVersioncode());
			dangerapk.setAppName(app.getName());
			dangerapk.setPackageName(app.getPackageName());
			dangerapk.setApkSize(app.getTotalBytes());
            String certmd5 = app.getSignture();
            // A missing stored signature is fetched by package name. The request carries
            // MD5Util.encoding of the signature string, not the raw signature.
            if (TextUtils.isEmpty(certmd5)) {
                certmd5 = SignatureUtil.getPublicKeyString(context, app.getPackageName());
            }
            dangerapk.setCertMd5(MD5Util.encoding(certmd5));
            cloudDangerRequests.add(dangerapk);
        }

        if(!needInsertAppProperty.isEmpty()){
            appDataProvidor.insertAppPropertyToDB(context, needInsertAppProperty);
        }
        if(!needUpdateAppProperty.isEmpty()){
            appDataProvidor.updateAppPropertyToDB(context, needUpdateAppProperty);
        }

        // With no installed apps there is nothing to send, so no request is made.
        if (cloudDangerRequests == null || cloudDangerRequests.isEmpty()) {
            return;
        }

        CloudScanDangerAppRequest.CloudScanDangerAppResponse response =
                new AppDataProvidor().cloudScanDangerApks(context, cloudDangerRequests, Util.isRootSystem());
        Tracer.cloudScanResult(response.getIsSuccess() ? "S" : "F", response.getResultTracerNum());

        // 发送一条notification提示用户删除危险应用
        ArrayList<CloudDangerResultCollection> dangerResultCollection = response.getResultCollection();
        for (CloudDangerResultCollection collection : dangerResultCollection) {
            for (CloudDangerResult result : collection.getCollection()) {
                // App names in the result are replaced with the names found on this device.
                result.setAppName(Tool.getAppName(context, result.getPackageName()));
            }
        }

        // The notification is posted to a different business handler, and only when at least one
        // dangerous app was reported.
        final int danderAppNum = getDangerApksNum(dangerResultCollection);
        final Bundle bundle = new Bundle();
        bundle.putString("com.lenovo.leos.appstore.intent.extra.score", response.getScanScore());
        bundle.putParcelableArrayList("com.lenovo.leos.appstore.intent.extra.collections", dangerResultCollection);
        if (danderAppNum > 0) {
            LeApp.getBusiness2Handler().post(new Runnable() {
                @Override
                public void run() {
                    NotificationUtil.getInstance(context).sendCloudScanNotify(danderAppNum, true, bundle);
                }
            });
        }
		LogHelper.i(TAG, "finish doCloudScanAuto!");
        }
	}

    /**
     * Sums the sizes of all result collections. Example: sizes 2, 0 and 3 give 5.
     */
    public static int getDangerApksNum(List<CloudDangerResultCollection> list) {
        int count = 0;
        for (CloudDangerResultCollection collection : list) {
            count += collection.getCollection().size();
        }
        return count;
    }

    public static void doCloudScanPirateAuto(Context context, String packageName) {
        List<CloudDangerRequest> cloudDangerRequests = new ArrayList<>();
        LogHelper.i(TAG, "begin doCloudScanPirateAuto for " + packageName +"!");
        // The installed list is searched first. A package not found there is read from the
        // PackageManager with signatures, using the same 0/1/2 system flag mapping.
        List<Application> allAppList = new ArrayList<>(AbstractLocalManager.getHasInstalledList());
        Application app = null;
        if(allAppList !=null && !allAppList.isEmpty()){
            List<Application> hasInstalledList = new ArrayList<>(allAppList);
            for (Application installuedApp : hasInstalledList) {
                if(installuedApp.getPackageName().equals(packageName)){
                    app = installuedApp;
                    break;
                }
            }
        }

        if(app == null){
            PackageManager pm = getPm(context);
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A failed package lookup leaves packageInfo null, and the scan ends after a warning.
            if (packageInfo == null) {
				LogHelper.w(TAG,
						"could not get PackageInfo in doQuickCloudScanAuto");
                return;
            }
            app = new Application();
            app.setPackageName(packageInfo.packageName);
            if (packageInfo.versionName != null) {
                app.setVersion(packageInfo.versionName);
            }
            app.setVersioncode(String.valueOf(packageInfo.versionCode));
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                    == 0) {
                app.setSystemAppFlag(0);
            } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                app.setSystemAppFlag(2);
            } else {
                app.setSystemAppFlag(1);
            }

            String sig = SignatureUtil.getPublicKeyString(packageInfo);
            app.setSignture(sig);
        }

        // The pirate check sends only the system flag, the package name and the encoded
        // certificate digest.
        CloudDangerRequest dangerapk = new CloudDangerRequest();

        dangerapk.setSys(app.isSystemApp());
        dangerapk.setPackageName(app.getPackageName());

        //正版检测
        String certmd5 = app.getSignture();
        if (TextUtils.isEmpty(certmd5)) {
            certmd5 = SignatureUtil.getPublicKeyString(context, app.getPackageName());
        }

        dangerapk.setCertMd5(MD5Util.encoding(certmd5));
        cloudDangerRequests.add(dangerapk);

		LogHelper.i(TAG,
				"app[" + dangerapk.getPackageName() + "] name: "
						+ dangerapk.getAppName() + ", Signture：["
						+ dangerapk.getCertMd5() + "]");

        if (cloudDangerRequests == null || cloudDangerRequests.isEmpty()) {
            return;
        }

        CloudScanPirateAppRequest.CloudScanPirateAppResponse response = new AppDataProvidor()
                .cloudScanPirateApks(context, cloudDangerRequests, Util.isRootSystem());

        // 发送一条notification提示有盗版应用
        ArrayList<CloudDangerResultCollection> dangerResultCollection = response.getResultCollection();
        for (CloudDangerResultCollection collection : dangerResultCollection) {
            for (CloudDangerResult result : collection.getCollection()) {
                result.setAppName(Tool.getAppName(context, result.getPackageName()));
            }
        }

        final int danderAppNum = getDangerApksNum(dangerResultCollection);
        final Bundle bundle = new Bundle();
        bundle.putString("com.lenovo.leos.appstore.intent.extra.score", response.getScanScore());
        bundle.putParcelableArrayList("com.lenovo.leos.appstore.intent.extra.collections", dangerResultCollection);
        if (danderAppNum > 0) {
            // The notification is sent on the calling thread. The collections are stored in
            // DataModel so that refreshCloudScanNotifyAfterAppRemoved can update them later.
            NotificationUtil.getInstance(context).sendCloudScanNotify(danderAppNum, true, bundle);
            DataModel.put("com.lenovo.leos.appstore.intent.extra.collections", dangerResultCollection);
            ContentValues extra = new ContentValues();
            extra.put("res", "F");
            // The traced app value has the form packageName#versionCode.
            extra.put("app", app.getPackageName() + "#" + app.getVersioncode());
            Tracer.userAction("findPirateApp", extra);
        }

		LogHelper.i(TAG,
				"finish doCloudScanPirateAuto for " + packageName + "!");
	}

	/**
	 * When an app is removed, drops its entry from the stored scan result and cancels the scan
	 * notification once no entries remain. Nothing happens if no result is stored or the package
	 * was not listed.
	 */
	public static void refreshCloudScanNotifyAfterAppRemoved(Context context, String packageName) {
		if (packageName == null) {
			return;
		}
        Object tmp = DataModel.get("com.lenovo.leos.appstore.intent.extra.collections");
        if (tmp == null) {
            return;
        }
        @SuppressWarnings({ "unchecked", "unused" })
		ArrayList<CloudDangerResultCollection> collections = (ArrayList<CloudDangerResultCollection>) tmp;
        if (collections == null || collections.isEmpty()) {
			return;
		}

        boolean found = false;
		for (CloudDangerResultCollection collection : collections) {
            List<CloudDangerResult> list = collection.getCollection();
            if (list == null || list.isEmpty()) {
				continue;
			}
            int count = list.size();
            // In each collection, the first entry matching the package (ignoring case) is removed.
            // The break leaves only the inner loop, so every collection is checked.
            for (int i = 0; i < count; i++) {
                if (packageName.equalsIgnoreCase(list.get(i).getPackageName())) {
                    list.remove(i);
                    found = true;
                    break;
            }
        }
		}
        if (!found) {
			return;
		}

        int totalNum = 0;
		for (CloudDangerResultCollection collection : collections) {
            List<CloudDangerResult> list = collection.getCollection();
            if (list == null || list.isEmpty()) {
				continue;
			}
            totalNum += list.size();
        }

        // The notification is cancelled only when every remaining list is empty. Otherwise it is
        // left as it was.
        if (totalNum == 0) {
            NotificationUtil.getInstance(context).cancelCloudScanNotify();
    }
	}

    /**
     * Adds the filtered pinyin form of the app name to the shared pinyin map, keyed by package
     * name. A package already in the map is left unchanged. A ConcurrentModificationException is
     * logged rather than thrown.
     */
    public static void updatePinYinMap(Context context, Application app) {
        if (context == null || app == null) {
            LogHelper.i(TAG, "获取拼音提前结束，因为  (context == null || app == null");
            return;
        }
        Map<String, String> pinyinMap = AbstractLocalManager.getPinyinMap();
        try {
            if (pinyinMap.containsKey(app.getPackageName())) {
                return;
            }
            String pinyin = Tool.filterAppName(PinyinHelper.toPinyinString(app.getName()));
            pinyinMap.put(app.getPackageName(), pinyin);
        } catch (ConcurrentModificationException e) {
            LogHelper.e(TAG, "" + e.getMessage());
        }
        LogHelper.i(TAG, "结束获取拼音");
    }

    /**
     * Same as the single-app version for each app in the list. A ConcurrentModificationException
     * skips only the app being processed, and the loop goes on with the next one.
     */
    public static void updatePinYinMap(Context context, List<Application> appList) {
        if (context == null || appList == null) {
            LogHelper.i(TAG, "获取拼音提前结束，因为  (context == null || appList == null");
            return;
        }
        Map<String, String> pinyinMap = AbstractLocalManager.getPinyinMap();
        for (Application app : appList) {
            try {
                if (!pinyinMap.containsKey(app.getPackageName())) {
                    String pinyin = Tool.filterAppName(PinyinHelper.toPinyinString(app.getName()));
                    pinyinMap.put(app.getPackageName(), pinyin);
                }
            } catch (ConcurrentModificationException e) {
                LogHelper.e(TAG, "" + e.getMessage());
            }
        }
        LogHelper.i(TAG, "结束获取拼音");
    }
}
