/*
 * Bridges local Application lists and the UpgradeApi SDK. It builds PackageEntry query parameters
 * from applications, asks the server for upgrades or for all operable apps, converts the returned
 * AppInfo objects into Application objects and merges them into a caller-supplied list. Both
 * public query paths, getUpgradeAndMergeAppFromSdk and queryMergedAllLeFamilyApps, run the same
 * chain: build entries, call the SDK, convert, merge. Each SDK call records its timing and outcome
 * through Tracer. Missing signature and channel values are filled in from the installed package
 * through PackageSignatureReader and MetaDataReader.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.upgrade.UpgradeApi;
import com.lenovo.upgrade.UpgradeException;
import com.lenovo.d.a.model.AppInfo;
import com.lenovo.d.a.model.AppLists;
import com.lenovo.d.a.model.PackageEntry;
import com.lenovo.d.a.util.MetaDataReader;
import com.lenovo.d.a.util.PackageSignatureReader;
import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DayDayUpUtil {
	private static final String TAG = "DayDayUpUtil";
	private static final String DAYDAYUP_URL = "http://daydayup";
	public static final String PARAM_KEY_UPGRADE_SWITCH = "daydayupUpgradeSwitch";//控制Upgrade总开关，"0"为关闭，"1"或不存在为开启
	public static final String PARAM_KEY_LE_FAMILTY_SWITCH = "daydayupLeHomelistSwitch";//控制getAllLenovoApps开关，"0"为关闭，"1"或不存在为开启
	/**
	 * 将sdk返回的AppInfo对象转成AppDetail5对象,部分字段没有赋值
	 * @param appInfo
	 * @return
	 */
    public static AppDetail5 appInfo2AppDetail(AppInfo appInfo){
    	AppDetail5 mAppDetail5 = new AppDetail5();
    	mAppDetail5.setPackageName(appInfo.packageName);
    	mAppDetail5.setVersioncode(appInfo.versionCode+"");
    	mAppDetail5.setVersion(appInfo.versionName);
    	mAppDetail5.setSize(appInfo.size+"");
    	mAppDetail5.setIconAddr(appInfo.iconAddr);
    	// A null updateTime throws NullPointerException here.
    	mAppDetail5.setPublishDate(appInfo.updateTime.getTime()+"");
    	mAppDetail5.setName(appInfo.label);
    	// An averageStar of 0 is replaced by 3 before it is turned into text; any other value is
    	// kept.
    	mAppDetail5.setAverageStar((appInfo.averageStar==0?3:appInfo.averageStar)+"");
    	mAppDetail5.setDeveloperName(appInfo.developerName);
    	mAppDetail5.setDescription(appInfo.description);
    	mAppDetail5.setSnapList(appInfo.snapList);
    	return mAppDetail5;
    }

    /**
     * 将sdk查询的升级应用转成Application对象
     * @param appInfo
     * @return
     */ 
    public static Application appInfo2Application(AppInfo appInfo){
    	Application mApplication = new Application();
    	mApplication.setName(appInfo.label);
    	mApplication.setPackageName(appInfo.packageName);
    	mApplication.setVersioncode(appInfo.versionCode+"");
    	mApplication.setVersion(appInfo.versionName);
    	mApplication.setSize(appInfo.size+"");
    	mApplication.setFileDownloadUrl(appInfo.downloadUrl);
    	mApplication.setIconAddr(appInfo.iconAddr);
    	mApplication.setPublishDate(appInfo.updateTime+"");
    	mApplication.setDescription(appInfo.shortDesc);
    	mApplication.setNewVersionSignture(appInfo.sign);
    	mApplication.setChannel(appInfo.susKey);
    	// sign is stored both as the new-version signature, which isSameSignture compares, and as
    	// the daydayup signature. constructQueryParam reuses the daydayup signature instead of
    	// reading it from the installed package, just as it reuses channel (set from susKey).
    	mApplication.setSignatureOfDaydayup(appInfo.sign);
    	mApplication.setDeveloperName(appInfo.developerName);
    	mApplication.setSourceFrom(1);
    	return mApplication;
    }
    
	/**
	 * 判断是否允许查询daydayup 服务器
	 * @return  true 表示服务器开关开启或服务器无开关配置信息 ，false 表示开关关闭
	 */	
	public static boolean checkIfAllowQueryDaydayup(String key){
		// Only the two switch keys are accepted; any other key throws IllegalArgumentException,
		// and a null key throws NullPointerException from equals.
		if(!key.equals(PARAM_KEY_UPGRADE_SWITCH)&&!key.equals(PARAM_KEY_LE_FAMILTY_SWITCH)){
			throw new IllegalArgumentException("输入参数错误(sysParamKey="+key+"), 请检查!");
		}
        // Example: an absent parameter or "1" gives true, while "0" gives false.
        return !AmsNetworkHandler.getSystemParamMap().containsKey(key) || !"0".equals(AmsNetworkHandler.getSystemParamMap().get(key)); // '无此参数'或'无开关控制'
	}
  
	/**
	 * 将Application对象转成daydayup 接口需要的参数PackageEntry
	 * 签名、渠道信息不存在时从本地获取
	 * @param applications
	 * @return
	 */
	private static ArrayList< PackageEntry > constructQueryParam( Context mContext, List< Application > applications){
		// Builds one PackageEntry per application, in list order. Integer.parseInt throws
		// NumberFormatException for a null or non-numeric version code, which aborts the whole
		// list.
		ArrayList < PackageEntry > mPackageEntries =  new ArrayList< PackageEntry >();
		int count = applications.size();
		for(int i = 0; i < count ; i ++){
			Application application  = applications.get(i); 
            PackageEntry mPackageEntry = new PackageEntry(); 
            mPackageEntry.packageName = application.getPackageName();
            mPackageEntry.versionCode = Integer.parseInt(application.getVersioncode()); 
            // Only null triggers the local lookup; an empty signature or channel string is sent as
            // is.
            if(application.getSignatureOfDaydayup() == null){
            	mPackageEntry.sign = new PackageSignatureReader(mContext).getCertSerial(application.getPackageName());//根据包名查询签名信息
            }
            else{
            	mPackageEntry.sign = application.getSignatureOfDaydayup();
            }
            if(application.getChannel() == null){
            	mPackageEntry.susKey = new MetaDataReader(mContext).getSusKey(application.getPackageName());
            }else {
            	mPackageEntry.susKey = application.getChannel();
            }
            LogHelper.d(TAG,application.getName()+"  packageName : " + mPackageEntry.packageName + "  signature : " + mPackageEntry.sign+",channel :"+mPackageEntry.susKey);
            mPackageEntries.add(mPackageEntry);
		}
		return mPackageEntries;
	}
	
	/**
	 * 根据应用数据目录的修改时间设置LastModified
	 * @param allSyncedApps
	 */
	public static void getAppLastModified(List< Application > allSyncedApps){
		// A package that is not installed is skipped after a stack trace and keeps whatever
		// lastModified it had. Each installed package gets the last-modified time of its data
		// directory.
		PackageManager pkgManager = LeApp.getContext().getPackageManager();
		for(Application mApplication : allSyncedApps){
			PackageInfo pkgInfo;
			try {
				pkgInfo = pkgManager.getPackageInfo(mApplication.getPackageName(), 0);
				File file = new File(pkgInfo.applicationInfo.dataDir);
				mApplication.setLastModified(file.lastModified());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * 通过daydayup接口查询应用详情，签名、渠道信息为空时先从本地获取
	 * @param mApplication
	 * @return
	 */
	public static AppInfo getDetailFromSdk(Context mContext , Application mApplication){
		// Missing values are written back onto the passed Application, so the caller's object
		// changes and later queries reuse them. A null package name skips these lookups but still
		// reaches the SDK call.
		if(mApplication.getPackageName() != null){
    		if(mApplication.getSignatureOfDaydayup() == null){
    			mApplication.setSignatureOfDaydayup( new PackageSignatureReader(mContext).getCertSerial(mApplication.getPackageName()) );//根据包名查询签名信息
    		}
    		if(mApplication.getChannel() == null){
    			mApplication.setChannel(	new MetaDataReader(mContext).getSusKey(mApplication.getPackageName()));
    		}
		}
		AppInfo appInfo = null;
		// Only UpgradeException is caught and yields null; a NumberFormatException from an
		// unparsable version code reaches the caller.
		try {
			UpgradeApi api = new UpgradeApi(mContext);
			appInfo = api.getAppDetail(mApplication.getPackageName(),Integer.parseInt(mApplication.getVersioncode()),mApplication.getSignatureOfDaydayup(),mApplication.getChannel());
		} catch (UpgradeException e) {
			LogHelper.e(TAG, "Daydayup Exception", e);
		}
		return appInfo;
	}
	
	/**
	 * 通过daydayup sdk查询应用的升级信息
	 * @return
	 */
	private static List<AppInfo> getUpgradeAppFromSdk(Context context,List<Application> applications){
		// Returns null when the query throws, and getSdkUpgradeApp treats that as an empty list.
		List <AppInfo> appInfos = null ;
		ArrayList< PackageEntry > entries = constructQueryParam(context,applications);
		long start = System.currentTimeMillis();
		UpgradeException upgradeException = null;
		try {
			UpgradeApi api =new UpgradeApi(context);
			appInfos = api.queryUpgrade(entries);
		} catch (UpgradeException e) {
			LogHelper.e(TAG, "Daydayup query failure", e);
			upgradeException = e;
			Tracer.trackNetworkException("s" + start, "http://daydayup/queryUpgrade", e.result, e.getMessage());
		} catch(Exception e) {
			LogHelper.e(TAG, "Daydayup query failure unknow exception", e);
			Tracer.trackNetworkException("s" + start, "http://daydayup/queryUpgrade", -10, e.getMessage());
		} finally {
			// Exactly one traceDaydayupQuery entry is recorded. On an UpgradeException it carries
			// that exception's result with count -1. Otherwise it carries status 200 and the
			// returned list size, or 0 when the list is null, which includes the case of any other
			// exception.
			long delta = System.currentTimeMillis() - start;
			if(upgradeException != null){
				Tracer.traceDaydayupQuery("s" + start, DAYDAYUP_URL + "/queryUpgrade", upgradeException.result,-1, delta);
			} else if(null != appInfos) {
				Tracer.traceDaydayupQuery("s" + start,DAYDAYUP_URL + "/queryUpgrade", 200,
						appInfos.size(), delta);
			} else {
				Tracer.traceDaydayupQuery("s" + start,DAYDAYUP_URL + "/queryUpgrade", 200,
						0, delta);
			}
		}
		return appInfos;
	}

	/**
	 * Compares the server's new-version signature with the MD5 encoding of the installed app's
	 * signature. SignatureUtil's public key string is used when the stored local signature is
	 * empty. The package must be installed, because the result of getLocalApp is dereferenced
	 * directly.
	 */
	private static boolean isSameSignture(Application application){
    	String signture = AbstractLocalManager.getLocalApp(application.getPackageName()).getSignture();
    	if(TextUtils.isEmpty(signture)){
    		signture = SignatureUtil.getPublicKeyString(LeApp.getContext(), application.getPackageName());
    	}
    	signture = MD5Util.encoding(signture);
    	LogHelper.d(TAG, "signture :"+signture+", newSignture :"+application.getNewVersionSignture());
    	return application.getNewVersionSignture().equals(signture);
	}
	
	/**
	 * 如果已安装应用的签名与pApplication的签名不符，则替换；
	 * 否则当sdk应用的versionCode大于pApplication时替换
	 * @param application
	 * @param pApplication
	 * @return
	 */
	private static boolean needReplace(Application application,Application pApplication){
    	// Example: if the installed signature matches, local version 10 against server version 12
    	// gives true, and server version 10 or lower gives false. A mismatched signature on an
    	// installed app gives true whatever the versions. An app that is not installed goes
    	// straight to the version comparison.
    	boolean need = true; 
    	if(AbstractLocalManager.getLocalApp(pApplication.getPackageName()) != null && !isSameSignture(pApplication)){
    		//签名不符时直接替换
    		need = true;
    	}else{
    		need = Integer.parseInt(pApplication.getVersioncode()) >= Integer.parseInt(application.getVersioncode())?false:true;
    	}
    	LogHelper.d(TAG , pApplication.getName()+" needReplace:"+need);
		return need;
	}
	
	/**
	 * sdk 返回的应用信息，须转成Application对象
	 * @param sdkApps
	 */
	private static List<Application> getSdkUpgradeApp(List<AppInfo> sdkApps){
		List<Application> apps = new ArrayList<Application>();
		if(sdkApps!=null){
		    for(AppInfo index : sdkApps){
				apps.add(appInfo2Application(index));
			}
		}
		return apps;
	}
	
	/**
	 * 将sdk返回的应用与pApps合并：同包名时按needReplace替换，pApps中不存在的直接添加
	 * @param sdkApps
	 * @param pApps
	 */
	private static List<Application> mergeUpgradeApp(List<Application> sdkApps, List<Application> pApps){
		// A null or empty SDK result returns pApps unchanged.
		if(sdkApps == null || sdkApps.size() == 0){
			LogHelper.d(TAG,"sdkApps is null");
			return pApps;
		}
		// Changes are collected first and applied after the loops, because adding to or removing
		// from pApps while iterating over it would throw ConcurrentModificationException.
		List<Application> needAddApp = new ArrayList<Application>();//需要加入pApps的应用
		List<Application> needRemoveApp = new ArrayList<Application>();//需要从pApps中删除的应用
    	for(Application application : sdkApps){
    		boolean needAdd = true ; 
    		for(Application pApplication : pApps ){
    			if(!(application.getPackageName().equals(pApplication.getPackageName()))){
    				continue;
    			}
    			needAdd = false;
    			// The inner loop stops at the first pApps entry it replaces. A matching entry that
    			// is not replaced does not stop the scan, so a later duplicate of the same package
    			// can still be replaced. If a package matches but nothing is replaced, the SDK app
    			// is dropped.
    			if(needReplace(application, pApplication)){
    				needRemoveApp.add(pApplication);
    				needAddApp.add(application);
    				break;
    			}
    		}
    		if(needAdd){
    			needAddApp.add(application);
    		}
    	}
    	for(Application pApplication : needRemoveApp){
    		pApps.remove(pApplication);
    	}
    	for(Application application : needAddApp){
    		pApps.add(application);
    	}
	    // pApps is modified in place and returned, so it must be a mutable list, and the caller's
	    // list changes too.
	    return pApps;
	}
	
	/**
	 * 查询所有乐号应用
	 * 返回daydayup应用列表
	 * @param context
	 * @return
	 */
	private static List<AppInfo> queryAllLeFamilyApps( Context context , List< Application > allSyncedApps){
		// An UpgradeException gives an empty list rather than null; other exceptions are not
		// caught here. On success, otherAppList entries come before appList entries.
		long start = System.currentTimeMillis();
		List< AppInfo > appInfoList = new ArrayList< AppInfo >();
		ArrayList< PackageEntry > entries = constructQueryParam(context,allSyncedApps);
		AppLists daydayupLists;
		UpgradeException upgradeException = null;
		try {
			UpgradeApi api = new UpgradeApi(context);
            daydayupLists= api.getOperableApps(entries);
			appInfoList.addAll(daydayupLists.otherAppList);
			appInfoList.addAll(daydayupLists.appList);
		}catch (UpgradeException e) {
			LogHelper.e(TAG, "Daydayup Query Exception", e);
			upgradeException = e;
			Tracer.trackNetworkException("s" + start, "http://daydayup/getAllLenovoApps", e.result, e.getMessage());
		} finally {
			long delta = System.currentTimeMillis() - start;
			if(upgradeException != null){
				Tracer.traceDaydayupQuery("s" + start, "http://daydayup/getAllLenovoApps", upgradeException.result,-1, delta);
			}else {
				Tracer.traceDaydayupQuery("s" + start, "http://daydayup/getAllLenovoApps", 200,appInfoList.size(), delta);
			}
		}
		return appInfoList;
	}
	
	/**
	 * 获取所有乐号应用并与pApplist合并
	 * @param pApplist
	 */
	public static List<Application> queryMergedAllLeFamilyApps( Context context , List< Application > pApplist){
		// Queries with every installed app rather than with pApplist, which serves only as the
		// merge target.
		List< AppInfo >sdkApp = queryAllLeFamilyApps(context,AbstractLocalManager.getAllInstalledAppList());
		List<Application> apps =  getSdkUpgradeApp(sdkApp);
		return mergeUpgradeApp(apps , pApplist);
	}
	
	
	public static List<Application> getUpgradeAndMergeAppFromSdk(Context context , List< Application > pApplist){
		// Like queryMergedAllLeFamilyApps, this queries with all installed apps and merges the
		// result into pApplist in place.
		List< AppInfo > sdkApp = getUpgradeAppFromSdk(context , AbstractLocalManager.getAllInstalledAppList());
		List<Application> apps =  getSdkUpgradeApp(sdkApp);
		return mergeUpgradeApp(apps, pApplist);
	}
}
