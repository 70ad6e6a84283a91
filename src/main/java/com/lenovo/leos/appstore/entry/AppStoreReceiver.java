/*
 * Dispatches broadcasts by action string: a self-update prompt, push downloads, installs from an
 * APK path, a single install through the external installer, opening a pushed link, an install
 * retry after auto-install failure, and dialer secret codes that post a diagnostic notification.
 * Nothing is handled in the first 60 seconds of uptime. Blocking work moves to new threads or
 * LeAsyncTask subclasses. For pushed links the referer comes from the URL or message id, and a
 * login token may be appended through Callback and GetUstByHostTask. Once the page opens,
 * CallbackResponseTask reports the message id.
 */
package com.lenovo.leos.appstore.entry;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.IntentUtility;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.net.NetworkHttpRequest;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.ArrayList;
import java.util.List;

public class AppStoreReceiver extends BroadcastReceiver {
    private static final String TAG = "AppStoreReceiver";
    
    /**
     * Receives the login token for a pushed external link, or null when none was obtained, and
     * opens the link with it.
     */
    interface Callback {
        void onResult(String result);
    }
    
    /**
     * Starts one CallbackResponseTask per message id; doInBackground ignores the empty-string
     * argument.
     */
    final void callbackResonse(Context context, Integer msgId) {
        CallbackResponseTask task = new CallbackResponseTask(context, msgId);
        task.execute(new String[]{""});
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(LeAppStoreUtil.isAppStoreExist(context)) {
            return;
        }

        String action = intent.getAction();
        LogHelper.i(TAG, "onReceive action=" + action);

        // 开机启动，即开机后60秒内，都是开机启动阶段，不处理该广播
        long uptimeMills = SystemClock.elapsedRealtime();
        // Unlike the network receiver, no action is exempt here, boot completion included; the
        // application is torn down and the broadcast dropped.
        if (uptimeMills < 60 * 1000) {
            LeApp.destroyApplication();
            return;
        }

        if (action.equals("com.lenovo.leos.appstore.Self_Update")) {
            // 自升级提醒
            LeApp.setReferer("magicplus://ptn/other.do?param=SelfUpdateInfo");
            UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("SelfUpdateInfo");
            // Without a SelfUpdateInfo extra nothing opens. NEW_TASK is required because a
            // receiver context is not an activity; SINGLE_TOP avoids a second instance when the
            // prompt is already on top.
            if (info != null) {
                Intent it = new Intent(context, LeApp.getNotifySelfUpdateActivityClass());
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle bundle = new Bundle();
                bundle.putSerializable("SelfUpdateInfo", info);
                it.putExtras(bundle);
                context.startActivity(it);
            }

        } else if (action.equals("com.lenovo.leos.appstore.Download_Push_App")) {
            // 静默下载
            Application appInfo = (Application) intent.getSerializableExtra("AppInfo");
            // When no usable AppInfo is attached, the app is rebuilt from loose extras, each with
            // an alternate key: pkgName or packageName, verCode or versionCode, and appName
            // falling back to the package name. Example: only packageName=a.b and versionCode=3
            // give name a.b and version 3.
            if (appInfo == null || TextUtils.isEmpty(appInfo.getPackageName())) {
                appInfo = new Application();
                String pkgName = intent.getStringExtra("pkgName");
                if (TextUtils.isEmpty(pkgName)) {
                    pkgName = intent.getStringExtra("packageName");
                }
                String verCode = intent.getStringExtra("verCode");
                if (TextUtils.isEmpty(verCode)) {
                    verCode = intent.getStringExtra("versionCode");
                }
                String appName = intent.getStringExtra("appName");
                if (TextUtils.isEmpty(appName)) {
                    appName = pkgName;
                }
                appInfo.setPackageName(pkgName);
                appInfo.setVersioncode(verCode);
                appInfo.setName(appName);
            }
            // A non-empty data URI becomes the referer; otherwise a fixed push referer is used.
            Uri uri = intent.getData();
            if (uri != null && uri.toString().length() > 0) {
                LeApp.setReferer(uri.toString());
            } else {
                LeApp.setReferer("magicplus://ptn/other.do?param=push");
            }
            String msgId = intent.getStringExtra("MsgId");
            // Runs after the URI branch, so a message id overrides either referer above; it also
            // records a push click with the push ticket.
            if (!TextUtils.isEmpty(msgId)) {
                LeApp.setReferer("magicplus://ptn/push.do?msgId=" + msgId);
                Tracer.notifyClick(AppstorePushReceiver.getPushTicket(context), msgId);
            }
            final Application installItem = appInfo;
            // The download runs off the receiver thread and reads the referer through
            // LeApp.getReferer when the thread runs; only the package name and version code are
            // passed.
            Thread thread = new Thread() {
                public void run() {
                	DownloadUtil.downloadApp(context, installItem.getPackageName(), installItem.getVersioncode(), null, LeApp.getReferer());
                }
            };
            thread.start();

        } else if (action.equals("com.lenovo.leos.appstore.Download_App") || action.equals("com.lenovo.leos.download.PACKAGE_VERSION")) {
            // 静默下载
            String pkgName = intent.getStringExtra("pkgName");
            // This path serves two actions, and each value again has an alternate extra key:
            // apkPath or filePath for the file. The install runs on a new thread.
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = intent.getStringExtra("packageName");
            }
            String verCode = intent.getStringExtra("verCode");
            if (TextUtils.isEmpty(verCode)) {
                verCode = intent.getStringExtra("versionCode");
            }
            String filePath = intent.getStringExtra("apkPath");
            if (TextUtils.isEmpty(filePath)) {
                filePath = intent.getStringExtra("filePath");
            }
            final String pkgNameFinal = pkgName;
            final String filePathFinal = filePath;
            final String verCodeFinal = verCode;
            Thread thread = new Thread() {
                public void run() {
                	Application app=new Application();
                	app.setApkFilePath(filePathFinal);
                	app.setPackageName(pkgNameFinal);
                	app.setVersioncode(verCodeFinal);
                	InstallHelper.install(context, app.getApkFilePath(), app.getPackageName(), app.getVersioncode(), false);
                }
            };
            thread.start();
        } else if (action.equals("com.lenovo.leos.appstore.Install_App")) {
            // 单个安装
            String filePath = intent.getStringExtra("apkPath");
            // Only the file path is read for this action; the install goes through the external
            // installer on a new thread.
            if (TextUtils.isEmpty(filePath)) {
                filePath = intent.getStringExtra("filePath");
            }
            final String path = filePath;
            new Thread(new Runnable(){
                @Override
                public void run() {
                    InstallHelper.installByExteralInstaller(context, path, "#");
                }}).start();
        } else if (action.equals("com.lenovo.leos.appstore.Goto_Web_Page")) {
            // 网页链接
        	LogHelper.d("edison", "get Action GoToWebPage");
            final String url = intent.getStringExtra("Url");
            final String target = intent.getStringExtra("Target");
            final String msgId = intent.getStringExtra("MsgId");
            String pushType = intent.getStringExtra("Type");
            // Only pushes with a message id record a click, with the referer stored through
            // saveReferer, and only the Subscribe type also records a notify-bar event.
            if (!TextUtils.isEmpty(msgId)) {
                LeApp.saveReferer("magicplus://ptn/push.do?msgId=" + msgId);
                Tracer.notifyClick(AppstorePushReceiver.getPushTicket(context), msgId);
                if("Subscribe".equals(pushType)) {
                    String sType = intent.getStringExtra("sType");
                    ContentValues values = new ContentValues();
                    values.put("ctg", "8|"+sType);
                    values.put("pgn", "");
                    values.put("app", "");
                    values.put("url", url);
                    if(!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        values.put("app", uri.getQueryParameter("packagename") + "#" + uri.getQueryParameter("versioncode"));
                    }
                    Tracer.clickNotifyBarSpec(values);
                }
            }
            // The url itself then becomes the current referer.
            LeApp.setReferer(url);

            final String updateTitle = intent.getStringExtra("updateTitle");
            final Uri uri = Uri.parse(url);
            // 应用内链接直接打开
            if (url.contains("magicplus://ptn")) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(uri);
                it.putExtra("MsgId", msgId);
                it.putExtra("updateTitle", updateTitle);
                Bundle bundle = new Bundle();
                if (url.contains("appinfo")) {
                	bundle.putString("tag", "appdetail");
                }
                it.putExtras(bundle);
                context.startActivity(it);
                if (!TextUtils.isEmpty(msgId)) {
                    // parseInt needs a numeric message id; a non-numeric one throws here, after
                    // the activity has started.
                    callbackResonse(context, Integer.parseInt(msgId));
                }
            } else {
                final Callback callback = new Callback() {

                    @Override
                    public void onResult(String lpsust) {
                        String newUrl = url;
                        if (!TextUtils.isEmpty(lpsust) && !lpsust.equals("null")) {
                            if (url.contains("?")) {
                                newUrl = newUrl + "&lpsust=" + lpsust;
                            } else {
                                newUrl = newUrl + "?lpsust=" + lpsust;
                            }
                        }

                        Intent intent = null;
                        if ("1".equals(target)) {
                            intent = IntentUtility.getIntent(newUrl);
                        } else {
                            intent = IntentUtility.getWebIntent(context, newUrl);
                        }

                        intent.putExtra("updateTitle", updateTitle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (!TextUtils.isEmpty(msgId)) {
                            callbackResonse(context, Integer.parseInt(msgId));
                        }

                    }
                };

                // Without login, the URL opens unchanged at once. With login, the token lookup
                // runs on a new thread, and the callback then runs on that thread or in
                // GetUstByHostTask.onPostExecute.
                if (!PsAuthenServiceL.checkLogin(context)) {
                    callback.onResult(null);
                } else {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The sid query parameter is used only if it equals the realm id
                            // fetched for the link's host; a failed fetch leaves hostRealmId null,
                            // so sid gives no token.
                            String realmId = uri.getQueryParameter("sid");
                            String lpsust = "";
                            if (!TextUtils.isEmpty(realmId)) {
                                String hostRealmId = null;
                                try {
                                    hostRealmId = new CategoryDataProvidor5().updateEditorRecommend(context, uri.getHost()).getRealmid();
                                } catch (Exception e) {
                                }
                                if (realmId.equals(hostRealmId)) {
                                    lpsust = AccountManager.getUstByRealId(context, realmId);
                                }
                            }
                            // When sid is missing, does not match, or yields no token,
                            // GetUstByHostTask tries again using the realm id looked up from the
                            // host alone.
                            if (!TextUtils.isEmpty(lpsust)) {
                                callback.onResult(lpsust);
                            } else {
                                LogHelper.e(TAG, "Fail to getLpsUst via unkown reamId " + realmId);
                                GetUstByHostTask task = new GetUstByHostTask(context, uri.getHost(), callback);
                                task.execute(new String[]{""});
                            }
                            
                        }
                        
                    }).start();
                    
                }
            }
        } else if (action.equals("com.lenovo.leos.appstore.Auto_Install_Fail")) {
            // 自动安装失败
            try {
                // Any failure, including a missing AppInfo extra that leaves download null, is
                // swallowed and the broadcast simply ends.
                final DownloadInfo download = (DownloadInfo) intent.getParcelableExtra("AppInfo");
                InstallHelper.install(context, download.getInstallPath(), download.getPackageName(),
                        download.getVersionCode(), false);

            } catch (Exception e) {
            }

        } else if (action.equals("android.provider.Telephony.SECRET_CODE")) {
            // 通过拨号盘拨号触发的intent
            if (intent.getData() != null) {
                LogHelper.i(TAG, "receive secret code: " + intent.getDataString());
                Uri uri = intent.getData();
                // The secret code is the URI host. One code reports HTTP-layer and download-layer
                // traffic in KB, integer-divided by 1024, so 2,500 bytes shows as 2; the other
                // reports the channel id. Any other code leaves both strings empty and posts
                // nothing.
                String secretCode = uri.getHost();
                String netFlowInfo = "";
                String channelIdInfo = "";
                if ("12345".equals(secretCode)) {
                    netFlowInfo = context.getString(R.string.network_flow,
                            NetworkHttpRequest.getTotalBytes() / 1024,
                            DownloadHelpers.getTotalBytes() / 1024);
                } else if ("88888".equals(secretCode)) {
                    channelIdInfo = context.getString(R.string.channel_id,
                            NetworkHttpRequest.getChid());
                }

                if (!TextUtils.isEmpty(netFlowInfo)
                        || !TextUtils.isEmpty(channelIdInfo)) {
                    String msg = netFlowInfo + channelIdInfo;
                    NotificationUtil.sendOfficalInfoNotify(context, msg);
                }
            }
        }
    }
    
    
    
    
    
    /**
     * Looks up the realm id for a host and fetches that realm's token off the main thread; any
     * exception leaves the result null. onPostExecute passes the result, null included, to the
     * callback, which then opens the URL without a token.
     */
    class GetUstByHostTask extends LeAsyncTask<String, Void, String> {
        private Context context;
        private String host;
        private Callback callback;

        public GetUstByHostTask(Context context, String host, Callback callback){
            this.context = context;
            this.host = host;
            this.callback = callback;
        }
        protected String doInBackground(String... params) {
            String lpsust=null;
            try {
                CategoryDataProvidor5 dataProvidor5 = new CategoryDataProvidor5();
                String realmId = dataProvidor5.updateEditorRecommend(context, host).getRealmid();
                LogHelper.i(TAG, "host: [" + host + "] realmId:" + realmId);
                lpsust = AccountManager.getUstByRealId(context, realmId);
            } catch (Exception e) {
            }
            return lpsust;
        }

        protected void onPostExecute(String lpsUst) {
            super.onPostExecute(lpsUst);
            if (callback != null) {
                callback.onResult(lpsUst);
            }
        }

    }
    
    /**
     * Reports a single message id through notifycationCallback and logs whether the response marks
     * it successful; exceptions are swallowed and the return value is always null.
     */
    class CallbackResponseTask extends LeAsyncTask<String, Void, Boolean> {
        private Context context;
        private Integer msgId;
        
        public CallbackResponseTask(Context context, Integer msgId){
            this.context = context;
            this.msgId = msgId;
        }
        
        protected Boolean doInBackground(String... params) {
            try {
                CategoryDataProvidor5 providor5 = new CategoryDataProvidor5();
                List<Integer> msgIdList = new ArrayList<Integer>();
                msgIdList.add(msgId);
                if (providor5.notifycationCallback(context,msgIdList).getIsSuccess()) {
                    LogHelper.e("edison", "notifycationCallback msgId:" + msgId + ",success!");
                } else {
                    LogHelper.e("edison", "notifycationCallback msgId:" + msgId + ",fail!");
                }
            } catch (Exception e) {
            }
            return null;
        }

    }
    

}
