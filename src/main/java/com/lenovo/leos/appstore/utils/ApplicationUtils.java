/*
 * Gathers app-level helpers around the store session and the main page. They build an Application
 * record from a launch intent, check in to the AMS session once, schedule a self-update check, and
 * load the root page contents. Loaded page contents are shared through DataModel under the key
 * Main#mRoot, with reads and writes serialized on MAINROOT_Lock. A separate Boolean key tells
 * other code whether a load is in progress.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.leos.ams.AllPageContentResponse;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.syncdata.CheckDB;
import com.lenovo.leos.appstore.download.model.DataModel;

public final class ApplicationUtils {
    private static final String TAG = "ApplicationUtils";
    private static final String MAINROOT = "Main#mRoot";
    private static final String KEY_FECTHING_MAINROOT_PAGE_CONTENT  = "Fetching#Main#mRoot";

    /**
     * Starts from the Application serialized in the extras, or an empty one, then lets the intent
     * URI overwrite package name and version code. For the first scheme pair, up to four parameter
     * names are tried in order until one is non-empty; e.g. ?pkgname=a.b&vercode=7 yields package
     * a.b and version "7". If none is present, null is still written, replacing any value from the
     * extras.
     */
    public static Application fromIntent(Intent intent) {
        Application appData = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            appData = (Application) bundle
                    .getSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA);
        }
        if (appData == null) {
            appData = new Application();
        }
        Uri uri = intent.getData();
        if (uri != null && uri.toString().length() > 0) {
            String scheme = uri.getScheme();
            if (scheme.equals("magicplus") || scheme.equals("magicplusall")) {
                String app_packagename = uri
                        .getQueryParameter("app_packagename");
                if (TextUtils.isEmpty(app_packagename)) {
                    app_packagename = uri.getQueryParameter("package_name");
                }
                if (TextUtils.isEmpty(app_packagename)) {
                    app_packagename = uri.getQueryParameter("packagename");
                }
                if (TextUtils.isEmpty(app_packagename)) {
                    app_packagename = uri.getQueryParameter("pkgname");
                }

                String app_versioncode = uri
                        .getQueryParameter("app_versioncode");
                if (TextUtils.isEmpty(app_versioncode)) {
                    app_versioncode = uri.getQueryParameter("version_code");
                }
                if (TextUtils.isEmpty(app_versioncode)) {
                    app_versioncode = uri.getQueryParameter("versioncode");
                }
                if (TextUtils.isEmpty(app_versioncode)) {
                    app_versioncode = uri.getQueryParameter("vercode");
                }
                appData.setPackageName(app_packagename);
                appData.setVersioncode(app_versioncode);
            } else if (scheme.equals("market") || scheme.equals("lestore")) {
                String app_packagename = uri.getQueryParameter("id");
                String app_versioncode = uri.getQueryParameter("vcode");
                appData.setPackageName(app_packagename);
                appData.setVersioncode(app_versioncode);
            } else if (scheme.equals("http")) {
                String app_packagename = uri.getQueryParameter("id");
                appData.setPackageName(app_packagename);
                String app_versioncode = uri.getQueryParameter("vcode");
                appData.setVersioncode(app_versioncode);
            }
        }
        return appData;
    }

    /**
     * Initialization is only attempted while the shared flag is false, and only a 200 result sets
     * it. A failed attempt is therefore retried on the next call, while after a success later
     * calls return true without contacting the server.
     */
    public static boolean amsCheckIn(Context context) {
        if (! LeApp.Constant.SessionStatus.isAMSSessionOk) {
            int code = AmsSession.initAms(context);
            if (code == 200) {
                Tracer.amsCheckIn();
                LeApp.Constant.SessionStatus.isAMSSessionOk = true;
            }
        }
        return LeApp.Constant.SessionStatus.isAMSSessionOk;
    }

    public static void amsCheckOut(Context context) {
        final CategoryDataProvidor5 cdp = new CategoryDataProvidor5();
        cdp.quitClient5(context);
    }

    /**
     * Runs the self-update check on the business handler 3000 ms later. A null context skips the
     * check, and any exception is discarded.
     */
    public static void checkSelfUpdate(final Context ctx) {
        long interval = 3000;
        LeApp.getBusiness0Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ctx != null) {
                        SelfUpdater.selfUpdate(ctx);
                    }
                }
                catch (Exception e) {
                }
            }
        }, interval);
    }

    /**
     * A missing or non-Boolean value counts as not fetching.
     */
    public static boolean isFetchingMainRootPageContents() {
        Object obj = DataModel.get(KEY_FECTHING_MAINROOT_PAGE_CONTENT);
        if (obj != null && obj instanceof Boolean) {
            return (Boolean)obj;
        }
        return false;
    }

    public static AllPageContentResponse getPageContents() {
        synchronized (MAINROOT_Lock) {
            return (AllPageContentResponse) DataModel.get(MAINROOT);
        }
    }

    private static final Object MAINROOT_Lock = new Object();
    public static AllPageContentResponse loadPageContents(Context context) {
        AllPageContentResponse data = null;
        try {
            // The flag is raised before any work and lowered in finally, so it goes back to false
            // even when check-in or the request throws.
            DataModel.put(KEY_FECTHING_MAINROOT_PAGE_CONTENT, Boolean.valueOf(true));
            if (amsCheckIn(context)) {
                // On a 2G connection the cached variant is used; otherwise a fresh request is
                // made.
                if (Tool.is2GNetWork()) {
                    CategoryDataProvidor5 cdp5 = new CategoryDataProvidor5();
                    data = cdp5.getAllPageContents6Cached(context, "-1");

                    // Only non-empty results replace the shared copy, so a null or empty response
                    // keeps the previous contents while still being returned to the caller. If
                    // check-in fails, the result is null.
                    if (data != null && data.getItemCount() > 0) {
                        synchronized (MAINROOT_Lock) {
                            DataModel.put(MAINROOT, data);
                        }
                    }
                } else {
                    CategoryDataProvidor5 cdp5 = new CategoryDataProvidor5();
                    data = cdp5.getAllPageContents6(context, "-1");
                    if (data != null && data.getItemCount() > 0) {
                        synchronized (MAINROOT_Lock) {
                            DataModel.put(MAINROOT, data);
                        }
                    }
                }
            }
        } finally {
            DataModel.put(KEY_FECTHING_MAINROOT_PAGE_CONTENT, Boolean.valueOf(false));
        }
        return data;
    }

    public static AllPageContentResponse loadCachedPageContents(Context context) {
        CategoryDataProvidor5 cdp5 = new CategoryDataProvidor5();
        AllPageContentResponse data = cdp5.getAllPageContents6Cached(context, "-1");
        return data;
    }

    /**
     * Bypasses the cache and, unlike loadPageContents, neither checks in nor raises the fetching
     * flag.
     */
    public static AllPageContentResponse reloadPageContents(Context context) {
        CategoryDataProvidor5 cdp5 = new CategoryDataProvidor5();
        AllPageContentResponse data = cdp5.getAllPageContents6NoCache(context, "-1");
        if (data != null && data.getItemCount() > 0) {
            synchronized (MAINROOT_Lock) {
                DataModel.put(MAINROOT, data);
            }
        }
        return data;
    }

    /**
     * The version check runs only when the database reports ready, with autosync passed through
     * unchanged. The elapsed milliseconds are logged either way.
     */
    public static void loadPageData(final Context context, boolean autosync){
    	long syncstart = System.currentTimeMillis();
        if (DBUtil.isDBOk(context)) {
            CheckDB.checkVersion(context, autosync);
        }
        LogHelper.d(TAG, "loadPageData cost time:" + (System.currentTimeMillis() - syncstart));
    }
}
