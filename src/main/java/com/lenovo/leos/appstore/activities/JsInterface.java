/*
 * Reports an app's status as a short English key. It looks up the status bean for a package and
 * version pair, then maps the bean's status text to one of the constants below. Text that is empty
 * or matches none of them yields "unknown" and is logged as an error.
 */
package com.lenovo.leos.appstore.activities;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;

public class JsInterface {
    
    protected static final String TAG = "JsInterface";

    /**
     * These are the values translateStatus can return, besides "unknown".
     */
    public static final String APPSTATUS_PAUSED = "pause";
    public static final String APPSTATUS_CONTINUE = "continue";
    public static final String APPSTATUS_INSTALL = "install";
    public static final String APPSTATUS_RUN = "run";
    public static final String APPSTATUS_DOWNLOAD = "download";
    public static final String APPSTATUS_NEEDUPDATE = "update";
    public static final String APPSTATUS_INSTALLING = "installing";
    public static final String APPSTATUS_PRE = "prepare";
    public static final String APPSTATUS_WAIT = "wait";
    public static final String APPSTATUS_BESTUPDATE = "bestUpdate";
    
    public String getApp5Status(String packageName, String versionCode) {
        // The lookup key joins package name and version code with "#", e.g. com.example.app#12.
        AppStatusBean status = DataModel.getAppStatusBean(packageName+"#"+versionCode);
        String result = translateStatus(status.getStatus());
        Log.v(TAG, "getStatus() packageName=" + packageName + ",versionCode=" + versionCode + ",cnStatus="+status.getStatus()+",enStatus=" + result);
        return result;
    }
    
    // Maps the Chinese status text shown on the button to its English status key
    protected String translateStatus(String cnStatus) {
        String enStatus = "unknown";
        // Empty input is logged here, then logged again in the final else because it matches no
        // branch, and it still returns "unknown".
        if (TextUtils.isEmpty(cnStatus)) {
            Log.e(TAG, "Status is invalidate! cnStatus = " + cnStatus);
        }
        // Each branch compares the whole string exactly, so text that differs by spacing or extra
        // characters falls through to "unknown".
        if ("\u6682\u505c".equals(cnStatus)) {
            enStatus = APPSTATUS_PAUSED;
        } else if ("\u7ee7\u7eed".equals(cnStatus)) {
            enStatus = APPSTATUS_CONTINUE;
        } else if ("\u5b89\u88c5".equals(cnStatus)) {
            enStatus = APPSTATUS_INSTALL;
        } else if ("\u6253\u5f00".equals(cnStatus)) {
            enStatus = APPSTATUS_RUN;
        } else if ("\u4e0b\u8f7d".equals(cnStatus)) {
            enStatus = APPSTATUS_DOWNLOAD;
        } else if ("\u66f4\u65b0".equals(cnStatus)) {
            enStatus = APPSTATUS_NEEDUPDATE;
        } else if ("\u5b89\u88c5\u4e2d".equals(cnStatus)) {
            enStatus = APPSTATUS_INSTALLING;
        } else if ("\u51c6\u5907\u4e2d".equals(cnStatus)) {
            enStatus = APPSTATUS_PRE;
        } else if ("\u7b49\u5f85".equals(cnStatus)) {
            enStatus = APPSTATUS_WAIT;
        } else if ("\u7701\u6d41\u91cf\u66f4\u65b0".equals(cnStatus)) {
            enStatus = APPSTATUS_BESTUPDATE;
        } else {
            Log.e(TAG, "Status is not exist! cnStatus = " + cnStatus);
        }
        return enStatus;
    }
}
