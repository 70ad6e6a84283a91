/*
 * Holds the app store's process-wide state in static fields and groups shared keys and codes in
 * nested constant classes. init has to run first. It stores the AppInterface, the Context, the
 * main process name and the status preferences that most accessors and every get...Class delegate
 * read, and it loads the localized price and people units into Res.string. Background work runs on
 * HandlerThreads that are each started at most once, under the class lock, the first time their
 * getter is called. killRunable runs on the business1 thread and keeps polling the AppInterface
 * until no work is going. Activity counts, the current activity, page names, referer and page-view
 * timings are kept here for the rest of the app, and two SharedPreferences files hold the
 * traffic-logging and game-acceleration settings.
 */
package com.lenovo.leos.appstore.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.net.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static except curProcessName and getCurProcessName, which need an instance. The
 * static state is shared by all threads of the process.
 */
public final class LeApp {
    private static final String TAG = "LeApp";
    public static final String KEY_LOG_NETWORK_TRAFFIC_SETTING = "KEY_SETTING_LOG_NETWORK_TRAFFIC";
    public static final String KEY_LOG_NETWORK_TRAFFIC_SETTING_STAMP = "KEY_SETTING_LOG_NETWORK_TRAFFIC_STAMP";
    /**
     * Three days in milliseconds: 3 * 24 * 3600 * 1000 = 259,200,000. This is worked out in int
     * arithmetic, where it stays below Integer.MAX_VALUE, and is then widened to long.
     * isLogNetworkTrafficData compares the age of the saved stamp against it.
     */
    public static final long LOG_NETWORK_TRAFFIC_SETTING_EXPIRED_DURATION = 3 * 24 * 3600 * 1000;
    public static final String KEY_ACCELERATE_GAME_SETTING = "KEY_SETTING_ACCELERATE_GAME";
    /**
     * Returned by isAccelerateGameEnable when the preference has never been written.
     */
    public static final boolean DEFAUlT_ACCELERATE_GAME_SETTING = true;

    /**
     * Nested classes here only group keys and codes under one name, so callers write paths such as
     * Constant.Intent.EXTRA_KEYWORD.
     */
    public static class Constant {
        public static final class SnapShotData {
            public static final String SNATYPE = "snapshot_type";
            public static final String NETSNAPLIST = "snapshot_net_list";
            public static final String INDEX = "snapshot_index";
        }

        // /////////////////////////////////// Intent Key
        // ////////////////////////////////////////////////////////////////////////////////
        public static final class Intent {

            /**
             * EXTRA_* values are Bundle keys for Intent extras and ACTION_* values are Intent
             * action strings. A sender and a receiver must use the same constant for a value to be
             * found.
             */
            public static final String EXTRA_PACKAGE_NAME                  = "com.lenovo.leos.appstore.intent.extra.packagename";
            public static final String EXTRA_VERSION_CODE                  = "com.lenovo.leos.appstore.intent.extra.versioncode";

            public static final String EXTRA_APPLICATION                   = "com.lenovo.leos.appstore.intent.extra.application";
            public static final String EXTRA_KEYWORD                       = "com.lenovo.leos.appstore.intent.extra.keyword";
            public static final String EXTRA_COMMENT                       = "com.lenovo.leos.appstore.intent.extra.comment";
            public static final String EXTRA_RESULT_SCORE                  = "com.lenovo.leos.appstore.intent.extra.score";
            public static final String EXTRA_RESULT_COLLECTIONS            = "com.lenovo.leos.appstore.intent.extra.collections";
            public static final String EXTRA_BUDDY                         = "com.lenovo.leos.appstore.intent.extra.buddy";
            public static final String EXTRA_TOP_CATEGORY                  = "com.lenovo.leos.appstore.intent.extra.top_category";
            public static final String EXTRA_CATEGORY                      = "com.lenovo.leos.appstore.intent.extra.category";
            public static final String EXTRA_SECONDARY_CATEGORY            = "com.lenovo.leos.appstore.intent.extra.secondary_category";
            public static final String EXTRA_SECONDARY_CATEGORY_FLAG       = "com.lenovo.leos.appstore.intent.extra.secondary_category_flag";
            public static final String EXTRA_TOP_CATEOGRY_VISIBILITY       = "com.lenovo.leos.appstore.intent.extra.top_category_visibility";
            public static final String EXTRA_STORE_TYPE                    = "com.lenovo.leos.appstore.intent.extra.store_type";
            public static final String EXTRA_ENTRY                         = "com.lenovo.leos.appstore.intent.extra.entry";
            public static final String EXTRA_RECOMMEND                     = "com.lenovo.leos.appstore.intent.extra.recommend";
            public static final String EXTRA_FLAG                          = "com.lenovo.leos.appstore.intent.extra.flag";
            public static final String EXTRA_MESSAGE_TYPE                  = "com.lenovo.leos.appstore.intent.extra.message_type";
            public static final String EXTRA_PERSONAL_MSG                  = "com.lenovo.leos.appstore.intent.extra.personal_msg";
            public static final String EXTRA_SEARCHTAG                     = "com.lenovo.leos.appstore.intent.extra.searchtag";
            public static final String EXTRA_SEARCHTYPE                    = "com.lenovo.leos.appstore.intent.extra.search_type";
            public static final String EXTRA_SHOWUPDATEDLG                 = "com.lenovo.leos.appstore.intent.extra.showUpdateDialog";

            public static final String ACTION_APPLICATION                  = "com.lenovo.leos.appstore.intent.action.application";
            public static final String ACTION_COMMENT                      = "com.lenovo.leos.appstore.intent.action.comment";
            public static final String ACTION_REPLY                        = "com.lenovo.leos.appstore.intent.action.reply";
            public static final String ACTION_SEARCH                       = "com.lenovo.leos.appstore.intent.action.search";
            public static final String ACTION_APP_STORE                    = "com.lenovo.leos.appstore.intent.action.app_store";
            public static final String ACTION_STORE_SEARCH                 = "com.lenovo.leos.appstore.intent.action.store_search";
            public static final String ACTION_SHARE                        = "com.lenovo.leos.appstore.intent.action.share";
            public static final String ACTION_BUDDY                        = "com.lenovo.leos.appstore.intent.action.buddy";
            public static final String ACTION_RECOMMEND                    = "com.lenovo.leos.appstore.intent.action.recommend";
            public static final String ACTION_CATEGORY                     = "com.lenovo.leos.appstore.intent.action.category";
            public static final String ACTION_CHECKUPDATE                  = "com.lenovo.leos.appstore.intent.action.checkUpdate";
            public static final String ACTION_ENTRY                        = "com.lenovo.leos.appstore.intent.action.entry";
            public static final String ACTION_CONTENT                      = "com.lenovo.leos.appstore.intent.action.content";
            public static final String ACTION_COMMUNITY                    = "com.lenovo.leos.appstore.intent.action.community";
            public static final String ACTION_COMMUNITY_SEARCH             = "com.lenovo.leos.appstore.intent.action.community_search";
            public static final String ACTION_PERSONAL_CENTER              = "com.lenovo.leos.appstore.intent.action.personal_center";
            public static final String ACTION_SHOWUPDATEDLG                = "com.lenovo.leos.appstore.intent.action.showUpdateDialog";
            public static final String ACTION_HELPER                       = "com.lenovo.leos.appstore.intent.action.helper";

            /**
             * These four values are fully qualified activity class names under localmanage, not
             * strings of the intent.action form used above.
             */
            public static final String ACTION_CAN_UPDATE                   = "com.lenovo.leos.appstore.activities.localmanage.CanUpdateAcitivity";
            public static final String ACTION_DOWNLOAD_MANAGER             = "com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity";
            public static final String ACTION_COLLECTION_CHANGE            = "com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity";
            public static final String ACTION_APP_INSTALL_CHANGE           = "com.lenovo.leos.appstore.activities.localmanage.HasInstalledAcitivity";

            /**
             * URI_* values all use the lestore scheme and differ only in the part after the double
             * slash.
             */
            public static final String URI_PERSONAL_CENTER_APP_MANAGEMENT  = "lestore://app_management";
            public static final String URI_PERSONAL_CENTER_NOTIFICATION    = "lestore://notification";
            public static final String URI_PERSONAL_CENTER_MESSAGE         = "lestore://message";
            public static final String URI_PERSONAL_CENTER_MY_FANS         = "lestore://myfans";
            public static final String URI_COMMUNITY_FANS_RANK             = "lestore://fans_top";
            public static final String URI_COMMUNITY_SHARE_RANK            = "lestore://share_top";
            public static final String URI_COMMUNITY_DOWNLOAD_RANK         = "lestore://download_top";
            public static final String URI_COMMUNITY_EX_RANK               = "lestore://ex_top";
            public static final String URI_PERSONALIZED_THEMES             = "lestore://themes";

            public static final String URI_BUILDIN_APPS                    = "lestore://buildin";

        }

        public static final class ListType {
            public static final String TOP       = "top";
            public static final String DEVELOPER = "developer";
            public static final String SUBJECT   = "subject";            
            
            private static final String LEXB = "lexb";
            
        }

        public static final class FeaturedType {
            public static final String Field1  = "f1";
            public static final String Field2  = "f2";
            public static final String APP     = "app";
            public static final String Ad      = "ad";
        }

        /**
         * isDownloadModel and isCanUpdateModel test against these values. OTHER_MANAGE (0) matches
         * neither of them.
         */
        public static final class AppTypeModel {
            /**
             * 其他管理
             */
            public static final int OTHER_MANAGE    = 0;
            /**
             * 下载管理
             */
            public static final int DOWNLOAD_MANAGE = 1;

            /**
             * 可升级管理
             */
            public static final int CAN_UPDATE_MANAGE = 2;

        }

        /**
         * STATE_READY to STATE_PAUSE are the consecutive values 190 to 193, and STATE_COMPLETE
         * sits apart at 200.
         */
        public static final class AppDownloadState {
            public static final int STATE_READY    = 190;  // 准备下载
            public static final int STATE_PENDING  = 191;  // 等待下载
            public static final int STATE_DOWNLOADING  = 192; // 正在下载
            public static final int STATE_PAUSE    = 193;  // 暂停
            public static final int STATE_COMPLETE = 200; // 下载完成
        }

        /**
         * StoreApp在LocalApp的状态
         * 
         */
        public static final class AppState {
            public static final int STATE_NONE    = 0;  // 当前手机中没有
            public static final int STATE_LOCAL   = 1;  // 当前手机中已安装
            public static final int STATE_UPDATE  = 2;  // 当前手机中已安装,当前Store上有更新版本
            public static final int STATE_UNINSTALLED = 3; // 本地apk已经卸载
        }

        /**
         * 存放在Intent中应用详细的数据
         */
        public static final class AppDetailData {
            /**
             * These keys are not final, so any code can reassign them at run time. A sender and a
             * receiver then both see the changed key.
             */
            public static String APPDETAILDATA    = "appDetailData";
            public static String APPDETAIL5       = "appDetail5";
            public static String APPGRADE5        = "appGrade5";

            public static String TAGFLAG      = "tagFlag";
            public static String SAVEDSIZE    = "savedSize";

            public final static int INNERPAY_NONE = 0;   // 没有内购
            public final static int INNERPAY_TOOL = 1;     // 有限免
            public final static int INNERPAY_LEVELS = 2; // 关卡收费

            public final static int INNER_AD_NONE = 0; // 没有内嵌广告
            public final static int INNER_AD = 1;      // 有内嵌广告

        }

        public static final class SessionStatus {
            /**
             * Public mutable flag that starts at false. Nothing here synchronizes reads and writes
             * to it.
             */
            public static boolean isAMSSessionOk = false;
        }

        public static final class AdCode {
            public static final String APPLICATION = "application";
            public static final String GAME        = "game";            
            public static final String CONTENT     = "content";
            public static final String RECOMMEND   = "recommend";
        }
        
        /** 
         * 定义返回空View的代码
         */ 
        public static final class NullViewCode{
            
            public static final int COLLECTION_ACTIVITY  = 0;
            public static final int COLLECTION_ACTIVITY_NOLOGIN  = 1;
            public static final int CANUPDATE_ACTIVITY  = 2;
            public static final int DOWNLOAD_MANAGE_ACTIVITY  = 3;
            public static final int SEARCH_ACTIVITY  = 4;
            public static final int CAN_MOVE_ACTIVITY  = 5;
            public static final int GIFT_LIST_VIEW_NOLOGIN  = 6;
            public static final int GIFT_LIST_VIEW_MINE_EMPTY  = 7;
            public static final int SUBSCRIBE_LIST_VIEW_EMPTY  = 8;
            
        }

        public static final class DBStatus{
            /**
             * Shared mutable HashMap with no locking of its own, so callers on different threads
             * must coordinate access to it themselves.
             */
            public static Map<String,Long> codeStatus  = new HashMap<String,Long>();   
            /**
             * Fixed limit of 60 kept next to codeStatus.
             */
            public static final int maxCount = 60; 
        }
        
        public static final class ResponseCode{
            public static final int SUCCESS = 200;
            public static final int PAGE_NOT_EXIST = 404;
            public static final int TIMEOUT = -1;
            public static final int UNKONWN_ERROR =-2;
            /**
             * UNKNOW_HOST and SIGNATURE_ERROR share the value 803, so a switch over these codes
             * can hold only one of the two as a case label.
             */
            public static final int UNKNOW_HOST = 803; 
            public static final int NOT_EXIST = 801;
            public static final int IS_FRISEN = 802;
            public static final int SIGNATURE_ERROR = 803;
        }
        
        /**
         * Several values repeat across groups, for example "t" for CLASSIFICATION and the date
         * sorts, and "hw" for OVERSEAS_TYPECODE and SORT_RECOMMAND_PARTITION. A value alone
         * therefore doesn't say which constant produced it.
         */
        public static final class RequestContentType{
            public static final String VIP = "v";
            public static final String ATTENTION = "att"; 
            
            public static final String RANKING = "top";
            public static final String LATEST = "new";
            public static final String RECOMMEND = "rec"; 
            
            public static final String CLASSIFICATION = "t";
            public static final String CONTENT_TYPECODE = "nr";
            public static final String BRAND_TYPECODE = "pp";
            public static final String APP_TYPECODE = "rj";
            public static final String GAME_TYPECODE = "yx";
            public static final String OVERSEAS_TYPECODE = "hw";
            public static final String SPECIAL_SUBJECT = "sp";
            public static final String SPECIAL_TYPECODE = "zt";
            public static final String HASDOWNLOAD   = "hd";
            public static final String SORT_RECOMMAND_PARTITION = "hw";
            
            public static final String SORT_DATE_PARTITION = "t";
            public static final String SORT_DATE_CATEGORY = "t";
            public static final String SORT_DOWNLOAD_PARTITION = "d";
            public static final String SORT_DOWNLOAD_CATEGORY = "d";
            public static final String SORT_GOOD_PARTITION = "s";
            public static final String SORT_GOOD_CATEGORY = "s";
            
            public static final String PERSONAL_THEME = "gxzt";
            public static final String PROMOTION_PLAN = "prm";
            public static final String HISTORY = "his";
            public static final String HOT_SEARCH = "hs";
            
            public static final String TOPTYPE_MONTH = "m";
            public static final String TOPTYPE_WEEK = "w";
            public static final String TOPTYPE_ALL = "all";
            
            public static final String SHARE_TYPE_SMS = "sms";
            public static final String SHARE_TYPE_EMAIL = "email";
            
            /**
             * Numeric parent ids, kept separate from the string type codes above.
             */
            public static final int APP_PARENTID = 2;
            public static final int GAME_PARENTID = 1;
            public static final int CONTENT_PARENTID = 3;
            
            public static final String APP_STATUS_PULL_ON = "1"; //appStatus在架 
            public static final String APP_STATUS_PULL_DOWN = "2"; //appStatus下架 
            
            /**
             * Single-letter pay status codes, compared as Strings, so callers need equals rather
             * than ==.
             */
            public static final String APP_PAY_STATUS_FAIL = "F";
            public static final String APP_PAY_STATUS_SUCCESS = "T";
            public static final String APP_PAY_STATUS_NOT_EXIST = "N";
            public static final String APP_PAY_STATUS_PAYING = "W";
            
        }
        
        public static final class App5{
            /**
             * ROOT is the string "-1", not an int.
             */
            public static final String ROOT = "-1";
            public static final String SPECIAL = "s5";
            public static final String GROUPLISTCODE = "g5";
            public static final String FRAGMENTHEADER = "h5";
            public static final String FRAGMENT_SUB_HEADER = "sub_h5";
            public static final String FRAGMENTDETAIL = "detail";
            public static final String APPTYPE = "a5";
            public static final String GROUP_CODE = "code";
            public static final String GROUP_NAME = "name";
            public static final String MEUNITEM5 = "m5";
            public static final String IS_USE_DEFAULT_PICTURE = "isUseDefaultPic";
            
            public static final String NETWORK_CHECK = "network_check";
            public static final String CLOUD_SCAN = "cloud_scan";
            public static final String SCAN_VIRUS = "scan_virus";
            
            public static final String CONNECT_PC = "connect_pc";
            public static final String CONNECT_PC_FROM_NOTI = "CONNECT_PC_FROM_NOTIFY";
			public static final String CONNECT_PC_USB = "CONNECT_PC_USB";
            public static final String CONNECT_PC_WIFICODE = "CONNECT_PC_WIFICODE";
            public static final String CONNECT_PC_MEPLUS = "CONNECT_PC_MEPLUS";
            public static final String CONNECT_PC_USB_OR_WIFI = "CONNECT_PC_USB_OR_WIFI";
            
            public static final String ZJBB = "zjbb5";
            
            public static final String SYSTEM_PARAM_BOON = "privilege_page";
            public static final String TYPELIST = "tp5";
            public static final String TAG = "tag";
            //signature_error的参数
            public static final String SIGNATURE_ERROR_APPNAME = "appname";
        }
        
    }

    /**
     * The String fields below are not final, so initResource can replace them with localized text
     * from resources.
     */
    public static final class Res {

        public static final class string {
            /**
             * These defaults are what callers read until init runs initResource, which overwrites
             * both fields.
             */
            public static String yuan  = "RMB";  // 人民币符号
            public static String ren   = "P";  // 人
        }

    }

    /**
     * oneSecondRun starts true and changes only through setOneSecondRun.
     */
    private static boolean oneSecondRun            = true;
    /**
     * isDebug controls the log filter in setDebug and whether bindUncaughtExceptionHandler
     * installs its handler.
     */
    private static boolean isDebug = false;
    private static boolean loadImage               = true;
    private static boolean isSumedMd5              = false;
    /**
     * Volatile, so a write from one thread is seen by readers on other threads without locking.
     */
    private static volatile boolean isLeStoreRunning = false;
    /**
     * savedReferer and referer start with the same value. saveReferer() copies referer into
     * savedReferer.
     */
    private static String savedReferer             = "magicplus://ptn/other.do?param=default";
    private static String referer                  = "magicplus://ptn/other.do?param=default";
    /**
     * Set by init or setContext. Every method that calls mContext fails with a
     * NullPointerException while it is null.
     */
    private static Context mContext                = null;
    private static boolean isWifi                  = false;
    private static String clientID;
    private static String lpsust;
    /**
     * Package-private. init sets it only when it is still null, and setApp replaces it
     * unconditionally.
     */
    static AppInterface appInterface               = null;
    private static String mMainProcessName         = "com.lenovo.leos.appstore";

    /**
     * The getters for these three lists return the live list, and the setters replace the
     * reference itself.
     */
    private static List<Activity> detailActivity    = new ArrayList<Activity>();
    private static List<Activity> recommentActivity = new ArrayList<Activity>();
    private static List<Activity> popupActivity     = new ArrayList<Activity>();
    private static String currPageName              = "";
    private static String parentPageName            = "";
    /**
     * Guarded by synchronizing on the map itself in resetPageViewTick and getPageViewCost.
     */
    private static Map<String, Long> pageViewTickMap     = new HashMap<String, Long>();

    // 记录Activity 被激活的个数
    private static int activityNum                  = 0;

    /**
     * Weak reference, so the stored activity can still be garbage collected after it is destroyed.
     * getCurActivity then returns null.
     */
    private static WeakReference<Activity> curActivityRefer;

    /**
     * statusEditor and statusSp stay null until init. getStatus and putStatus depend on them.
     */
    private static SharedPreferences.Editor statusEditor;
    private static SharedPreferences statusSp;

    /**
     * Starts false, and setLogNetworkTrafficOptionVisible can only turn it on.
     */
    static boolean logNetworkTrafficOptionVisible = false;

    /**
     * Bound to the main looper when the class loads, so it is ready before init.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each HandlerThread is constructed when the class loads but started only by its getter. A
     * thread may be started only once.
     */
    private static final HandlerThread businessHandlerThread = new HandlerThread("BusinessHandler");
    private static final HandlerThread business0HandlerThread = new HandlerThread("Business0Handler");
    private static final HandlerThread business1HandlerThread = new HandlerThread("Business1Handler");
    private static final HandlerThread business2HandlerThread = new HandlerThread("Business2Handler");
    private static final HandlerThread business3HandlerThread = new HandlerThread("Business3Handler");
    private static final HandlerThread business4HandlerThread = new HandlerThread("Business4Handler");
    private static final HandlerThread delayImage2GHandlerThread = new HandlerThread("delayImage2G");
    /**
     * Each stays null until its getter first runs.
     */
    private static Handler businessHandler = null;
    private static Handler business0Handler = null;
    private static Handler business1Handler = null;
    private static Handler business2Handler = null;
    private static Handler business3Handler = null;
    private static Handler business4Handler = null;
    private static Handler delayImage2GHander = null;

    /**
     * The handler is attached only if isDebug is false when a thread's handler is first created. A
     * later setDebug does not change threads already started. The exception is logged and the
     * thread's Looper is entered again, so later posts to that handler still run.
     */
    private static void bindUncaughtExceptionHandler(HandlerThread thread) {
        if (!isDebug) {
            // 自行处理未捕获异常，不弹出强制关闭提示框
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    LogHelper.e("UncaughtException", "", ex);
                    // A thread without a Looper has nothing to re-enter, so the thread is left to
                    // end.
                    if (Looper.myLooper() == null) {
                        return;
                    }
                    while (true) {
                        try {
                            Looper.loop();
                            // Looper.loop returns normally only after the looper quits. The
                            // handler then stops, which also ends the thread.
                            return;
                        } catch (Throwable t) {
                            LogHelper.e("UncaughtException", "", t);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the LogHelper filter level and shows a modal dialog, so the context must be able to
     * host one. The level is DEBUG when the app is debuggable, INFO for a test channel and WARN
     * otherwise.
     */
    public static void checkIsDebugMode(Context context) {
        // True when the manifest marks the application debuggable.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // 比较AmsRequest.PATH与正式路径
        boolean amsPathMatched = "ams/".equals("ams/");
        boolean testChannel = false;
        try {
            // A channel counts as a test channel when the lenovo:channel meta-data value,
            // lowercased, contains "ceshi".
            testChannel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("lenovo:channel").toLowerCase().contains("ceshi");
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包信息时按非测试渠道处理
        }
        // Release builds pick INFO or WARN here. Every other case goes to the DEBUG branch and its
        // dialog.
        if (!debuggable && amsPathMatched) {
            if (testChannel) {
                LogHelper.setFilter(Log.INFO);
                String message = context.getString(R.string.alpha_mode_message);
                new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.alpha_mode_inform).setMessage(message).setCancelable(false)
                        .setPositiveButton(context.getResources().getString(R.string.alpha_mode_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            } else {
                LogHelper.setFilter(Log.WARN);
            }
        } else {
            LogHelper.setFilter(Log.DEBUG);
            // The dialog text shows the debuggable flag and the request path.
            String message = "android:debugable = " + debuggable + "\nAmsRequest.PATH = 'ams/'";
            new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.debug_mode_inform).setMessage(message).setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.inform_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }
    
    /**
     * Double-checked creation under the LeApp class lock makes sure start() runs once even when
     * several threads call this first. getLooper() blocks until the new thread has prepared its
     * looper, so the handler is never built on a null looper.
     */
    public static Handler getBusiness0Handler() {
        if (business0Handler == null) {
            synchronized (LeApp.class) {
                if (business0Handler == null) {
                    bindUncaughtExceptionHandler(business0HandlerThread);
                    // Priority is set before start() so the thread runs at MAX_PRIORITY from its
                    // first message.
                    business0HandlerThread.setPriority(Thread.MAX_PRIORITY);
                    business0HandlerThread.start();
                    Looper looper = business0HandlerThread.getLooper();
                    business0Handler = new Handler(looper);
                }
            }
        }
        return business0Handler;
    }
    
    /**
     * Same lazy, one-time start as getBusiness0Handler, on its own MAX_PRIORITY thread.
     * killRunable and signKill also post here.
     */
    public static Handler getBusiness1Handler() {
        if (business1Handler == null) {
            synchronized (LeApp.class) {
                if (business1Handler == null) {
                    bindUncaughtExceptionHandler(business1HandlerThread);
                    business1HandlerThread.setPriority(Thread.MAX_PRIORITY);
                    business1HandlerThread.start();
                    Looper looper = business1HandlerThread.getLooper();
                    business1Handler = new Handler(looper);
                }
            }
        }
        return business1Handler;
    }
    
    /**
     * Same lazy, one-time start as getBusiness0Handler, on its own MAX_PRIORITY thread.
     */
    public static Handler getBusiness2Handler() {
        if (business2Handler == null) {
            synchronized (LeApp.class) {
                if (business2Handler == null) {
                    bindUncaughtExceptionHandler(business2HandlerThread);
                    business2HandlerThread.setPriority(Thread.MAX_PRIORITY);
                    business2HandlerThread.start();
                    Looper looper = business2HandlerThread.getLooper();
                    business2Handler = new Handler(looper);
                }
            }
        }
        return business2Handler;
    }
    
    /**
     * Same lazy, one-time start as getBusiness0Handler, on its own MAX_PRIORITY thread.
     */
    public static Handler getBusiness3Handler() {
        if (business3Handler == null) {
            synchronized (LeApp.class) {
                if (business3Handler == null) {
                    bindUncaughtExceptionHandler(business3HandlerThread);
                    business3HandlerThread.setPriority(Thread.MAX_PRIORITY);
                    business3HandlerThread.start();
                    Looper looper = business3HandlerThread.getLooper();
                    business3Handler = new Handler(looper);
                }
            }
        }
        return business3Handler;
    }
    
    /**
     * Same lazy, one-time start as getBusiness0Handler, on its own MAX_PRIORITY thread.
     */
    public static Handler getBusiness4Handler() {
        if (business4Handler == null) {
            synchronized (LeApp.class) {
                if (business4Handler == null) {
                    bindUncaughtExceptionHandler(business4HandlerThread);
                    business4HandlerThread.setPriority(Thread.MAX_PRIORITY);
                    business4HandlerThread.start();
                    Looper looper = business4HandlerThread.getLooper();
                    business4Handler = new Handler(looper);
                }
            }
        }
        return business4Handler;
    }
    
    /**
     * Same lazy, one-time start, but the thread keeps its default priority.
     */
    public static Handler getBusinessHandler() {
        if (businessHandler == null) {
            synchronized (LeApp.class) {
                if (businessHandler == null) {
                    bindUncaughtExceptionHandler(businessHandlerThread);
                    businessHandlerThread.start();
                    Looper looper = businessHandlerThread.getLooper();
                    businessHandler = new Handler(looper);
                }
            }
        }
        return businessHandler;
    }

    /**
     * Same lazy, one-time start at default priority, on a thread of its own.
     */
    public static Handler getDelayImage2GHandler() {
        if (delayImage2GHander == null) {
            synchronized (LeApp.class) {
                if (delayImage2GHander == null) {
                    bindUncaughtExceptionHandler(delayImage2GHandlerThread);
                    delayImage2GHandlerThread.start();
                    Looper looper = delayImage2GHandlerThread.getLooper();
                    delayImage2GHander = new Handler(looper);
                }
            }
        }
        return delayImage2GHander;
    }

    /**
     * A volatile boxed Boolean that signKill and signKillOff switch. killRunable reads it before
     * it reschedules itself.
     */
    static volatile Boolean flgKillLoop = false;

    /**
     * Runs on the business1 thread. It keeps rescheduling itself while the AppInterface reports
     * work going and the flag is set.
     */
    static Runnable killRunable = new Runnable() {
        @Override
        public void run() {
            // Before init, appInterface is null, so control goes straight to the else branch.
            if (appInterface != null && appInterface.isAnyWorkGoing()) {
                if (flgKillLoop) {
                    LogHelper.d(TAG, "wait to kill:" + Util.getBusinessCount());
                    // Checks again after 60 * 1000 ms, one minute later. If signKillOff has
                    // cleared the flag, the chain stops without logging.
                    getBusiness1Handler().postDelayed(killRunable, 60 * 1000);
                }
            } else {
                // Reached when no work is going. It only logs, and nothing is rescheduled.
                LogHelper.e(TAG, "kill appstore!");
            }
        }
    };

    public static boolean isInited() {
        return appInterface != null;
    }

    /**
     * Sets the flag and posts killRunable for 10 * 1000 ms later. Each call posts one more
     * runnable, so repeated calls start separate polling chains.
     */
    public static void signKill() {
        flgKillLoop = true;
        getBusiness1Handler().postDelayed(killRunable, 10 * 1000);
    }

    /**
     * Does not remove runnables already posted. A pending run still happens, and only the
     * rescheduling stops.
     */
    public static void signKillOff() {
        flgKillLoop = false;
    }

    /**
     * Returns null when no activity has been set or the stored one was collected.
     */
    public static Activity getCurActivity() {
        return curActivityRefer == null ? null : curActivityRefer.get();
    }

    public static int getActivityNum() {
        return activityNum;
    }

    /*
     * 添加applicationFlag
     */
    public static int addApplicationFlag(int addFlag) {
        // Delegates to appInterface, so it requires init or setApp to have run first. The same
        // holds for every get...Class method below.
        return appInterface.addApplicationFlag(addFlag);
    }

    /*
     * 获取applicationFlag
     */
    public static int getApplicationFlag() {
        return appInterface.getApplicationFlag();
    }

    /**
     * 装载操作、接口或类
     * 
     * @param appInterface
     * @param context
     * @param pkgName
     */
    public static void init(AppInterface appInterface, Context context, String pkgName) {
        // Only the first call takes effect. Later calls, even with other arguments, are ignored.
        if (LeApp.appInterface == null) {
            LeApp.appInterface = appInterface;
            LeApp.mContext = context;
            LeApp.mMainProcessName = pkgName;
            // The private status preferences file that getStatus and putStatus read and write.
            statusSp = context.getSharedPreferences("appstatus_appstore5", Context.MODE_PRIVATE);
            statusEditor = statusSp.edit();
            // Pushes the saved, unexpired traffic-logging choice into NetworkUtil before any
            // request is made.
            NetworkUtil.setNetworkTrafficDataLog(isLogNetworkTrafficData(context));
            initResource(context);
        }
    }

    /**
     * Starts the delayed kill polling only when the activity counter has dropped to zero or below.
     */
    public static void destroyApplication() {
        if (activityNum <= 0) {
            signKill();
        }
    }

    public static void incrementActivity() {

        activityNum++;
    }

    /**
     * Returns Integer.MAX_VALUE when no ActivityManager is available. Otherwise it subtracts, from
     * activityNum, the activity count of each listed task whose top and base activity both belong
     * to mMainProcessName. Example: activityNum 5 and one such task holding 3 activities gives 2.
     */
    public static int getExtActivityNum() {
        ActivityManager acm = (ActivityManager) mContext.getSystemService(Activity.ACTIVITY_SERVICE);
        int ret = Integer.MAX_VALUE;
        if (acm != null) {
            // Asks for at most 10 running tasks.
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = acm.getRunningTasks(10);
            ret = getActivityNum();
            if (runningTaskInfoList != null) {
                for (ActivityManager.RunningTaskInfo p : runningTaskInfoList) {
                    // The package match ignores case, and a task counts only when both ends of its
                    // stack belong to this package.
                    if (mMainProcessName.equalsIgnoreCase(p.topActivity.getPackageName())
                            && mMainProcessName.equalsIgnoreCase(p.baseActivity.getPackageName())) {
                        ret -= p.numActivities;//减去本应用任务栈中的Activity个数
                    }
                }

            }
        }

        return ret;
    }

    public static void decrementActivity() {
        activityNum--;
    }

    /**
     * Stores the current time under the tag and overwrites any earlier tick.
     */
    public static void resetPageViewTick(String tag) {
        synchronized (pageViewTickMap) {
            pageViewTickMap.put(tag, System.currentTimeMillis());
        }
    }

    public static long getPageViewCost(String tag) {
        synchronized (pageViewTickMap) {
            Long tick = pageViewTickMap.get(tag);
            // A tag that was never reset counts from 0, so the result is the full current epoch
            // time in milliseconds, not a short duration.
            return System.currentTimeMillis() - (tick == null ? 0 : tick);
        }
    }

    public static boolean isLoadImage() {
        return loadImage;
    }

    public static void setLoadImage(boolean loadImage) {
        LeApp.loadImage = loadImage;
    }

    public static String getCurrPageName() {
        return currPageName;
    }

    public static void setCurrPageName(String currPageName) {
        LeApp.currPageName = currPageName;
    }

    public static String getParentPageName() {
        return parentPageName;
    }

    public static void setParentPageName(String parentPageName) {
        LeApp.parentPageName = parentPageName;
    }

    public static List<Activity> getPopupActivity() {
        return popupActivity;
    }

    public static void setPopupActivity(List<Activity> popupActivity) {
        LeApp.popupActivity = popupActivity;
    }

    public static String getSavedReferer() {
        return savedReferer;
    }

    /**
     * saveReferer() keeps the current referer. The overload below stores a given value instead.
     */
    public static void saveReferer() {
        LeApp.savedReferer = LeApp.referer;
    }

    public static void saveReferer(String referer) {
        LeApp.savedReferer = referer;
    }

    public static String getReferer() {
        return referer;
    }

    public static String getMainProcessName() {
        return mMainProcessName;
    }
    
    private String curProcessName = null ; 
    
    /**
     * Caches the name after the first match. If no running process has this pid, the field stays
     * null and the next call queries the system again.
     */
    public String getCurProcessName(){
        if(curProcessName != null) {
            return curProcessName;
        }
        
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE); 
        
        // Scans every running process and keeps the name whose pid equals this process's pid.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : am.getRunningAppProcesses()) {
            if (runningAppProcessInfo.pid == pid) {
                curProcessName = runningAppProcessInfo.processName;
            }
        }
        return curProcessName;
    }

    public static void setReferer(String referer) {
        // Frame 1 of a fresh stack trace is the caller of setReferer, so the log shows where each
        // referer change comes from.
        LogHelper.i("referer", referer + " @@@@ " + new Exception("").getStackTrace()[1].toString());
        LeApp.referer = referer;
    }

    public static Resources getResources() {
        return mContext.getResources();
    }

    /**
     * Delegates to Tracer, which parseSource fills in.
     */
    public static String getSource() {
        return Tracer.getSource();
    }

    public static String getClientID() {
        return clientID;
    }

    public static void setClientID(String clientID) {
        LeApp.clientID = clientID;
    }

    public static String getLpsust() {
        return lpsust;
    }

    public static void setLpsust(String lpsust) {
        LeApp.lpsust = lpsust;
    }

    public static long getTick() {
        return Tracer.getTick();
    }

    /**
     * True only for DOWNLOAD_MANAGE (1).
     */
    public static boolean isDownloadModel(int model) {
        return model == Constant.AppTypeModel.DOWNLOAD_MANAGE;
    }

    /**
     * True only for CAN_UPDATE_MANAGE (2).
     */
    public static boolean isCanUpdateModel(int model) {
        return model == Constant.AppTypeModel.CAN_UPDATE_MANAGE;
    }

    public static boolean isWifi() {
        return isWifi;
    }

    public static void setWifi(boolean isWifi) {
        LeApp.isWifi = isWifi;
    }

    /**
     * Each later check overwrites the earlier source, so the order sets precedence: Source extra,
     * then shortcut, then notify, then push, then the "launch" default. Example: extras holding
     * MsgId "7" and IsFromNotify true give "notify|".
     */
    public static void parseSource(Bundle extras) {
        Tracer.setSource("launch");
        if (extras != null) {
            String msgId = extras.getString("MsgId");
            if (!TextUtils.isEmpty(msgId)) {
                Tracer.setSource("push|" + msgId);
            }
            boolean fromNotify = extras.getBoolean("IsFromNotify", false);
            if (fromNotify) {
                // The notify source carries no message id, even when MsgId was present.
                Tracer.setSource("notify|");
            }
            int isShoutCut = extras.getInt("isShortCut", 0);
            if (isShoutCut != 0) {
                // A non-zero isShortCut value is appended to "launch|", for example "launch|2".
                Tracer.setSource("launch|" + isShoutCut);
            }

            String source = extras.getString("Source");
            if (!TextUtils.isEmpty(source)) {
                // An explicit Source extra always wins over the sources above.
                Tracer.setSource(source);
            }
        }
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Class<?> getAppStoreFeedBackClass() {
        return appInterface.getAppStoreFeedBackClass();
    }

    public static Class<?> getSettingActivityClass() {
        return appInterface.getSettingActivityClass();
    }

    public static Class<?> getAboutMeActivityClass() {
        return appInterface.getAboutMeActivityClass();
    }

    public static Class<?> getLeWebActionActivityClass() {
        return appInterface.getLeWebActionActivityClass();
    }

    public static Class<?> getLoftActivityClass() {
        return appInterface.getLoftActivityClass();
    }

    public static Class<?> getAppDetailAcitivityClass() {
        return appInterface.getAppDetailAcitivityClass();
    }

    public static Class<?> getGuessLikeActivityClass() {
        return appInterface.getGuessLikeActivityClass();
    }

    public static Class<?> getLocalManageContainerClass() {
        return appInterface.getLocalManageContainerClass();
    }

    public static Class<?> getSearchActivityClass() {
        return appInterface.getSearchActivityClass();
    }

    public static Class<?> getCommentReplyActivityClass() {
        return appInterface.getCommentReplyActivityClass();
    }
    
    public static Class<?> getNotifyHelperActivityClass() {
        return appInterface.getNotifyHelperActivityClass();
    }

    public static Class<?> getNotifySelfUpdateActivityClass() {
        return appInterface.getNotifySelfUpdateActivityClass();
    }
    
    public static Class<?> getHelpActivityClass() {
        return appInterface.getHelpActivityClass();
    }

    public static Class<?> getFeedbackActivityNewClass() {
        return appInterface.getFeedbackActivityNewClass();
    }

    public static Class<?> getCloudScanActivityClass() {
        return appInterface.getCloudScanActivityClass();
    }

    public static Class<?> getMainActivityClass() {
        return appInterface.getMainActivityClass();
    }

    public static Class<?> getGroupSingleListActivityClass() {
        return appInterface.getGroupSingleListActivityClass();
    }

    public static View getLoadingListView(Context context) {
        // Uses the context itself when it is an Activity, and otherwise falls back to the current
        // activity, which may be null.
        Activity activity = context instanceof Activity ? (Activity) context : getCurActivity();
        return appInterface.getListLoadingView(activity);
    }

    // ///////////////////////////WindowManager////////////////////
    static int screenWidth             = 0;
    /**
     * With immersive true the status bar is laid over the window and headerSpace, a spacer at the
     * top of the screen's layout, takes the status bar's height so the content stays below it.
     */
    public static void setROMUI(android.view.Window window, boolean immersive, View headerSpace) {
        // Does nothing when immersive is false, so the window flags and headerSpace are left as
        // they are.
        if (!immersive) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (headerSpace != null) {
            Resources res = headerSpace.getResources();
            // Looks up the platform's status_bar_height dimension by name. An id of 0 means it
            // wasn't found, and the spacer height then becomes 0.
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            headerSpace.getLayoutParams().height = id > 0 ? res.getDimensionPixelSize(id) : 0;
            headerSpace.setVisibility(View.VISIBLE);
        }
    }

    static int screenHeight             = -1;
    /**
     * The parameter shadows the static mContext. A null argument falls back to the application
     * context. The width is measured once and cached, and only a value of 0 or below triggers a
     * new measurement.
     */
    public static int getScreenWidth(Context mContext) {
        if (screenWidth <= 0) {
            Context tmp = (mContext == null ? LeApp.getApplicationContext() : mContext);
            WindowManager wm = (WindowManager) tmp.getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
        }
        return screenWidth;
    }

    /**
     * Measured through getContext the first time and cached. A height below 1, including the
     * initial -1, is measured again.
     */
    public static int getScreenHeight() {
        if (screenHeight < 1 ) {
            WindowManager wm = (WindowManager) LeApp.getContext().getSystemService(Context.WINDOW_SERVICE);
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        return screenHeight;
    }
    
    // /////////////////////////////////////////////////////////////
    public static Context getApplicationContext() {
        // Needs init or setContext to have set mContext first.
        return mContext.getApplicationContext();
    }

    public static void setDetailActivity(List<Activity> detailActivity) {
        LeApp.detailActivity = detailActivity;
    }

    public static List<Activity> getDetailActivity() {
        return detailActivity;
    }

    public static List<Activity> getRecommentActivity() {
        return recommentActivity;
    }

    public static void setRecommentActivity(List<Activity> recommentActivity) {
        LeApp.recommentActivity = recommentActivity;
    }

    public static boolean isSumedMd5() {
        return isSumedMd5;
    }

    public static void setSumedMd5(boolean isSumedMd5) {
        LeApp.isSumedMd5 = isSumedMd5;
    }

    /**
     * Falls back to a pool size of 100 before init has set appInterface.
     */
    public static int getGlobalDrawableCachePoolSize() {
        if (appInterface == null) {
            return 100;
        }
        return appInterface.getGlobalDrawableCachePoolSize();
    }

    /**
     * 设置当前Activity变量
     * 
     * @param activity
     */
    public static void setCurActivity(Activity activity) {
        // When the activity is embedded in a parent, the parent is stored instead, so
        // getCurActivity returns the outer activity.
        Activity a = activity.getParent() != null ? activity.getParent() : activity;
        curActivityRefer = new WeakReference<Activity>(a);
    }

    public static boolean isOneSecondRun() {
        return oneSecondRun;
    }

    public static void setOneSecondRun(boolean oneSecondRun) {
        LeApp.oneSecondRun = oneSecondRun;
    }

    public static boolean isInLocalManager() {
        // False before init, without consulting the interface.
        return appInterface != null && appInterface.isInLocalManager();
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Changes only the log filter. Handler threads already started keep whatever
     * uncaught-exception handling they had.
     */
    public static void setDebug(boolean isDebug) {
        LeApp.isDebug = isDebug;
        if(isDebug){
            LogHelper.setFilter(Log.DEBUG);
        }else{
            LogHelper.setFilter(Log.WARN);
        }
    }

    public static boolean isLeStoreRunning(){
        return isLeStoreRunning;
    }

    public static void setLeStoreRunning(boolean isLeStoreRunning){
        LeApp.isLeStoreRunning = isLeStoreRunning;
    }

    public static Context getContext(){
        return mContext;
    }

    public static void setContext(Context context){
        LeApp.mContext = context;
    }

    /**
     * Replaces the interface unconditionally, unlike init. isInited then reports true.
     */
    public static void setApp(AppInterface app){
        LeApp.appInterface = app;
    }

    public static void onClickGoTarget(Context context, String url){
        android.content.Intent it = new android.content.Intent();
        if (url != null && url.contains("magicplus://ptn")) {
            it.setAction(android.content.Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            context.startActivity(it);
        } else {
            it.setAction("com.lenovo.leos.appstore.Goto_Web_Page");
            it.putExtra("Url", url);
            // Adds a Target of "1" only when the URL contains "letaope".
            if (url != null && url.contains("letaope")) {
                it.putExtra("Target", "1");
            }
            context.sendBroadcast(it);
        }
    }

    public static AppInterface getAppInterface() {
        return appInterface;
    }

    public static String getStatus(String k, String dv) {
        // Requires init, because statusSp is null until then.
        return statusSp.getString(k, dv);
    }

    public static void putStatus(String k, String v) {
        statusEditor.putString(k, v);
        // commit() writes synchronously on the calling thread, so this call blocks until the file
        // is written.
        statusEditor.commit();
    }

    public static Class<?> getSignatureErrorActivity() {
        return appInterface.getSignatureErrorActivity();
    }

    /**
     * Saves the choice together with the current time as its stamp, then applies it to NetworkUtil
     * right away. The stamp is what lets isLogNetworkTrafficData expire it.
     */
    public static void setNetworkTrafficDataLog(Context context, boolean enable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GLOBAL_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(KEY_LOG_NETWORK_TRAFFIC_SETTING, enable);
            editor.putLong(KEY_LOG_NETWORK_TRAFFIC_SETTING_STAMP, System.currentTimeMillis());
            editor.commit();
            NetworkUtil.setNetworkTrafficDataLog(enable);
        }
    }

    /**
     * A saved choice counts only within three days of its stamp. Example: set at time T, a read at
     * T plus 2 days returns it, while a read at T plus 4 days returns NetworkUtil's current value.
     */
    public static boolean isLogNetworkTrafficData(Context context) {
        boolean defValue = NetworkUtil.isLogNetworkTrafficData();
        SharedPreferences sharedPreferences = context.getSharedPreferences(GLOBAL_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            long current = System.currentTimeMillis();
            // A missing stamp reads as 0, so its age far exceeds the limit and the default is
            // used.
            if (current - sharedPreferences.getLong(KEY_LOG_NETWORK_TRAFFIC_SETTING_STAMP, 0) <= LOG_NETWORK_TRAFFIC_SETTING_EXPIRED_DURATION) {
                return sharedPreferences.getBoolean(KEY_LOG_NETWORK_TRAFFIC_SETTING, defValue);
            }
        }
        return defValue;
    }

    public static boolean showLogNetworkTrafficOption() {
        return logNetworkTrafficOptionVisible;
    }

    public static void setLogNetworkTrafficOptionVisible() {
        LeApp.logNetworkTrafficOptionVisible = true;
    }

    /**
     * Reads the global settings file and returns true when the key was never written.
     */
    public static boolean isAccelerateGameEnable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GLOBAL_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(KEY_ACCELERATE_GAME_SETTING, DEFAUlT_ACCELERATE_GAME_SETTING);
        }
        return DEFAUlT_ACCELERATE_GAME_SETTING;
    }

    /**
     * Commits the new value first, then starts a service with the changed value. An exception from
     * startService is logged, and the saved value stays.
     */
    public static void setAccelerateGame(Context context, boolean enable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GLOBAL_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(KEY_ACCELERATE_GAME_SETTING, enable);
            editor.commit();
            try {
                android.content.Intent i = new android.content.Intent("action_magicplus_accelerate_game_setting_changed");
                i.putExtra(KEY_ACCELERATE_GAME_SETTING, enable);
                context.startService(i);
            } catch (Exception e) {
                LogHelper.e(TAG, "", e);
            }
        }
    }

    /**
     * Shared by the traffic-logging and game-acceleration settings. It is a different file from
     * the one init opens for status values.
     */
    static final String GLOBAL_PREFERENCE_NAME = "global_setting_appstore";
    
    /**
     * Replaces the default unit strings in Res.string with localized resources. init calls this
     * once.
     */
    private static void initResource(Context context) {
        Res.string.yuan = context.getResources().getString(R.string.app_price_yuan);
        Res.string.ren = context.getResources().getString(R.string.app_comments_unit);
    }
}
