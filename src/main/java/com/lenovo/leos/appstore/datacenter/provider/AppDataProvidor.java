/*
 * Wraps server requests and local database work into response or result objects for callers. Each
 * network method calls a request helper inherited from DataProvidor, which hands back an
 * HttpReturn. It parses the returned bytes only when the status is HTTP 200. Otherwise it logs the
 * status, and any exception is caught and logged rather than thrown. Most network methods build
 * their response before the request, so on failure they return an unparsed default object instead
 * of null. The paged list queries fill an AppListDataResult with the status code, a type id and
 * paging fields, and use -2 as the code when an exception occurs. The database methods hold
 * DBUtil.writeLock and run the appPropertyDao call inside a transaction that is always ended, with
 * the database closed, in a finally block.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.leos.ams.AddFavoriteAppRequest;
import com.lenovo.leos.ams.AddReviewRequest;
import com.lenovo.leos.ams.AmsRSyncRequest;
import com.lenovo.leos.ams.AppDetailSubscribeRequest5;
import com.lenovo.leos.ams.CheckUpdateRequest;
import com.lenovo.leos.ams.CloudScanDangerAppRequest;
import com.lenovo.leos.ams.CloudScanPirateAppRequest;
import com.lenovo.leos.ams.DeleteFavoriteAppRequest;
import com.lenovo.leos.ams.FavoriteAppRequest;
import com.lenovo.leos.ams.GetSystemParamsRequest;
import com.lenovo.leos.ams.GetUserAppsRequest;
import com.lenovo.leos.ams.GiftBagObtainRequest;
import com.lenovo.leos.ams.IsFavoriteRequest;
import com.lenovo.leos.ams.QueryUpgradeRequestSmartV2;
import com.lenovo.leos.ams.QueryUpgradeRequestSmartV2;
import com.lenovo.leos.ams.SearchAppRequest;
import com.lenovo.leos.ams.ShareAppRequest;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.data.SubscribeEntity;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.db.entity.AppProperty;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerRequest;
import com.lenovo.leos.appstore.datacenter.db.entity.Comment;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.datacenter.result.QueryUpgradeAppListDataResult;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.net.HttpReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 数据查询，从网络服务及db查询结果，包装成result对象
 */
public class AppDataProvidor extends DataProvidor {
    private static final String TAG = "AppDataProvidor";
    /**
     * Generic message shared by most catch blocks, so the attached stack trace is what tells one
     * failure from another in the log.
     */
    private static final String msg = "unknow error";

    /**
     * Sends the favorite request through the inherited addFavoriteApp helper. The response exists
     * before the call, so a non-200 status or an exception still returns it with nothing parsed.
     * Callers should read its fields rather than test it for null.
     */
    public AddFavoriteAppRequest.AddFavoriteAppResponse addFavoritesApp(Context context, Application app) {
        AddFavoriteAppRequest.AddFavoriteAppResponse response = new AddFavoriteAppRequest.AddFavoriteAppResponse();
        try {
            HttpReturn hr = addFavoriteApp(context, app);
            // Only a 200 status is parsed. Every other status code is logged and otherwise
            // ignored.
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.d("zz", "addFavoritesApp : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }

    /**
     * Posts a review through addReviewRequest, using the same parse-on-200, log-otherwise pattern
     * as the other network methods here.
     */
    public AddReviewRequest.AddReviewResponse addReview(Context context, Comment review) {
        AddReviewRequest.AddReviewResponse response = new AddReviewRequest.AddReviewResponse();
        try {
            HttpReturn hr = addReviewRequest(context, review);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.d("zz", "addReview : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }
    /**
     * Passes the whole list of CloudDangerRequest entries and the getBehavior flag to
     * queryCloudScanApks in one request, then parses the danger-scan response when the status is
     * 200.
     */
    public CloudScanDangerAppRequest.CloudScanDangerAppResponse cloudScanDangerApks(Context context, List<CloudDangerRequest> apks,boolean getBehavior) {
    	CloudScanDangerAppRequest.CloudScanDangerAppResponse response = new CloudScanDangerAppRequest.CloudScanDangerAppResponse();
        try {
            HttpReturn hr = queryCloudScanApks(context, apks , getBehavior);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.d("zz", "CloudScanDangerAppResponse : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }
    /**
     * Same flow as cloudScanDangerApks, with the same list type and flag, but it goes through
     * queryCloudPirateScanApks and parses into the pirate-scan response type.
     */
    public CloudScanPirateAppRequest.CloudScanPirateAppResponse cloudScanPirateApks(Context context, List<CloudDangerRequest> apks,boolean getBehavior) {
    	CloudScanPirateAppRequest.CloudScanPirateAppResponse response = new CloudScanPirateAppRequest.CloudScanPirateAppResponse();
        try {
            HttpReturn hr = queryCloudPirateScanApks(context, apks , getBehavior);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.d("zz", "CloudScanDangerAppResponse : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }

    /**
     * Removes all the given apps from favorites in a single request through delFavoriteApps. A
     * failed request leaves the default response.
     */
    public DeleteFavoriteAppRequest.DeleteFavoriteAppResponse delFavoritesApps(Context context, List<Application> apps) {
        DeleteFavoriteAppRequest.DeleteFavoriteAppResponse response = new DeleteFavoriteAppRequest.DeleteFavoriteAppResponse();
        try {
            HttpReturn hr = delFavoriteApps(context, apps);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.d("zz", "delFavoritesApps : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }

    /**
     * Calls doSubcribeAction with the fixed action value 2 and does not parse the response body.
     * It returns true only for HTTP 200, and false for any other status or for an exception.
     */
    public boolean doUnsubcribeAction(Context context, SubscribeEntity subscribeEntity) {
        boolean ret = false;
        try {
            HttpReturn hr = doSubcribeAction(context, subscribeEntity, 2);

            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                LogHelper.d("edison", "subcribeOrUnsubcribeApp true: " + hr.getCode());
                ret = true;
            } else {
                LogHelper.d("edison", "subcribeOrUnsubcribeApp false: " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }

        return ret;
    }

    /**
     * Lists downloads that are not yet installed. First it builds a set of "package#versionCode"
     * keys for installed packages, then checks each download record against it. A record whose key
     * matches is deleted and skipped, and each remaining record becomes an Application. Example:
     * an installed com.example.a at version 5 gives the key "com.example.a#5". A download of that
     * package at version 5 is deleted, while one at version 6 stays in the list.
     */
    public List<Application> getDownloadAppListResult(Context context) {
        HashSet<String> installApps = new HashSet<String>();
        PackageManager pm = context.getPackageManager();
        // If getPackageManager returns null, the set stays empty, so no download counts as
        // installed and none is deleted.
        if (pm != null) {
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            String packageName;
            for (PackageInfo pi : packages) {
                packageName = pi.packageName;
                // The store's own package is left out of the set, so downloads of this package are
                // never deleted by this method.
                if (packageName.equalsIgnoreCase(context.getPackageName())) {
                    continue;
                }
                // Joining the name with the version code means that a download of a different
                // version of an installed app is kept, not treated as finished.
                installApps.add(packageName + "#" + pi.versionCode);
            }
        }

        List<Application> applications = new ArrayList<>();
        // The size() call and the loop assume the returned list is non-null. An empty list simply
        // gives an empty result.
        List<DownloadInfo> downloadInfos = DownloadHelpers.getAllDownloadInfo(context, false);
        LogHelper.d("edison", "获取的正在下载应用的size:" + downloadInfos.size());
        if (downloadInfos.size() > 0) {
            for (DownloadInfo info : downloadInfos) {
                if (installApps.contains(info.getPackageName() + "#" + info.getVersionCode())) {
                    // 下载完毕已经安装完成，同时删除安装包
                    DownloadUtil.deleteDownload(context, info);
                    continue;
                }
                // Copies the download record's fields into a new Application. The state comes from
                // the download status, and the install path becomes the APK file path, so callers
                // can show progress and locate the file.
                Application application = new Application();
                application.setName(info.getAppName());
                application.setIconAddr(info.getIconAddr());
                application.setPackageName(info.getPackageName());
                application.setVersioncode(info.getVersionCode());
                application.setVersion(info.getVersionName());
                application.setState(info.getDownloadStatus());
                application.setFileDownloadUrl(info.getDownloadUrl());
                application.setApkFilePath(info.getInstallPath());
                applications.add(application);
            }
        }

        return applications;
    }

    /**
     * Fetches one page of favorites. On 200, the parsed item list, the finish flag and the si and
     * c values passed in are stored on the result under type id "getFavoritesAppList". On an
     * exception, the code becomes -2.
     */
    public AppListDataResult getFavoritesAppListFromHttp(Context context, int si, int c) {
        AppListDataResult result = new AppListDataResult();
        try {
            HttpReturn hr = queryFavoritesApp(context, si, c);
            FavoriteAppRequest.FavoriteAppResponse response = new FavoriteAppRequest.FavoriteAppResponse();
            // The status code is stored before the status check. A non-200 reply therefore keeps
            // its real code, while a parse failure after a 200 overwrites it with -2 in the catch
            // block.
            result.setCode(hr.getCode());
            result.setTypeId("getFavoritesAppList");
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
                result.setDataList(response.getItemList());
                result.setFinished(response.isFinish());
                result.setSi(si);
                result.setC(c);
            } else {
                LogHelper.d("zz", "getFavoritesAppListFromHttp : " + result.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
            result.setCode(-2);
        }
        return result;
    }

    /**
     * Uses the same subcribeApp helper as subcribeOrUnsubcribeApp, passing versionCode in the slot
     * where that method passes appId. On 200 it returns the parsed status. On any other status, or
     * after an exception, it returns whatever status the unparsed default response holds.
     */
    public String getSubcribeAppStatus(Context context, String packageName, String versionCode,
            int pageFrom) {
        AppDetailSubscribeRequest5.AppDetailSubscribeResponse5 subscribeResponse = new AppDetailSubscribeRequest5.AppDetailSubscribeResponse5();
        try {
            HttpReturn hr = subcribeApp(context, packageName, versionCode, pageFrom);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                subscribeResponse.parseFrom(hr.bytes);
                LogHelper.d("edison",
                        "getSubcribeAppStatus : " + subscribeResponse.getSubscribeStatus());
                return subscribeResponse.getSubscribeStatus();
            } else {
                LogHelper.d("edison",
                        "getSubcribeAppStatus : " + subscribeResponse.getSubscribeStatus());
                return subscribeResponse.getSubscribeStatus();
            }

        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return subscribeResponse.getSubscribeStatus();
    }

    /**
     * Requests system parameters through querySystemParams. A failed call returns the default
     * response with no fields parsed.
     */
    public GetSystemParamsRequest.SystemParamsResponse getSystemParams(Context context) {
        GetSystemParamsRequest.SystemParamsResponse response = new GetSystemParamsRequest.SystemParamsResponse();
        try {
            HttpReturn hr = querySystemParams(context);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.d("AppDataProvidor", "SystemParamsResponse : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }

    /**
     * Handles the status in three cases. A 200 is parsed. Any other code except -1 marks the
     * response successful without parsing anything, so a status such as 404 reports success with
     * empty fields. A -1 is only logged and leaves the default response.
     */
    public CheckUpdateRequest.CheckUpdateResponse getUpdateInfo(Context context, String packageName, String sign,
            long apkUpdateSesrviceIntervalMillis) {
        CheckUpdateRequest.CheckUpdateResponse response = new CheckUpdateRequest.CheckUpdateResponse();
        try {
            HttpReturn hr = queryUpdateInfo(context, packageName, sign,
                    apkUpdateSesrviceIntervalMillis);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else if (hr.getCode() != -1) {
                response.setIsSuccess(true);
            } else {
                LogHelper.d("zz", "getUpdateInfo : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }
    
    /**
     * Queries upgrades through queryUpgradeSmartV2 and returns the parsed application list. It
     * returns null unless the status is 200 and parsing succeeds, and exceptions are swallowed
     * without logging, so callers must check for null.
     */
    public ArrayList<Application> getUpgradeCpsListFromHttp(Context context, List<Application> applications,
            long time, String osInfo) {
        ArrayList<Application> result = null;
        try {
            QueryUpgradeRequestSmartV2.QueryUpgradeSmartV2Response response = new QueryUpgradeRequestSmartV2.QueryUpgradeSmartV2Response();
            HttpReturn hr = queryUpgradeSmartV2(context, applications, time, osInfo);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
                result = response.getApplicationItemList();
            }
        } catch (Exception e) {
        	result = null;
        }
        return result;
    }
    
    /**
     * Uses queryUpgradeApp but parses the reply with the SmartV2 response type. On 200 it copies
     * the unexist list, the update list and the action list onto the result under type id
     * "QueryUpgradeAppList". A non-200 status is logged at error level, and an exception sets the
     * code to -2.
     */
    public QueryUpgradeAppListDataResult getUpgradeAppListFromHttp(Context context, List<Application> applications,
            long time, String osInfo) {
        QueryUpgradeAppListDataResult result = new QueryUpgradeAppListDataResult();
        try {
            QueryUpgradeRequestSmartV2.QueryUpgradeSmartV2Response response = new QueryUpgradeRequestSmartV2.QueryUpgradeSmartV2Response();
            HttpReturn hr = queryUpgradeApp(context, applications, time, osInfo);
            result.setCode(hr.getCode());
            result.setTypeId("QueryUpgradeAppList");
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
                ArrayList<Application> unexistList = response.getUnExistAppList();
                ArrayList<Application> updateAppList = response.getApplicationItemList();
                result.setUnExistList(unexistList);
                result.setUpdateAppList(updateAppList);                
                result.setAppActionList(response.getAppActionList());
                
            } else {
                LogHelper.e(TAG, "getUpgradeAppListFromHttp : " + result.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
            result.setCode(-2);
        }
        return result;
    }

    /**
     * Inserts app properties while holding DBUtil.writeLock for the whole open-transaction-close
     * sequence, so other blocks that synchronize on that lock cannot interleave. It returns 0 on
     * success and -1 on an exception. The finally block still runs on that early return, so the
     * transaction is ended and the database closed in both cases.
     */
    public int insertAppPropertyToDB(Context context, List<AppProperty> properties) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                appPropertyDao.insert(properties, db);
                // This mark must be the last step inside the try. If anything throws before it,
                // SQLiteDatabase rolls back the inserts when the transaction is ended in finally.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return 0;
        }
    }

    /**
     * Sends only the package name and version code. Because these are read inside the try, a null
     * app is caught and logged, and the default response is returned.
     */
    public IsFavoriteRequest.IsFavoriteResponse isFavoriteApp(Context context, Application app) {
        IsFavoriteRequest.IsFavoriteResponse response = new IsFavoriteRequest.IsFavoriteResponse();
        try {
            HttpReturn hr = queryIsFavoriteApp(context, app.getPackageName(), app.getVersioncode());
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.d("zz", "isFavoriteApp : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }

    /**
     * Requests a gift bag card for pkgName through obatinGiftBag. A null return or a non-200
     * status leaves the response unparsed, and an exception is logged with the default response
     * returned.
     */
    public GiftBagObtainRequest.GiftBagObtainResponse obtainGiftBagCard(Context context, String pkgName) {
        GiftBagObtainRequest.GiftBagObtainResponse response = new GiftBagObtainRequest.GiftBagObtainResponse();
        GiftBagObtainRequest giftBagRequest = new GiftBagObtainRequest(context);
        giftBagRequest.setData(pkgName);
        try {
            HttpReturn hr = obatinGiftBag(context, pkgName);
            if (hr != null && hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.e(TAG, "GiftBagObtainResponse.code: " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }

    /**
     * Reads every stored app SHA1 record through the DAO while holding the same write lock and
     * transaction as the writers. It returns null if an exception happens before the DAO result is
     * assigned.
     */
    public List<AppProperty> queryAllAppSHA1(Context context) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            List<AppProperty> list = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                list = appPropertyDao.queryAllAppSHA1(db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, msg, e);
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return list;
        }
    }

    /**
     * Sends a reply through replyRequest and parses it into the same AddReviewResponse type that
     * addReview uses.
     */
    public AddReviewRequest.AddReviewResponse replyComment(Context context, Comment reply) {
        AddReviewRequest.AddReviewResponse response = new AddReviewRequest.AddReviewResponse();
        try {
            HttpReturn hr = replyRequest(context, reply);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.d("zz", "replyComment : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }

    /**
     * Passes null as the final argument to querySearchApp. On 200 it stores the parsed list, the
     * finish flag, the total count, and the si and c values under type id "searchApp". On an
     * exception, the code becomes -2.
     */
    public AppListDataResult searchApp(Context context, int si, int c, String queryStr,
            String filter, String sortType) {
        AppListDataResult result = new AppListDataResult();
        try {
            HttpReturn hr = querySearchApp(context, si, c, queryStr, filter, sortType, null);
            SearchAppRequest.SearchAppResponse response = new SearchAppRequest.SearchAppResponse();
            result.setCode(hr.getCode());
            result.setTypeId("searchApp");
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
                result.setDataList(response.getApplicationItemList());
                result.setFinished(response.isFinish());
                result.setSi(si);
                result.setAllCount(response.getAllCount());
                result.setC(c);
            } else {
                LogHelper.d("zz", "searchApp : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
            result.setCode(-2);
        }
        return result;
    }

    /**
     * Shares an app by sending its package name, its version code and the isWechat2moments flag to
     * queryShareApp.
     */
    public ShareAppRequest.ShareAppResponse shareApp(Context context, Application app, boolean isWechat2moments) {
        ShareAppRequest.ShareAppResponse response = new ShareAppRequest.ShareAppResponse();
        try {
            HttpReturn hr = queryShareApp(context, app.getPackageName(), app.getVersioncode(),
                    isWechat2moments);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.d("zz", "shareApp : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }

    /**
     * Returns true only when subcribeApp answers with HTTP 200. The body is never parsed, so the
     * actual subscription status must be read through getSubcribeAppStatus.
     */
    public boolean subcribeOrUnsubcribeApp(Context context, String packageName, String appId,
            int pageFrom) {
        boolean ret = false;
        try {
            HttpReturn hr = subcribeApp(context, packageName, appId, pageFrom);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                LogHelper.d("edison", "subcribeOrUnsubcribeApp true: " + hr.getCode());
                ret = true;
            } else {
                LogHelper.d("edison", "subcribeOrUnsubcribeApp false: " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return ret;
    }

    /**
     * Sends pkgName and keyWord through amsRSync. A non-200 status is logged at error level and
     * the default response is returned.
     */
    public AmsRSyncRequest.AmsRSyncResponse syncAppDetail(Context context, String pkgName, String keyWord) {
        AmsRSyncRequest.AmsRSyncResponse response = new AmsRSyncRequest.AmsRSyncResponse();
        try {
            HttpReturn hr = amsRSync(context, pkgName, keyWord);
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
            } else {
                LogHelper.e(TAG, "AmsRSyncResponse.code: " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        }
        return response;
    }

    /**
     * Updates app properties under the write lock and in a transaction, like
     * insertAppPropertyToDB. It returns the DAO's long result cast to int, so a DAO result of 3
     * returns 3, while an exception returns -1. Values beyond the int range are truncated by the
     * cast.
     */
    public int updateAppPropertyToDB(Context context, List<AppProperty> properties) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            long result = -1;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                result = appPropertyDao.update(properties, db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return (int) result;
        }
    }

    /**
     * Passes strParamIgnore to queryDownloadedApps and stores the parsed application list under
     * type id "userApp". The si and c fields are never set here. An exception sets the code to -2.
     */
    public AppListDataResult userApps(Context context, String strParamIgnore) {
        AppListDataResult result = new AppListDataResult();
        try {
            HttpReturn hr = queryDownloadedApps(context, strParamIgnore);
            GetUserAppsRequest.GetUserAppsResponse response = new GetUserAppsRequest.GetUserAppsResponse();
            result.setCode(hr.getCode());
            result.setTypeId("userApp");
            if (hr.getCode() == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
                result.setDataList(response.getApplicationItemList());
                // The whole list arrives in one reply, so the result is always marked finished on
                // a 200, and callers will not ask for a further page.
                result.setFinished(true);// 没有分页
            } else {
                LogHelper.d("zz", "userApps : " + hr.getCode());
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
            result.setCode(-2);
        }
        return result;
    }
}
