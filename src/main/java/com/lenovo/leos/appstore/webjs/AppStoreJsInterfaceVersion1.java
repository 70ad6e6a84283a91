/*
 * Connects a WebView page to the app store client. The @JavascriptInterface methods either return
 * a value at once (device, network, screen and account data) or post a Runnable to LeHandler that
 * downloads, pauses, installs or runs apps, shows toasts, or shares. Answers go back to the page
 * as "javascript:" URLs that the Job runnable loads into mWebView: raw script through
 * execJavaScript, or callback('escaped text') through doCallback. A page subscribes to app state
 * by registering callback names and packages. registAppStatusInternal hangs an AppObserver
 * pointing at this object on each package's AppObservable, and updateAppStatus then passes every
 * change to up to three page callbacks. Login and logout listeners rewrite the lpsust cookie for
 * the page's host before notifying or reloading the page.
 */
package com.lenovo.leos.appstore.webjs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.install.InstallUtil;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.net.NetworkHttpRequest;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;
import com.lenovo.leos.uss.PsDeviceInfo;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.DeviceInfo;
import com.sina.weibo.sdk.a.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LeAppStatusListener so the AppObserver instances created in registAppStatusInternal
 * can hand status changes to updateAppStatus. Subclasses must supply getCurPageName and
 * getCurReferer, which feed tracing values and download web ids.
 */
public abstract class AppStoreJsInterfaceVersion1 implements LeAppStatusListener, IAppStoreJsInterfaceVersion1, IWebJsInterface {
    private static final String TAG                        = "AppStoreJsInterface";

    /**
     * Defaults that WeiBoThread substitutes for any empty argument; the one-argument
     * getWeiboAccessToken passes them directly.
     */
    private static final String DEFAULT_WEIBOSDK_APPKEY       = "YOUR_WEIBO_APP_KEY";
    private static final String DEFAULT_WEIBOSDK_REDIRECT_URL = "http://app.example/eventhandle/handle.do";
    private static final String DEFAULT_WEIBOSDK_SCOPE       = "all";
    /**
     * Fixed value handed to page script by getApiLevel.
     */
    private static final int    API_LEVEL                  = 1;
    Context                     mContext;
    WebView                     mWebView;

    /**
     * Cache for getDpi; 0 means not yet computed, so a failed lookup is retried on the next call.
     */
    private int                 mDpi                      = 0;
    //java客户端需要主动注册的Js回调
    private String              mStatusCallback           = null;
    /**
     * Set by downloadWithCallback; updateAppStatusDownload calls it only with the translated
     * status "prepare" for mPackageNameForDownload.
     */
    private String              mStatusCallbackForDownload = null;
    /**
     * Set by inst with a callback; updateAppStatusInstall calls it only with the translated status
     * "run" for mPackageNameForInstall.
     */
    private String              mStatusCallbackForInstall = null;

    //java客户端需要注册的参数
    private String              mPackageNameForDownload   = null;
    /**
     * Each field holds a single name compared with the package part of a status key, so a later
     * downloadWithCallback or inst call replaces the package watched by the earlier one.
     */
    private String              mPackageNameForInstall    = null;

    /**
     * Name of the page function set by registerBackEventCallBack; while it is null,
     * processBackEvent answers 0 without touching the page.
     */
    private String              mBackEventJsCallBack               = null;
    /**
     * Page URL; getRealmId takes the host from it and updateLpsustInCookie builds the cookie
     * target from its scheme, host and port. setUrl replaces it.
     */
    private String              mUriString;
    /**
     * Stored by processBackEvent and invoked later by getResultOfBackPressCallBack when the
     * injected script reports back.
     */
    OnBackEventProcessListener  mBackEventProcessListener = null;
    
    /**
     * Page function set by registerOnEventCallBack; onEvent does nothing while it is null.
     */
    private String              mOnEventJsCallBack        = null;
    /**
     * Passed to the handler constructor in WeiBoThread, so setWeiboSsoActivity has to run before
     * getWeiboAccessToken.
     */
    Activity                    weiboSsoActivity;
    /**
     * Created by WeiBoThread; authorizeCallBack forwards to it only once it exists.
     */
    com.sina.weibo.sdk.a.a.a_2 mSsoHandler;
    a_2                         mAccessToken;

    /**
     * Holds the context used for system services, activity launches and toasts, the view that
     * receives all injected script, and the page URL used for realm and cookie lookups.
     */
    public AppStoreJsInterfaceVersion1(Context cntxt, WebView wView, String urlStr) {
        this.mContext = cntxt;
        mWebView = wView;
        mUriString = urlStr;
    }

    /**
     * type picks the callback field: 0 for page status, 1 for download, 2 for install. Empty
     * packages or callback return before any field changes.
     */
    private void registAppStatusInternal(String packageNames, String callBack, int type) {
        if (TextUtils.isEmpty(packageNames)) {
            LogHelper.w(TAG, "registAppStatus packageNames=null");
            return;
        } else if (TextUtils.isEmpty(callBack)) {
            LogHelper.w(TAG, "registAppStatus callback=null");
            return;
        } else {
            // 0：页面状态回调，1：下载回调，2：安装回调
            switch (type) {
            case 0:
                mStatusCallback = callBack;
                break;
            case 1:
                mStatusCallbackForDownload = callBack;
                break;
            case 2:
                mStatusCallbackForInstall = callBack;
                break;
            default:
                break;
            }

            // Each comma-separated name gets the suffix "#0", so "com.a,com.b" registers the keys
            // "com.a#0" and "com.b#0". An existing observable is reused and any new one is stored
            // back in DataModel. Every call adds a new AppObserver aimed at this object.
            String[] packages = packageNames.split(",");
            for (String name : packages) {
                String pn = name + "#0";
                AppObservable observable = DataModel.getAppObservable(pn);
                if (null == observable) {
                    observable = new AppObservable(pn);
                }

                AppObserver observer = new AppObserver();
                observer.setView(this);
                observable.addObserver(observer);

                DataModel.putAppObservable(pn, observable);
            }
        }
    }

    /**
     * Hands an activity result to mSsoHandler; it does nothing before WeiBoThread has created the
     * handler.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if(mSsoHandler!=null){
            mSsoHandler.a(requestCode, resultCode, data);
        }
    }
    
    /**
     * Posted by getWeiboAccessToken. It fills empty arguments with the defaults, creates
     * mSsoHandler for weiboSsoActivity, and then reports the outcome to the page callback.
     */
    private class WeiBoThread implements Runnable {
        private String callback;
        private String appKey;
        private String redirectUrl;
        private String scope;

        public WeiBoThread(String callback, String appKey, String redirectUrl, String scope) {
            this.callback = callback;
            this.appKey = appKey;
            this.redirectUrl = redirectUrl;
            this.scope = scope;
        }

        @Override
        public void run() {
            boolean result = true;
            String msg = "";

            if (TextUtils.isEmpty(appKey))
                appKey = DEFAULT_WEIBOSDK_APPKEY;
            if (TextUtils.isEmpty(redirectUrl))
                redirectUrl = DEFAULT_WEIBOSDK_REDIRECT_URL;
            if (TextUtils.isEmpty(scope))
                scope = DEFAULT_WEIBOSDK_SCOPE;

            try {
                mSsoHandler = new com.sina.weibo.sdk.a.a.a_2(weiboSsoActivity, appKey, redirectUrl, scope);
            } catch (Exception e) {
                LogHelper.w(TAG, e.getMessage(), e);
                msg = e.getMessage();
                result = false;
            }

            // Example: callback "cb" after success produces
            // cb('{"success":true,"accessToken":"","msg":""}'). accessToken is always empty here.
            // On failure msg carries the exception message; a null message leaves the key out,
            // because JSONObject.put drops null values.
            execJavaScript(callback + "('" + getWeiboAccessTokenJson(result, "", msg) + "')");
        }
    }

    /**
     * Returns null only when both action and data are empty. A missing action becomes ACTION_VIEW,
     * so ("", "tel:123") yields a VIEW intent with data tel:123.
     */
    private Intent getIntent(String action, String data) {
        Intent intent = null;
        if (!(TextUtils.isEmpty(action) && TextUtils.isEmpty(data))) {
            intent = new Intent();
            if (TextUtils.isEmpty(action)) {
                intent.setAction(Intent.ACTION_VIEW);
            } else {
                intent.setAction(action);
            }
            if (!TextUtils.isEmpty(data)) {
                intent.setData(Uri.parse(data));
            }
        }
        return intent;
    }

    /**
     * Needs both names, otherwise returns null. sendNotify replaces null with an empty intent,
     * while startActivity reports 0.
     */
    private Intent getIntentByName(String packageName, String className) {
        Intent intent = null;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            intent = new Intent();
            intent.setClassName(packageName, className);
        }

        return intent;
    }

    /**
     * Copies the asset image to external storage the first time. Later calls reuse the file
     * because its existence is the only check. The Uri is returned even when the copy failed.
     */
    private Uri getShareDefaultImg(){
        Bitmap bitmap = null;
        FileOutputStream os = null;
        InputStream is = null;
        File file = new File(Environment.getExternalStorageDirectory(), "weixin_share.png");
        if(!file.exists()){
            try {
                file.createNewFile();
                is = mContext.getAssets().open("weixin_share.png");
                bitmap = BitmapFactory.decodeStream(is);
                os = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
            }catch(Exception e){
                e.printStackTrace();
                // Removing the partial file makes the next call try the copy again instead of
                // sharing a broken image.
                file.delete();
            }finally {
                if(is != null){
                    try{ is.close(); } catch (Exception ex){}
                }
                if(os != null){
                    try{ os.close(); } catch (Exception ex){}
                }
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Receives the value returned by the page's back handler, or 0 when no handler is registered.
     */
    public interface OnBackEventProcessListener {
        public void onBackEventProcessed(int result);
    }

    /**
     * Builds an auto-cancel, alert-once notification under notifyId, so a repeated id replaces the
     * earlier notification. Returns 1 after notify and 0 if any step throws.
     */
    @JavascriptInterface
    private int sendNotify(int notifyId, String title, String content, Intent intent) {
        int result = 0;
        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (null == intent) {
                intent = new Intent();
            }
            // setFlags replaces any flags the intent already carried rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code and flags are both 0, so intents that compare equal share one
            // PendingIntent and its existing extras are kept.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

            Notification notification = new Notification();
            notification.icon = R.drawable.default_icon;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            notification.setLatestEventInfo(mContext, title, content, pendingIntent);
            notificationManager.notify(notifyId, notification);
            result = 1;
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }

        return result;
    }

    /**
     * Sends a "cD" trace event for the app key "pkg#versionCode". The current status label selects
     * act and download type: 下载 (download) gives "d", 更新 (update) gives "u", 省流量更新 (data-saving
     * update) gives "s". Any other status sends nothing and leaves the download type unchanged.
     */
    final void tracerClickDownload(DownloadInfo downloadInfo) {

        if (downloadInfo != null) {
            String status;
            ContentValues contentValues = new ContentValues();
            contentValues.put("app", downloadInfo.getPackageName() + "#" + downloadInfo.getVersionCode());
            contentValues.put("cpn", getCurPageName() + "#" + String.valueOf(0));
            contentValues.put("ref", downloadInfo.getReferer());
            contentValues.put("appFrom", downloadInfo.getSourceFrom());

            AppStatusBean appStatusBean = DataModel.getAppStatusBean(downloadInfo.getPackageName() + "#"
                    + downloadInfo.getVersionCode());
            if (appStatusBean.getStatus().equals("下载") || appStatusBean.getStatus().equals("下载")) {
                status = "d";
                contentValues.put("act", status);
                downloadInfo.setDownloadType("d");
                Tracer.debugDownload("cD", contentValues);
            } else if (appStatusBean.getStatus().equals("更新")) {
                status = "u";
                contentValues.put("act", status);
                downloadInfo.setDownloadType("u");
                Tracer.debugDownload("cD", contentValues);
            } else if (appStatusBean.getStatus().equals("省流量更新")) {
                status = "s";
                contentValues.put("act", status);
                downloadInfo.setDownloadType("s");
                Tracer.debugDownload("cD", contentValues);
            }
        }
    }

    /**
     * Example: key "com.x#120" with progress 42 sends
     * {"packageName":"com.x","versionCode":"120","status":...,"progress":42}. A key without "#"
     * reports versionCode "0". A JSON error is only logged, and whatever was put is still sent.
     */
    private void updateAppStatusDefault(String key, AppStatusBean appStatusBean) {
        if (TextUtils.isEmpty(mStatusCallback)) {
            LogHelper.w(TAG, "updateAppStatus callback=null");
            return;
        } else {
            // 给页面发送通知
            JSONObject appStatusJson = new JSONObject();
            String[] pnAndCode = key.split("#");
            String packageName = pnAndCode[0];
            String versionCode = "0";
            if (pnAndCode.length > 1) {
                versionCode = pnAndCode[1];
            }
            try {
                appStatusJson.put("packageName", packageName);
                appStatusJson.put("versionCode", versionCode);
                appStatusJson.put("status", JsStatusTranslate.translateStatus(appStatusBean.getStatus()));
                appStatusJson.put("progress", appStatusBean.getIntProgress());
            } catch (Exception e) {
                LogHelper.w(TAG, "", e);
            }
            String jsonStr =  appStatusJson.toString();
            LogHelper.d(TAG, jsonStr);

            // doCallback escapes the JSON text and wraps it in single quotes, so the page function
            // receives one string argument that it must parse.
            doCallback(mStatusCallback, jsonStr);
        }
    }

    /**
     * Fires only for the package stored by downloadWithCallback and only when the translated
     * status is "prepare", passing that word as the argument. The version part of the key is
     * ignored.
     */
    private void updateAppStatusDownload(String key, AppStatusBean appStatusBean) {
        if (TextUtils.isEmpty(mStatusCallbackForDownload)) {
            return;
        } else {
            String[] pnAndCode = key.split("#");
            String packageName = pnAndCode[0];
            String status = JsStatusTranslate.translateStatus(appStatusBean.getStatus());

            if (packageName.equals(mPackageNameForDownload) && "prepare".equals(status)) {
                doCallback(mStatusCallbackForDownload, status);
            }
        }
    }

    /**
     * Same filter as the download case, but it fires on the translated status "run" for the
     * package stored by the three-argument inst.
     */
    private void updateAppStatusInstall(String key, AppStatusBean appStatusBean) {
        if (TextUtils.isEmpty(mStatusCallbackForInstall)) {
            return;
        } else {
            String[] pnAndCode = key.split("#");
            String packageName = pnAndCode[0];
            String status = JsStatusTranslate.translateStatus(appStatusBean.getStatus());

            if (packageName.equals(mPackageNameForInstall) && "run".equals(status)) {
                doCallback(mStatusCallbackForInstall, status);
            }
        }
    }

    /**
     * A JSONException is only printed, so the returned text holds whichever keys were set before
     * it.
     */
    final String getWeiboAccessTokenJson(boolean isSuc, String token, String retMsg) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("success", isSuc);
            jsonObj.put("accessToken", token);
            jsonObj.put("msg", retMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * 更新cookie中的lpsust
     * @param lpsUstString
     */
    final void updateLpsustInCookie(String lpsUstString) {
        // Does nothing without a page URL. A null token is written as an empty lpsust value, which
        // replaces the earlier cookie for that host.
        if (!TextUtils.isEmpty(mUriString)) {
            Uri uri = Uri.parse(mUriString);
            if (uri != null) {
                String lpsust = lpsUstString;
                if (lpsust == null) {
                    lpsust = "";
                }
                String url = null;
                // url中未指定端口时使用80
                int port = uri.getPort();
                if (port == -1) {
                    url = uri.getScheme() + "://" + uri.getHost() + ":" + 80;
                } else {
                    url = uri.getScheme() + "://" + uri.getHost() + ":" + port;
                }
                if (!TextUtils.isEmpty(url)) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookiestring = "lpsust=" + lpsust + ";path=/";
                    cookieManager.setCookie(url, cookiestring);
                    // Flushes the cookie store so the new lpsust value is seen by later page
                    // loads, such as the reloads done by the login listeners.
                    CookieSyncManager.getInstance().sync();
                }
            }

        }

    }

    /**
     * The page name is used in trace values ("cpn"), user actions and download web ids of the form
     * "pkg#page#0".
     */
    @Override
    public abstract String getCurPageName();

    @Override
    public abstract String getCurReferer();

    /**
     * Uses a delay of 1 for the resumed download.
     */
    @Override
    @JavascriptInterface
    public void continueDownload(String packageName, String versionCode) {
        continueDownload(packageName, versionCode, 1L);
    }

    @Override
    @JavascriptInterface
    public void continueDownload(String packageName, String versionCode, long delayed) {
        Log.i(TAG, "continueDownload() packageName=" + packageName + ",versionCode=" + versionCode);
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionCode)) {
            Context context = mContext;
            LeHandler.getInstance().post(new ContinueDownload(packageName, versionCode, context, delayed));
        }
    }

    /**
     * ClipData gets the message as both label and text. Before HONEYCOMB the older
     * android.text.ClipboardManager is used, which only takes plain text.
     */
    @Override
    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void copyToClipboard(String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 调用新的api
            ClipboardManager clipManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(message, message);
            clipManager.setPrimaryClip(clipData);
        } else {
            // 调用老的api
            android.text.ClipboardManager clipManager = (android.text.ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipManager.setText(message);
        }
    }

    /**
     * Runs CreateShortCut on a new thread, so the icon fetch and shortcut creation do not block
     * the calling thread.
     */
    @Override
    @JavascriptInterface
    public void createShortCut(String name, String uriStr, String iconUrl) {
        new Thread(new CreateShortCut(name, uriStr, iconUrl)).start();

    }

    /**
     * Unlike execJavaScript, the message goes through Job.escapeJsString and is passed as one
     * quoted argument.
     */
    protected void doCallback(String callback, String message) {
        LeHandler.getInstance().post(new Job(callback, message));
    }

    @Override
    @JavascriptInterface
    public void download(String packageName, String versionCode) {
        LogHelper.i(TAG, "download( packageName=" + packageName + ",versionCode=" + versionCode);
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionCode)) {
            Context context = mContext;
            try {
                AppStatusBean appStatusBean = DownloadHelpers.getAppStatus(context, packageName, versionCode);
                if ((appStatusBean == null) || (appStatusBean.getStatus() == null)) {
                    appStatusBean = DownloadHelpers.getAppStatus(context, packageName, versionCode);
                }

                if (appStatusBean.getStatus().equals("更新")) {
                    Tracer.userAction("UPDATE", getCurPageName());
                } else {
                    Tracer.userAction("DOWNLOAD", getCurPageName());
                }
            } catch (Exception e) {
                LogHelper.i("LeWebActionActivity", "getStatus", e);
            }
            LeHandler.getInstance().post(new Download3(packageName, versionCode, context));
        }
    }

    @Override
    @JavascriptInterface
    public void download(String packageName, String versionCode, int sourceFrom, int downloadType) {
        LogHelper.i(TAG, "download( packageName=" + packageName + ",versionCode=" + versionCode);
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionCode)) {
            Context context = mContext;
            try {
                AppStatusBean appStatusBean = DownloadHelpers.getAppStatus(context, packageName, versionCode);
                if ((appStatusBean == null) || (appStatusBean.getStatus() == null)) {
                    appStatusBean = DownloadHelpers.getAppStatus(context, packageName, versionCode);
                }

                if (appStatusBean.getStatus().equals("更新")) {
                    Tracer.userAction("UPDATE", getCurPageName());
                } else {
                    Tracer.userAction("DOWNLOAD", getCurPageName());
                }
            } catch (Exception e) {
                LogHelper.i("LeWebActionActivity", "getStatus", e);
            }
            LeHandler.getInstance().post(new Download5(packageName, versionCode, sourceFrom, downloadType, context));
        }
    }

    @Override
    @JavascriptInterface
    public void downloadByUrl(String downloadUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        mContext.startActivity(intent);
    }

    @Override
    @JavascriptInterface
    public void downloadWithCallback(String packageName, String verCode, String jsCallback) {
        this.mPackageNameForDownload = packageName;
        this.mStatusCallbackForDownload = jsCallback;
        registAppStatusInternal(packageName, jsCallback, 1);
        download(packageName, verCode);

    }

    /**
     * Loads the text as raw script. Callers that embed data, such as cb('...'), must quote it
     * themselves.
     */
    protected void execJavaScript(String js) {
        LeHandler.getInstance().post(new Job(js));
    }

    @Override
    @JavascriptInterface
    public String filterShareableApps(String actionType, String packageNames) {
        if (TextUtils.isEmpty(actionType)) {
            return "";
        }

        List<ResolveInfo> resInfo = null;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(actionType);
            PackageManager pm = mContext.getPackageManager();
            resInfo = pm.queryIntentActivities(shareIntent, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        if (resInfo == null || resInfo.isEmpty()) {
            return "";
        }

        if (TextUtils.isEmpty(packageNames)) {
            StringBuilder sb = new StringBuilder();
            // With no filter, a package offering several share activities appears once per
            // activity.
            for(ResolveInfo res : resInfo) {
                String pkgName =  res.activityInfo.packageName;
                sb.append(pkgName + "|");
            }
            // Strips the trailing separator, so "a|b|" becomes "a|b". An empty builder has no "|"
            // and stays "".
            int index = sb.lastIndexOf("|");
            if(index != -1) {
                sb.deleteCharAt(index);
            }
            return sb.toString();

        } else {
            // String.split takes a regular expression, where a bare "|" would match the empty
            // string, so the bar is escaped. Repeated requested names are kept, so "a|a" yields
            // "a|a".
            String[] pkgNames = packageNames.split("\\|");
            if(pkgNames == null || pkgNames.length == 0) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            Set<String> appSet = new HashSet<String>();
            for(ResolveInfo res : resInfo) {
                String pkgName =  res.activityInfo.packageName;
                appSet.add(pkgName);
            }

            for(String pkgName : pkgNames) {
                if(TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                for(ResolveInfo res : resInfo) {
                    if(appSet.contains(pkgName)) {
                        sb.append(pkgName + "|");
                        break;
                    }
                }
            }

            int index = sb.lastIndexOf("|");
            if(index != -1) {
                sb.deleteCharAt(index);
            }
            return sb.toString();
        }
    }

    @Override
    @JavascriptInterface
    public int getApiLevel() {
        return API_LEVEL;
    }

    @Override
    @JavascriptInterface
    public String getApp5IMEI() {
        return PsDeviceInfo.getDeviceId(mContext);
    }

    @Override
    @JavascriptInterface
    public String getApp5Status(String packageName, String versionCode) {
        String enStatus = "";
        String cnStatus = "";
        String id = packageName + "#" + versionCode;
        AppStatusBean appStatusBean = DataModel.getAppStatusBean(id);
        cnStatus = appStatusBean.getStatus();
        enStatus = JsStatusTranslate.translateStatus(cnStatus);
        Log.v(TAG, "getStatus packageName:" + packageName + ",versionCode:" + versionCode + ",cnStatus=" + cnStatus + ",enStatus=" + enStatus);

        return enStatus;
    }

    @Override
    @JavascriptInterface
    public int getBrightness() {
        if (Setting.getBoolean("nightly_mode_on", false)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    @JavascriptInterface
    public String getChannelId() {
        return NetworkHttpRequest.getChid();
    }

    @Override
    @JavascriptInterface
    public String getClientId() {
        return AmsNetworkHandler.getClientId();
    }

    @Override
    @JavascriptInterface
    public String getCookie(String url) {

        String cookie;
        try {
            cookie = CookieManager.getInstance().getCookie(url);
        } catch (Exception e) {
            cookie = null;
        }

        return cookie;
    }

    @Override
    @JavascriptInterface
    public String getDefaultFont() {
        TextView tv = new TextView(mContext);
        Typeface typeface = Typeface.DEFAULT;
        JSONObject fontInfo = new JSONObject();
        try {
            fontInfo.put("size", tv.getTextSize());
            fontInfo.put("style", typeface.getStyle());
            fontInfo.put("scale", mContext.getResources().getConfiguration().fontScale);
        } catch (JSONException e) {
            LogHelper.w(TAG, "", e);
        }
        return fontInfo.toString();
    }

    @Override
    @JavascriptInterface
    public String getDeviceId() {
        String deviceId = "";
        try {
            // Like the other telephony getters below, this returns "" when the lookup throws; a
            // null from TelephonyManager is passed through unchanged.
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            deviceId = "";
            LogHelper.w(TAG, "", e);
        }

        return deviceId;
    }

    @Override
    @JavascriptInterface
    public String getDeviceInfo() {
        JSONObject dataJsonObj = new JSONObject();
        String dataString = "";
        DeviceInfo di = AnalyticsTracker.getInstance().getDeviceInfo(mContext);
        if (di != null) {
            try {
                JSONObject jsonObject = new JSONObject(di.toJsonString());
                jsonObject.put("packageName", getPackageName());
                jsonObject.put("versionCode", getVersionCode());
                jsonObject.put("versionName", getVersion());
                jsonObject.put("channelId", getChannelId());
                dataString = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    dataJsonObj.put("packageName", getPackageName());
                    dataJsonObj.put("versionCode", getVersionCode());
                    dataJsonObj.put("versionName", getVersion());
                    dataJsonObj.put("channelId", getChannelId());
                    dataString = dataJsonObj.toString();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        LogHelper.d(TAG, "getDeviceInfo:" + dataString);
        return dataString;
    }

    @Override
    @JavascriptInterface
    public int getDpi() {
        try {
            // Returns the cached density once set; the display is only queried while mDpi is still
            // 0.
            if (mDpi != 0) {
                return mDpi;
            }

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            mDpi = metrics.densityDpi;
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }

        return mDpi;
    }

    @Override
    @JavascriptInterface
    public String getIMSI() {
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            imsi = "";
            LogHelper.w(TAG, "", e);
        }

        return imsi;
    }

    @Override
    @JavascriptInterface
    public int getImageMode() {
        return LeApp.isLoadImage() ? 1 : 0;
    }

    @Override
    @JavascriptInterface
    public String getIpAddress(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }

        try {
            Uri uri = Uri.parse(host);
            if (!TextUtils.isEmpty(uri.getScheme()) && !"null".equals(uri.getScheme())) {
                String h = uri.getHost();
                if (!TextUtils.isEmpty(h) && !"null".equals(h)) {
                    host = h;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ipAddress = "";

        try {
            ipAddress = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ipAddress;
    }

    @Override
    @JavascriptInterface
    public String getLine1Number() {
        String line1Number = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            line1Number = tm.getLine1Number();
        } catch (Exception e) {
            line1Number = "";
            LogHelper.w(TAG, "", e);
        }

        return line1Number;
    }

    @Override
    @JavascriptInterface
    public String getLpsUst(int noDismissDialog) {
        return getLpsUst(getRealmId(), noDismissDialog);
    }

    @Override
    @JavascriptInterface
    public String getLpsUst(String realmid, int noDismissDialog) {
        LogHelper.i(TAG, "Try getLpsUst('" + realmid + "', " + noDismissDialog + ")...");
        String realm = realmid;
        if (TextUtils.isEmpty(realm)) {
            realm = "appstore.lps.example";
        }
        // noDismissDialog equal to 1 asks PsAuthenServiceL to keep its dialog shown; any other
        // value does not. The token itself is masked in the log.
        boolean isAlwaysShow = (noDismissDialog == 1);
        String stData = PsAuthenServiceL.getStData(mContext, realm, isAlwaysShow);

        LogHelper.i(TAG, "getStData('" + realm + "', " + noDismissDialog + ") = "
                + (TextUtils.isEmpty(stData) ? "" : "***"));
        return stData;
    }

    @JavascriptInterface
    @Override
    public void getLpsUst(String realmid, int noDismissDialog, String callback) {
        LogHelper.i(TAG, "Try getLpsUst('" + realmid + "', " + noDismissDialog + ", '" + callback + "')...");
        boolean isAlwaysShow = (noDismissDialog == 1);
        String stData = PsAuthenServiceL.getStData(mContext, realmid, isAlwaysShow);
        if (TextUtils.isEmpty(stData)) {
            LogHelper.i(TAG, "To open login dialog...");
            PsAuthenServiceL.getStData(mContext, realmid, new MyLoginListener(callback, realmid), isAlwaysShow);
        } else {
            LogHelper.i(TAG, "getLpsUst('" + realmid + "') = ***");
            execJavaScript(callback + "('" + stData + "');");
        }
    }

    @JavascriptInterface
    @Override
    public void getLpsUst(String realmid, int noDismissDialog, String callback, int openDialog) {
        LogHelper.i(TAG, "Try getLpsUst('" + realmid + "', " + noDismissDialog + ", '" + callback + "', " + openDialog
                + ")...");
        if (openDialog != 1) {
            getLpsUst(realmid, noDismissDialog, callback);
            return;
        }

        boolean isAlwaysShow = (noDismissDialog == 1);
        String stData = PsAuthenServiceL.getStData(mContext, realmid, isAlwaysShow);
        if (TextUtils.isEmpty(stData)) {
            LogHelper.i(TAG, "Try auto login with no dialog...");
            PsAuthenServiceL.getStDataEx(mContext, realmid, new MyLoginListener(callback, realmid), isAlwaysShow);
        } else {
            LogHelper.i(TAG, "getLpsUst('" + realmid + "') = ***");
            execJavaScript(callback + "('" + stData + "');");
        }
    }

    @Override
    @JavascriptInterface
    public String getMac() {
        return PsDeviceInfo.getMacAddr(mContext);
    }

    @Override
    @JavascriptInterface
    public String getNetworkOperator() {
        String networkOperator = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = tm.getNetworkOperator();
        } catch (Exception e) {
            networkOperator = "";
            LogHelper.w(TAG, "", e);
        }

        return networkOperator;
    }

    @Override
    @JavascriptInterface
    public String getNetworkType() {
        return Tool.getNetworkType(mContext);
    }

    @Override
    @JavascriptInterface
    public int getOrientation() {
        int ori = mContext.getResources().getConfiguration().orientation;
        return (Configuration.ORIENTATION_LANDSCAPE == ori) ? 2 : 1;
    }

    @Override
    @JavascriptInterface
    public String getPackageName() {
        return mContext.getPackageName();
    }

    @Override
    @JavascriptInterface
    public String getPhoneModel() {
        String phoneModel = Build.MODEL;
        return phoneModel;
    }

    @Override
    @JavascriptInterface
    public String getProgress(String packageName, String versionCode) {
        AppStatusBean appStatusBean = DownloadHelpers.getAppStatus(mContext, packageName, versionCode);
        StringBuilder appStatusJson = new StringBuilder();
        appStatusJson.append("{");
        appStatusJson.append("\"result\":");
        if (null == appStatusBean) {
            appStatusJson.append("0");
        } else {
            appStatusJson.append("1");
            appStatusJson.append(",\"progress\":").append(appStatusBean.getIntProgress());
            appStatusJson.append(",\"status\":").append("\"").append(JsStatusTranslate.translateStatus(appStatusBean.getStatus())).append("\"");
        }
        appStatusJson.append("}");

        Log.i(TAG, "getProgress() package name = " + packageName + ",versionCode=" + versionCode + ",result=" + appStatusJson.toString());

        return appStatusJson.toString();
    }

    @Override
    @JavascriptInterface
    public String getRealmId() {
        String realmid = "";
        if (TextUtils.isEmpty(mUriString)) {
            return realmid;
        }

        Uri uri = Uri.parse(mUriString);
        if (uri == null) {
            return realmid;
        }

        String host = uri.getHost();
        realmid = getRealmId(host);

        return realmid;
    }

    @Override
    @JavascriptInterface
    public String getRealmId(String host) {
        String realmid = "";

        try {
            CategoryDataProvidor5 dataProvidor = new CategoryDataProvidor5();
            realmid = dataProvidor.updateEditorRecommend(mContext, host).getRealmid();
        } catch (Exception e) {
            LogHelper.i(TAG, "getRealmId(" + host + ") failed", e);
            realmid = "";
        }

        return realmid;
    }

    @Override
    @JavascriptInterface
    public String getReferer() {
        return LeApp.getSavedReferer();
    }

    @JavascriptInterface
    public void getResultOfBackPressCallBack(int result) {
        if (mBackEventProcessListener != null) {
            mBackEventProcessListener.onBackEventProcessed(result);
        }
    }

    @Override
    @JavascriptInterface
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.heightPixels;
    }

    @Override
    @JavascriptInterface
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.widthPixels;
    }

    @Override
    @JavascriptInterface
    public String getSimOperator() {
        String simOperator = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = tm.getSimOperator();
        } catch (Exception e) {
            simOperator = "";
            LogHelper.w(TAG, "", e);
        }

        return simOperator;
    }

    @Override
    @JavascriptInterface
    public int getSimStatus() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return (TelephonyManager.SIM_STATE_READY == tm.getSimState()) ? 1 : 0;
    }

    @Override
    @JavascriptInterface
    public String getUserName() {
        return PsAuthenServiceL.getUserName(mContext);
    }

    @Override
    @JavascriptInterface
    public String getVersion() {

        return Tool.getAppStoreVersion(mContext);
    }

    @Override
    @JavascriptInterface
    public int getVersionCode() {
        return Tool.getAppStoreVersionCode(mContext);
    }
    
    /**
     * Uses the default app key, redirect URL and scope.
     */
    @JavascriptInterface
    public void getWeiboAccessToken(String callback) {
        getWeiboAccessToken(callback, DEFAULT_WEIBOSDK_APPKEY, DEFAULT_WEIBOSDK_REDIRECT_URL, DEFAULT_WEIBOSDK_SCOPE);
    }

    @JavascriptInterface
    public void getWeiboAccessToken(String callback, String appKey, String redirectUrl, String scope) {
        mAccessToken = WeiboAccessTokenKeeper.readAccessToken(mContext);

        LeHandler.getInstance().post(new WeiBoThread(callback, appKey, redirectUrl, scope));
    }

    @Override
    @JavascriptInterface
    public void inst(String packageName, String versionCode) {
        Log.i(TAG, "install() packageName=" + packageName + ",versionCode=" + versionCode);
        DownloadInfo downloadTask = DownloadInfo.getInstance(packageName, versionCode);
        downloadTask.setPackageName(packageName);
        downloadTask.setVersionCode(versionCode);
        InstallUtil.installByManual(mContext, downloadTask);
    }

    @Override
    @JavascriptInterface
    public void inst(String packageName, String versionCode, String jsFuncStr) {
        this.mPackageNameForInstall = packageName;
        this.mStatusCallbackForInstall = jsFuncStr;
        registAppStatusInternal(packageName, jsFuncStr, 2);
        inst(packageName, versionCode);
    }

    @Override
    @JavascriptInterface
    public int is2GNetwork() {
        Tool.check2GNetWork(mContext);

        return Tool.is2GNetWork() ? 1 : 0;
    }

    @Override
    @JavascriptInterface
    public int isLoadImage() {

        return (LeApp.isLoadImage() && !(Tool.is2GFastMode() && Tool.is2GNetWork())) ? 1 : 0;
    }

    /**
     * Logs in to the default realm. WebLoginListener then refreshes the cookie and reloads the
     * page.
     */
    public void login(Context context) {
        AccountManager.getInstance().login(context, "appstore.lps.example",
                new WebLoginListener(context));
    }

    /**
     * Maps login results to onCallback(17) for success, 18 for failure and 19 for cancel, each
     * followed by a reload. An exception gives onCallback(20) with no reload. Its own mContext
     * field shadows the outer one.
     */
    class WebLoginListener implements LoginListener {
        Context mContext;

        public  WebLoginListener(Context context){
            mContext = context;
        }
        @Override
        public void onWebLogin(String resultCode, String result) {
            try {
                int iCode = Integer.parseInt(resultCode);
                if (LoginListener.RESULT_SUCCESS == iCode) {// 登录成功
                    String stString = PsAuthenServiceL.getStData(mContext, "appstore.lps.example");
                    // The token is written to the cookie before the reload so that the reloaded
                    // page already carries it.
                    updateLpsustInCookie(stString);
                    mWebView.loadUrl("javascript:onCallback(17)");
                    mWebView.reload();
                } else if (LoginListener.RESULT_FAIL == iCode) {// 登录失败
                    updateLpsustInCookie("");
                    LogHelper.i(TAG, "login fail, result = " + result);
                    mWebView.loadUrl("javascript:onCallback(18)");
                    mWebView.reload();
                } else if (LoginListener.RESULT_CANCEL == iCode) {// 取消登陆
                    updateLpsustInCookie("");
                    mWebView.loadUrl("javascript:onCallback(19)");
                    mWebView.reload();
                }
            } catch (Exception e) {
                LogHelper.w(TAG, "", e);
                mWebView.loadUrl("javascript:onCallback(20)");
            }
        }
    }

    @Override
    @JavascriptInterface
    public void logout() {
        PsAuthenServiceL.logout(mContext, new LogoutListener() {
            @Override
            public void onLogout(String resultCode, String result) {
                try {
                    Log.v(TAG, "resultCode:" + resultCode);
                    Log.v(TAG, "result:" + result);
                    int iCode = Integer.parseInt(resultCode);
                    if (LogoutListener.RESULT_SUCCESS == iCode) {// 退出登录成功
                        updateLpsustInCookie("");
                        mWebView.loadUrl("javascript:onCallback(0)");
                        mWebView.reload();
                    } else {
                        mWebView.loadUrl("javascript:onCallback(2)");
                        mWebView.reload();
                    }
                } catch (Exception e) {
                    mWebView.loadUrl("javascript:onCallback(3)");
                    mWebView.reload();
                }
            }
        });
    }

    /**
     * The event name is inserted into the script without escaping, inside single quotes.
     */
    public void onEvent(String eventName) {
        if (mOnEventJsCallBack != null) {
            execJavaScript(mOnEventJsCallBack + "('" + eventName + "');");
        }
    }

    @JavascriptInterface
    @Override
    public void oneKeyLogin(String callback) {
        String  realmid = "appstore.lps.example";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        if (TelephonyManager.SIM_STATE_READY == simState) {
            PsAuthenServiceL.getStDataEx(mContext, realmid, new OneKeyLoginListener(callback), false);
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("isSuc", 0);
                obj.put("retMsg", "SIM卡验证失败，请检查SIM卡是否已安装");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            execJavaScript(callback + "('" + obj.toString() + "');");
        }
    }



    @Override
    @JavascriptInterface
    public void pauseDownload(String packageName, String versionCode) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionCode)) {
            Log.i(TAG, "pauseDownload() packageName=" + packageName + ",versionCode=" + versionCode);
            LeHandler.getInstance().post(new PauseDownload(packageName, versionCode));
        } else {
            Log.w(TAG, "pauseDownload() packageName=" + packageName + ",versionCode=" + versionCode);
        }
    }

    @Override
    @JavascriptInterface
    public void pauseDownload(String packageName, String versionCode, String uri) {
        pauseDownload(packageName, versionCode);
    }

    /**
     * Injects "javascript:var ret =
     * <callback>();<jsObjectName>.getResultOfBackPressCallBack(ret)", so jsObjectName must be the
     * name under which this object is exposed to the page. The answer arrives later through the
     * listener.
     */
    public void processBackEvent(String jsObjectName, OnBackEventProcessListener onBackEventProcessor) {
        mBackEventProcessListener = onBackEventProcessor;
        if (mBackEventJsCallBack != null) {
            String method = "javascript:var ret = " + mBackEventJsCallBack + "();" + jsObjectName
                    + ".getResultOfBackPressCallBack(ret)";
            mWebView.loadUrl(method);

        } else {
            if (mBackEventProcessListener != null) {
                // Answered on the caller's thread, which waits for the answer.
                mBackEventProcessListener.onBackEventProcessed(0);
            }
        }
        return;

    }

    @Override
    @JavascriptInterface
    public void queryDownloadInfo(String callBack) {
        new Thread(new QueryDownloadInfo(callBack)).start();
    }

    @Override
    @JavascriptInterface
    public void queryInstalledApp(String callBack) {
        new Thread(new QueryInstalledApp(callBack)).start();

    }

    @Override
    @JavascriptInterface
    public int refreshInst(String packageName, String versionCode) {
        PackageManager pkManager = mContext.getPackageManager();
        int isInst = 0;
        try {
            PackageInfo packageInfo = pkManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                if (versionCode.equals(String.valueOf(packageInfo.versionCode))) {
                    isInst = 1;
                } else {
                    isInst = 0;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isInst;
    }

    @Override
    @JavascriptInterface
    public void registAppStatus(String packageNames, String callBack) {
        registAppStatusInternal(packageNames, callBack, 0);
    }

    @Override
    @JavascriptInterface
    public void registerBackEventCallBack(String callback) {
        mBackEventJsCallBack = callback;
    }

    @Override
    @JavascriptInterface
    public void registerOnEventCallBack(String callback) {
        mOnEventJsCallBack = callback;
    }

    @Override
    @JavascriptInterface
    public void run(String packageName) {
        Log.i(TAG, "run() packageName=" + packageName);
        DownloadInstallUtil.runApp(mContext, packageName);
    }

    @Override
    @JavascriptInterface
    public void run(String packageName, String versionCode) {
        Log.i(TAG, "run() packageName=" + packageName + ",versionCode=" + versionCode + ",downloadUrl=");
        LeHandler.getInstance().post(new Run(packageName, versionCode));
    }

    @Override
    @JavascriptInterface
    public void runApp(final String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
           // Run with only a package leaves versionCode null; Run logs it and never uses it for
           // launching.
           LeHandler.getInstance().post(new Run(packageName));
        }
    }
    

    @Override
    @JavascriptInterface
    public int sendNotification(int notifyId, String title, String content, String packageName, String className) {
        Intent intent = getIntentByName(packageName, className);
        return sendNotify(notifyId, title, content, intent);
    }

    @Override
    @JavascriptInterface
    public int sendNotificationByAction(int notifyId, String title, String content, String action, String data) {
        Intent intent = getIntent(action, data);
        return sendNotify(notifyId, title, content, intent);
    }

    @Override
    @JavascriptInterface
    public void setCookie(String url, String cookie) {
        try {
            CookieManager cm = CookieManager.getInstance();
            cm.setCookie(url, cookie);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
        }
    }

    @Override
    @JavascriptInterface
    public void setReferer(String referer) {
        LeApp.setReferer(referer);
    }

    /**
     * Changes the realm that getRealmId resolves and the host that updateLpsustInCookie writes to.
     */
    public void setUrl(String url) {
        this.mUriString = url;
    }

    public void setWeiboSsoActivity(Activity activity) {
        this.weiboSsoActivity = activity;
    }

    @Override
    @JavascriptInterface
    public void share(String content) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            mContext.startActivity(shareIntent);
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
    }

    @Override
    @JavascriptInterface
    public void share(String content, String appName) {

        if (TextUtils.isEmpty(appName)) {
            share(content);
            return;
        }

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

            if (activityList.isEmpty()) {
                return;
            }

            boolean hasApp = false;
            for (ResolveInfo app : activityList) {
                if (app.activityInfo.packageName.toLowerCase().equals(appName.toLowerCase())
                        || app.activityInfo.name.toLowerCase().equals(appName.toLowerCase())) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                    shareIntent.setPackage(app.activityInfo.packageName);

                    hasApp = true;
                    break;
                }
            }

            if (hasApp) {
                mContext.startActivity(shareIntent);
            }
            return;
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
            return;
        }
    }

    @JavascriptInterface
    public void share(String title, String content, String type, String imageUrl) {
        try {
            Intent installIntent = new Intent(Intent.ACTION_SEND);
            installIntent.setType("image/*");
            installIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            installIntent.putExtra(Intent.EXTRA_TEXT, content);
            installIntent.putExtra("Kdescription", content);

            Uri uri = getShareDefaultImg();
            installIntent.putExtra(Intent.EXTRA_STREAM, uri);
            
            mContext.startActivity(Intent.createChooser(installIntent, title));
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);

        }
    }
    

    @Override
    @JavascriptInterface
    public void share(String title, String content, String type, String imgPath, String appName) {
        if (TextUtils.isEmpty(appName)) {
            share(title, content, type, imgPath);
        } else {

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(type);

                PackageManager pm = mContext.getPackageManager();
                List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

                if (activityList.isEmpty()) {
                    return;
                }

                boolean hasApp = false;
                for (ResolveInfo app : activityList) {
                    if (app.activityInfo.packageName.toLowerCase().equals(appName.toLowerCase())
                            || app.activityInfo.name.toLowerCase().equals(appName.toLowerCase())) {

                        if (!TextUtils.isEmpty(imgPath)) {
                            Uri imgUri = Uri.parse(imgPath);
                            if (imgUri.getScheme() == null) {
                                imgUri = Uri.fromFile(new File(imgPath));
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                        }
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                        shareIntent.setPackage(app.activityInfo.packageName);

                        hasApp = true;
                        break;
                    }
                }

                if (hasApp) {
                    mContext.startActivity(Intent.createChooser(shareIntent, title));
                }
                return;
            } catch (Exception e) {
                LogHelper.w(TAG, "", e);
                return;
            }
        }
    }

    @Override
    @JavascriptInterface
    public void showLogin() {
        login(mContext);
    }

    @Override
    @JavascriptInterface
    public void showToast(String message) {
        LeHandler.getInstance().post(new ShowToast(message));
    }
    

    @Override
    @JavascriptInterface
    public int startActivity(String packageName, String className) {
        int result = 0;
        try {
            Intent intent = getIntentByName(packageName, className);
            if (null != intent) {
                mContext.startActivity(intent);
                result = 1;

            }
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }

        return result;
    }

    @Override
    @JavascriptInterface
    public int startActivityByUri(String action, String data) {
        int result = 0;
        try {
            Intent intent = getIntent(action, data);
            if (null != intent) {
                mContext.startActivity(intent);
                result = 1;
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }

        return result;
    }

    @Override
    @JavascriptInterface
    public int startDownload(String packageName, String versionCode, String downloadUrl, String name, String iconUrl) {
        return startDownload(packageName, versionCode, downloadUrl, name, iconUrl, 1L);
    }

    @Override
    public int startDownload(String packageName, String versionCode, String downloadUrl, String name, String iconUrl, long delayed) {
        int result = 0;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionCode)) {
            try {
                if (getApp5Status(packageName, versionCode).equals("update")) {
                    Tracer.userAction("UPDATE", getCurPageName());
                } else {
                    Tracer.userAction("DOWNLOAD", getCurPageName());
                }
            } catch (Exception e) {
                LogHelper.i("LeWebJsActivity", "getApp5Status", e);
            }
            Context context = mContext;
            Log.i(TAG, "startDownload() packageName=" + packageName + ",versionCode=" + versionCode);
            LeHandler.getInstance().post(new StartDownload(packageName, versionCode, name, iconUrl, delayed, context));
            result = 1;
        }
        return result;
    }

    @Override
    @JavascriptInterface
    public void traceEvent(String category, String action, String labels) {
        if (TextUtils.isEmpty(labels)) {
            LeTracer.trackEvent(category, action, "t", LeTracer.getTick());
        } else {

            LeTracer.ParamMap paramMap = new LeTracer.ParamMap();

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(labels);
                int index = 0;
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    paramMap.put(index, key, jsonObject.optString(key));
                    index++;
                }
            } catch (Exception e) {
                LogHelper.w(TAG, "", e);
            }

            LeTracer.trackEvent(category, action, "t", LeTracer.getTick(), paramMap);
        }
    }

    @Override
    @JavascriptInterface
    public void tracePause(String referer) {
        LeTracer.trackPagePause(referer);
    }

    @Override
    @JavascriptInterface
    public void traceResume(String relaunch, String currentPage) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("referer", currentPage);
        LeTracer.trackPageResume(relaunch, map);
    }

    @Override
    @JavascriptInterface
    public void traceUserAction(String category, String action, String labels) {
        if (TextUtils.isEmpty(labels)) {
            LeTracer.userAction(category, action);
        } else {
            ContentValues values = new ContentValues();
            try {
                JSONObject jsonObject = new JSONObject(labels);

                for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    values.put(key, jsonObject.optString(key));
                }
            } catch (Exception e) {
                LogHelper.w(TAG, "", e);
            }

            LeTracer.userAction(category, action, values);
        }
    }

    @Override
    @JavascriptInterface
    public void uninstall(String packageName, int isSilent) {
        if (isSilent == 1 && !InstallHelper.isAutoUninstallEnable()) {
            LogHelper.w(TAG, "不能静默卸载应用");
        } else {
            if (isSilent == 1) {
                InstallHelper.uninstall(mContext, packageName, packageName, null);
            } else {
                InstallHelper.uninstall(mContext, packageName);
            }
        }
    }

    @Override
    public void updateAppStatus(String key, AppStatusBean appStatusBean) {
        if (appStatusBean == null || TextUtils.isEmpty(key)) {
            LogHelper.w(TAG, "updateAppStatus bean=null");
            return;
        } else {

            updateAppStatusDefault(key, appStatusBean);
            updateAppStatusDownload(key, appStatusBean);
            updateAppStatusInstall(key, appStatusBean);
        }
    }

    /**
     * All three values are required. The shortcut opens uriStr with ACTION_VIEW, using the
     * downloaded icon path.
     */
    class CreateShortCut implements Runnable {
        String name;
        String uriStr;
        String iconUrl;

        public CreateShortCut(String name, String uriStr, String iconUrl) {
            this.name = name;
            this.uriStr = uriStr;
            this.iconUrl = iconUrl;
        }

        @Override
        public void run() {
            LogHelper.i(TAG, "createShortCut() name = " + name + ", uriStr = " + uriStr + ", iconUrl = " + iconUrl);
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(uriStr) || TextUtils.isEmpty(iconUrl)) {
                return;
            }
            String iconPath = ShortCut.downloadIcon(iconUrl);
            Uri uri = Uri.parse(uriStr);
            if (uri != null) {
                ShortCut.createShortcut(mContext, iconPath, name, (new Intent(Intent.ACTION_VIEW, uri)));
            }
        }

    }

    /**
     * Stops when no DownloadInfo exists. Otherwise it records source 0 and the referer, traces the
     * click, and starts the download with a web id such as "com.x#home#0". A non-numeric
     * versionCode is caught and logged.
     */
    private class Download3 implements Runnable {
        private Context context;
        private String packageName;
        private String versionCode;

        public Download3(String pn, String version, Context cntxt) {
            this.packageName = pn;
            this.versionCode = version;
            this.context = cntxt;
        }

        @Override
        public void run() {
            Log.i(TAG, "download() packageName=" + packageName + ",versionCode=" + versionCode);
            DownloadInfo downloadInfo = DownloadInfo.getInstance(packageName, versionCode);
            if (null == downloadInfo) {
                LogHelper.d(TAG, "download( packageName[" + packageName + "]not found");
                return;
            }
            downloadInfo.setSourceFrom(0);
            downloadInfo.setReferer(getCurReferer());
            tracerClickDownload(downloadInfo);

            try {
                String webId = packageName + "#" + getCurPageName() + "#0";
                new DownloadHelpers.DownloadBuilder(context).setPackageName(packageName)
                        .setVersioncode(Integer.parseInt(versionCode)).setWebId(webId).start();
            } catch (Exception e) {
                LogHelper.w(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Same as Download3, but the DownloadInfo takes the caller's sourceFrom. downloadType appears
     * only in the log.
     */
    private class Download5 implements Runnable {
        private Context context;
        private String packageName;
        private String versionCode;
        private int sourceFrom;
        private int downloadType;

        public Download5(String pn, String version, int from, int type, Context cntxt) {
            this.packageName = pn;
            this.versionCode = version;
            this.context = cntxt;
            this.sourceFrom = from;
            this.downloadType = type;
        }

        @Override
        public void run() {
            Log.i(TAG, "download() packageName=" + packageName + ",versionCode=" + versionCode
                    + ",sourceFrom=" + sourceFrom + ",downloadType=" + downloadType);
            DownloadInfo downloadInfo = DownloadInfo.getInstance(packageName, versionCode);
            if (null == downloadInfo) {
                LogHelper.d(TAG, "download( packageName[" + packageName + "]not found");
                return;
            }
            downloadInfo.setSourceFrom(sourceFrom);
            downloadInfo.setReferer(getCurReferer());
            tracerClickDownload(downloadInfo);

            try {
                String webId = packageName + "#" + getCurPageName() + "#0";
                new DownloadHelpers.DownloadBuilder(context).setPackageName(packageName)
                        .setVersioncode(Integer.parseInt(versionCode)).setWebId(webId).start();
            } catch (Exception e) {
                LogHelper.w(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Resumes by package and version with the given delay. It does no tracing and sets no web id.
     */
    private class ContinueDownload implements Runnable {

        private Context context;
        private String packageName;
        private String versionCode;
        private long delayed;

        public ContinueDownload(String pn, String version, Context cntxt, long delayed) {
            this.packageName = pn;
            this.versionCode = version;
            this.context = cntxt;
            this.delayed = delayed;
        }

        @Override
        public void run() {
            new DownloadHelpers.DownloadBuilder(context).setPackageName(packageName).
                    setVersioncode(Integer.parseInt(versionCode)).setDelayTime(delayed).start();
        }
    }

    /**
     * Carries the display name and icon URL into the builder, along with the web id and delay.
     */
    private class StartDownload implements Runnable {
        private String packageName;
        private String versionCode;
        private String name;
        private String iconUrl;
        private long delayed;
        private Context context;

        public StartDownload(String packageName, String versionCode, String name, String iconUrl, long delayed, Context context) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.name = name;
            this.iconUrl = iconUrl;
            this.delayed = delayed;
            this.context = context;
        }

        @Override
        public void run() {
            String webId = packageName + "#" + getCurPageName() + "#0";
            new DownloadHelpers.DownloadBuilder(context).setPackageName(packageName).setIconUrl(iconUrl).setName(name)
                    .setVersioncode(Integer.parseInt(versionCode)).setWebId(webId).setDelayTime(delayed).start();
        }
    }

    /**
     * With a param, it loads function('param') with the param escaped. Without one, function is
     * loaded as raw script after "javascript:".
     */
    private class Job implements Runnable {
        String function;
        String param;

        public Job(String function1, String param1) {
            function = function1;
            param = param1;
        }

        public Job(String js) {
            function = js;
        }

        /**
         * Backslashes are doubled first, or the backslashes added for quotes and line breaks would
         * be doubled too. Example: it's becomes it\'s, and a\b becomes a\\b.
         */
        private String escapeJsString(String s) {
            return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        }

        @Override
        public void run() {
            if (function != null) {
                if (param != null) {
                    mWebView.loadUrl("javascript:" + function + "('" + escapeJsString(param) + "')");
                } else {
                    mWebView.loadUrl("javascript:" + function);
                }
            }
        }
    }

    /**
     * With the one-argument constructor realm stays null, so the callback gets the token for the
     * page's own realm. Failure calls back with '' and cancel with ('', -1), so the page can tell
     * them apart.
     */
    private class MyLoginListener implements LoginListener {
        private String callback;

        private String realm;

        public MyLoginListener(String jsCallback) {
            callback = jsCallback;
        }

        public MyLoginListener(String jsCallback, String realmId) {
            callback = jsCallback;
            realm = realmId;
        }

        @Override
        public void onWebLogin(String resultCode, String result) {
            try {
                int iCode = Integer.parseInt(resultCode);
                if (LoginListener.RESULT_SUCCESS == iCode) {// 登录成功
                    String st = PsAuthenServiceL.getStData(mContext, getRealmId());
                    // the callback gets the realm the page asked for; the page's cookie keeps its own realm
                    execJavaScript(callback + "('" + (realm != null ? PsAuthenServiceL.getStData(mContext, realm) : st) + "');");
                    // The cookie is updated after the page callback has been posted.
                    updateLpsustInCookie(st);
                } else if (LoginListener.RESULT_FAIL == iCode) {// 登录失败
                    LogHelper.i(TAG, "login fail, result = " + result);
                    execJavaScript(callback + "('');");
                } else if (LoginListener.RESULT_CANCEL == iCode) {// 取消登陆
                    execJavaScript(callback + "('', -1);");
                }

            } catch (Exception e) {
                LogHelper.w(TAG, "", e);
            }
        }

    }

    /**
     * isSuc carries the LoginListener result constant itself. An unknown result code still calls
     * back, but with an empty JSON object {}.
     */
    private class OneKeyLoginListener implements LoginListener {
        private String callback;

        public OneKeyLoginListener(String jsCallback) {
            callback = jsCallback;
        }

        @Override
        public void onWebLogin(String resultCode, String result) {
            try {
                JSONObject obj = new JSONObject();
                int iCode = Integer.parseInt(resultCode);
                if (LoginListener.RESULT_SUCCESS == iCode) {// 登录成功
                    String stString = PsAuthenServiceL.getStData(mContext, getRealmId());
                    updateLpsustInCookie(stString);
                    obj.put("isSuc", LoginListener.RESULT_SUCCESS);
                    obj.put("retMsg", "");
                } else if (LoginListener.RESULT_FAIL == iCode) {// 登录失败
                    updateLpsustInCookie("");
                    LogHelper.i(TAG, "login fail, result" + "------------" + result);
                    obj.put("isSuc", LoginListener.RESULT_FAIL);
                    obj.put("retMsg", "登录失败");
                } else if (LoginListener.RESULT_CANCEL == iCode) {// 取消登陆
                    updateLpsustInCookie("");
                    obj.put("isSuc", LoginListener.RESULT_CANCEL);
                    obj.put("retMsg", "取消登录");
                }
                execJavaScript(callback + "('" + obj.toString() + "');");
            } catch (Exception e) {
                LogHelper.w(TAG, "", e);
            }
        }

    }

    /**
     * No downloads calls back with '0' as raw script. Otherwise the text "[<array>,{isEnd:'1'}]"
     * is sent through doCallback as one escaped string. It is a JavaScript literal rather than
     * strict JSON, because isEnd and '1' are not double-quoted.
     */
    private class QueryDownloadInfo implements Runnable {

        private String callBack;

        public QueryDownloadInfo(String callBack) {
            this.callBack = callBack;
        }

        @Override
        public void run() {
            DownloadInfo[] downloadInfos = DownloadHelpers.getDownloadInfos(mContext);

            if (null == downloadInfos || 0 == downloadInfos.length) {
                execJavaScript(callBack + "(" + "\'0\'" + ")");
            } else {
                JSONArray resultJsonArray = AppFilterUtil.downloadInfos2Json(mContext, downloadInfos);
                StringBuilder resultBuilder = new StringBuilder();
                resultBuilder.append("[");
                resultBuilder.append(resultJsonArray).append(",");
                resultBuilder.append("{").append("isEnd").append(":").append("'1'}").append("]");

                LogHelper.i(TAG, "queryDownloadInfo, result = " + resultBuilder.toString());
                doCallback(callBack, resultBuilder.toString());

            }

        }
    }

    /**
     * Calls back with '0' when there are no installed apps or when AppFilterUtil returns null.
     * Otherwise it sends the same "[<array>,{isEnd:'1'}]" shape as QueryDownloadInfo.
     */
    private class QueryInstalledApp implements Runnable {

        private String callBack;

        public QueryInstalledApp(String callBack) {
            this.callBack = callBack;
        }

        @Override
        public void run() {
            List<ApplicationInfo> apps = mContext.getPackageManager().getInstalledApplications(0);
            if (null == apps || 0 == apps.size()) {
                execJavaScript(callBack + "(" + "\'0\'" + ")");
            } else {
                JSONArray resultJsonArray = AppFilterUtil.installeds2Json(mContext, apps);
                if (null == resultJsonArray) {
                    execJavaScript(callBack + "(" + "\'0\'" + ")");
                    return;
                }
                StringBuilder resultBuilder = new StringBuilder();
                resultBuilder.append("[");
                resultBuilder.append(resultJsonArray).append(",");
                resultBuilder.append("{").append("isEnd").append(":").append("'1'}").append("]");

                doCallback(callBack, resultBuilder.toString());

            }
        }
    }

    /**
     * Looks up the DownloadInfo when the runnable executes, not when the pause was requested, and
     * sends the pause intent to the download service.
     */
    private class PauseDownload implements Runnable {
        private String packageName;
        private String versionCode;

        public PauseDownload(String packageName, String versionCode) {
            this.packageName = packageName;
            this.versionCode = versionCode;
        }

        @Override
        public void run() {
            DownloadInfo downloadInfo = DownloadInfo.getInstance(packageName, versionCode);
            if (null == downloadInfo) {
                return;
            }

            mContext.startService(DownloadHelpers.createPauseIntent(mContext, downloadInfo));
        }
    }

    /**
     * Traces OPEN under the current page name, then launches the package; versionCode is only
     * logged.
     */
    private class Run implements Runnable {
        private String packageName;
        private String versionCode;

        public Run(String packageName, String versionCode) {
            this.packageName = packageName;
            this.versionCode = versionCode;
        }

        public Run(final String packageName) {
            this(packageName, null);
        }

        @Override
        public void run() {
            LogHelper.i(TAG, "runApp packageName=" + packageName + ",versionCode=" + versionCode);
            Tracer.userAction("OPEN", getCurPageName());
            DownloadInstallUtil.runApp(mContext, packageName);
        }
    }
    
    /**
     * Shows a short toast using the interface's context.
     */
    private class ShowToast implements Runnable {
        private String message;

        public ShowToast(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

    }
}
