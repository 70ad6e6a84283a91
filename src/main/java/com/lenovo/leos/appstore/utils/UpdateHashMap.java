/*
 * Caches download and install button state per app on top of ConcurrentHashMap, keyed by
 * "packageName#versionCode". A read through get never yields null: on a miss it builds a bean from
 * the installed version and the best-update list, then stores it. Each put also passes the key to
 * observers registered under the exact key, under packageName#0 and under packageName#, so views
 * bound to a versionless key follow versioned updates. remove clears the download record, drops
 * the entry and puts back the bean DataModel supplies, which notifies those observers again.
 */
package com.lenovo.leos.appstore.utils;

import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.BtnStatus;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.download.DownloadInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * HashMap for updatable app
 */
public class UpdateHashMap extends ConcurrentHashMap<String, AppStatusBean> {

    private static final long serialVersionUID = 1L;

    /**
     * get AppStatusBean with key pkg#vcode. Never returns null: if no bean is
     * cached yet, a default one is built from the local app state and cached.
     *
     * @param pkgNameVcode
     */
    @Override
    public AppStatusBean get(Object pkgNameVcode) {
        // This first read takes no lock. The synchronized block reads again because another thread
        // may have stored a bean between this miss and taking the lock, so each key gets a single
        // default bean.
        AppStatusBean bean = super.get(pkgNameVcode);
        if (bean == null) {
            synchronized (this) {
                bean = super.get(pkgNameVcode);
                if (bean != null) {
                    return bean;
                }
                // "com.x#120" gives pkgName "com.x" and vcode "120". A key without "#" leaves
                // vcode empty, and convertInteger turns that into 0.
                String[] vals = ((String) pkgNameVcode).split("#");
                String pkgName = "";
                String vcode = "";
                if (vals.length > 0) {
                    pkgName = vals[0];
                }
                if (vals.length > 1) {
                    vcode = vals[1];
                }
                bean = new AppStatusBean();
                bean.setStatus(BtnStatus.STATE_NONE);
                bean.setCurrentBytes(0L);
                bean.setTotalBytes(1L);
                bean.setProgress(0);
                bean.setSmart(0);
                if (AbstractLocalManager.containsLocalApp(pkgName)) {
                    long localVer = AbstractLocalManager.getLocalApp(pkgName).getVersionCode();
                    int inVer = Util.convertInteger(vcode);
                    // Example: with 100 installed and 120 requested, a best-update version of 120
                    // gives STATE_BESTUPDATE with smart 1. A best version of 110, or none (-1),
                    // gives STATE_UPDATE. A request for 100 or lower gives STATE_LOCAL.
                    if (localVer < inVer) {
                        int bestVer = getBestVersion(pkgName);
                        if (bestVer != -1 && inVer == bestVer) {
                            // the requested version is the best update: smart update
                            bean.setSmart(1);
                            bean.setStatus(BtnStatus.STATE_BESTUPDATE);
                        } else {
                            bean.setStatus(BtnStatus.STATE_UPDATE);
                        }
                    } else {
                        bean.setStatus(BtnStatus.STATE_LOCAL);
                    }
                } else {
                    bean.setStatus(BtnStatus.STATE_NONE);
                }
                // Uses super.put, so building a default bean notifies no observers.
                super.put((String) pkgNameVcode, bean);
            }
        }
        // A progress above 100 is reset to 0 on every read, whether the bean was cached or just
        // built.
        if (bean.getIntProgress() > 100) {
            bean.setProgress(0);
        }
        return bean;
    }

    /**
     * 获取更新时的状态
     *
     * @param pkgNameVcode
     * @return
     */
    public AppStatusBean getForUpdate(Object pkgNameVcode) {
        // Unlike get, a miss here creates a bean that is not cached. A cached bean is changed in
        // place to STATE_UPDATE, so other readers of the map see the change, but no observer is
        // told.
        AppStatusBean bean = super.get(pkgNameVcode);
        if (bean == null) {
            bean = new AppStatusBean();
        }
        bean.setStatus(BtnStatus.STATE_UPDATE);
        return bean;
    }

    @Override
    public AppStatusBean put(String key, AppStatusBean value) {
        super.put(key, value);
        /*
        Notify the observers registered under key = packageName#versionCode,
        packageName#0 and packageName# of the new status.
         */
        AppObservable observable = DataModel.getAppObservable(key);
        if (observable != null) {
            observable.setAppstatusBean(key);
        }

        String[] vals = key.split("#");
        if (vals.length > 0) {
            String pkgName = vals[0];
            //key = packageName+#+versionCode 的情况下，同步 key = packageName+#+0 的应用状态
            String keyNoVersion0 = pkgName + "#0";
            // The equality checks keep a versionless key from notifying its own observer a second
            // time.
            if (!TextUtils.equals(key, keyNoVersion0)) {
                AppObservable observable0 = DataModel.getAppObservable(keyNoVersion0);
                if (observable0 != null) {
                    observable0.setAppstatusBean(key); // key = packageName+#+0 的情况
                }
            }
            //key = packageName+#+versionCode 的情况下，同步 key = packageName+# 的应用状态
            String keyNoVersion = pkgName + "#";
            if (!TextUtils.equals(key, keyNoVersion)) {
                AppObservable observableNoVersion = DataModel.getAppObservable(keyNoVersion);
                if (observableNoVersion != null) {
                    observableNoVersion.setAppstatusBean(key); // key = packageName+# 的情况
                }
            }
        }

        // Returns the new value, not the previous one that Map.put normally returns.
        return value;
    }

    @Override
    public AppStatusBean remove(Object pkgNameVcode) {
        // The entry is replaced rather than deleted, and the replacement bean is what gets
        // returned.
        return resetAppStatus(pkgNameVcode);
    }

    /**
     * Returns -1 when the package is not in the best-update list; get checks for -1 before
     * comparing versions.
     */
    public static int getBestVersion(String pkgName) {
        Application app = AbstractLocalManager.getCanBestUpdateApp().get(pkgName);
        if(app != null)
            return ToolKit.convertInteger(app.getVersioncode());
        else
            return -1;
    }

    private AppStatusBean resetAppStatus(Object pkgNameVcode) {
        String vals[] = ((String) pkgNameVcode).split("#");
        String pkgName = vals[0];
        // vcode is empty when the key has no "#".
        String vcode = vals.length > 1 ? vals[1] : "";
        DownloadInfo.clearInstance(pkgName, vcode);
        super.remove(pkgNameVcode);
        AppStatusBean bean = DataModel.getAppStatusBean((String) pkgNameVcode);
        // Goes through this class's put rather than super.put, so the reset notifies the same
        // three observer keys.
        return put((String) pkgNameVcode, bean);
    }

}
