/*
 * Posts, refreshes and cancels the app store's status-bar notifications, and keeps the counters
 * and launcher badge values that go with them. Static helpers query the download content provider
 * for task counts, and those counts decide whether the downloading, paused and install-ready
 * notifications are shown or cancelled. Instance methods build each notification and its
 * PendingIntent; they are reached through a lazily created singleton that holds one
 * NotificationManager. Push messages arrive as string maps whose MsgId becomes both the
 * notification id and the PendingIntent request code. Install and auto-update completion counts
 * are kept in Setting and reset after an hour, and update counts are mirrored into system settings
 * and a badge broadcast.
 */
package com.lenovo.leos.appstore.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.common.CommonRes;
import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.download.Downloads;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Every PendingIntent here is created with FLAG_UPDATE_CURRENT, except the three action intents in
 * sendSpecAutoUpdateNotify. So posting again with the same request code and an equal intent
 * rewrites the extras of the existing PendingIntent instead of creating a second one.
 */
public class NotificationUtil {

    private static final String TAG = "NotificationUtil";
    /**
     * Page index stored by setWhichPage and read by getWhichPage; it lives only as long as the
     * process and starts at 0, the same value as LOCALMANAGE_DOWNLOAD.
     */
    private static int whichPage = 0;// 用于应用管理页刷新

    /**
     * Base id: sendDebugInfoNotify posts under NOTIFY_DEBUG + id, so each caller-chosen id gets
     * its own slot, and this value is also that method's PendingIntent request code.
     */
    public static final int NOTIFY_DEBUG = 10000000;//debug模式，开启提示错误
    /**
     * Notification ids passed to notify and cancel; posting twice with the same id replaces the
     * earlier notification, and several ids also serve as PendingIntent request codes below.
     */
    public static final int NOTIFY_UPDATE = 10001;//上次通过智能升级分析所获取的应用数量
    public static final int NOTIFY_APP_UPDATE = 10002;//推送方式，发现客户端版本有升级，提示客户端升级
    public static final int NOTIFY_INNER_MAIL = 10004;//应用内部邮件通知
    /**
     * This slot is shared by the downloading notifications and by sendAutoUpdateNotify, so
     * whichever posts last replaces the other.
     */
    public static final int NOTIFY_DOWNLOADING = 10005;//正常通知，多个下载任务下载进度栏显示
    public static final int NOTIFY_UNFINISHED = 10006;//Notify未完成下载个数
    public static final int NOTIFY_RECOMMEND = 10007;//定向推荐信息
    public static final int NOTIFY_OFFICAL = 10010;//官方通知信息
    public static final int NOTIFY_WINNING = 10009;//中奖信息
    public static final int NOTIFY_RUN = 10012;//通知栏栏安装完成后提示
    public static final int NOTIFY_ACTIVITIES = 10013;
    public static final int NOTIFY_LINK = 10014;//网页链接消息，支持通过各种客户端方式访问指定地址
    public static final int NOTIFY_DOWNLOAD = 10015;//下载apk消息
    public static final int NOTIFY_UPGRADE = 10016;//应用升级信息
    public static final int NOTIFY_ADVERTISEMENT = 10017;//广告
    public static final int NOTIFY_AUTO_UPDATE = 10018;//表示有新的应用可更新
    public static final int NOTIFY_AUTO_UPDATE_RUN = 10019;//新版本网络消息提醒，升级后重启通知栏提示
    public static final int NOTIFY_REPLY = 10020;//回复消息
    public static final int NOTIFY_USB_CONNECTEDOK = 10021;//USB数据线连接成功通知
    public static final int NOTIFY_USB_CONNECTEDFAILD = 10023;//USB数据线连接失败通知
    /**
     * Used both by refreshSuccessNotify and by sendSuccessNotify, so the grouped and single
     * install-ready notices occupy one slot.
     */
    public static final int NOTIFY_INSTALL = 100011;//下载完成待安装通知
    public static final int NOTIFY_CLOUD_SCAN = 10022;//am云扫描异常消息
    public static final int NOTIFY_APP_LANUNCH_MONITOR_EMPTY = 10024;//应用启动后，检查最近启动的应用信息为空
    /**
     * Alias with the same value as NOTIFY_ADVERTISEMENT, so cancelling either id removes the same
     * notification.
     */
    public static final int NOTIFY_AMS_MESSAGE = NOTIFY_ADVERTISEMENT;

    /* 通知栏广播Action */
    public static final String CHECK_SELF_UPDATE_ACTION = "com.lenovo.leos.appstore.Self_Update";// 乐商店更新的广播
    public static final String CAN_UPDATE_APP_IGNORE_ACTION = "IgnoreAction";// 忽略推送升级
    /**
     * Broadcast action fired when a push-download notification is tapped; sendUpgradePushNotify
     * also sends it directly, with an Application under DOWNLOAD_APP_INFO.
     */
    public static final String DOWNLOAD_PUSH_ACTION =
            "com.lenovo.leos.appstore.Download_Push_App";// 下载推送
    /**
     * Broadcast action for the taps on boon, activity and subscribe pushes; the senders attach
     * Url, Target and MsgId extras.
     */
    public static final String GOTO_NEW_WEB_ACTION =
            "com.lenovo.leos.appstore.Goto_Web_Page";// 跳转推送
    public static final String SECRET_CODE_ACTION =
            "android.provider.Telephony.SECRET_CODE";
    /**
     * Broadcast action used by sendSuccessNotify when at most one downloaded task is waiting,
     * carrying its DownloadInfo under DOWNLOAD_APP_INFO.
     */
    public static final String AUTO_INSTALL_FAIL_ACTION =
            "com.lenovo.leos.appstore.Auto_Install_Fail";
    public static final String LOCAL_APP_INIT_COMPLETE_ACTION =
            "LocalAppInitComplete";
    // 本地应用管理首页初始化完毕Action
    public static final String LOCAL_MANAGE_INIT_COMPLETE_ACTION =
            "LocalManageInitComplete";
    // 应用管理首页初始化完毕Action
    public static final String LOCAL_MANAGE_INSTALL_INIT_COMPLETE_ACTION =
            "LocalManageInstallInitComplete";
    // 应用管理首页已安装列表初始化完毕Action
    public static final String LOCAL_MANAGE_UPDATE_INIT_COMPLETE_ACTION =
            "LocalManageUpdateInitComplete";
    // 应用管理首页可更新列表初始化完毕Action
    public static final String LOCAL_MANAGE_UPGRADE_COMPLETE_ACTION =
            "LocalManageUpgradeComplete";
    // 应用管理页进入智能升级页Action
    public static final String APPS_UPDATE_ACTION =
            "com.lenovo.leos.appstore.Apps_Update";
    // 发送应用有更新的通知
    public static final String APPS_NOTIFICATION_ACTION =
            "com.android.intent.action.NEW_NOTIFICATION";// 系统发出应用桌面角标的广播
    /**
     * Badge broadcast extras: packageName holds the flattened launch component, and messageNum
     * holds the badge count.
     */
    public static final String APPS_NOTIFICATION_EXTRA_PACKAGENAME =
            "packageName";// APPS_NOTIFICATION_ACTION的extra
    public static final String APPS_NOTIFICATION_EXTRA_MESSAGENUM =
            "messageNum";// APPS_NOTIFICATION_ACTION的extra
    /**
     * Setting keys of the two install counters: REFRESH_INSTALLED_SORT counts ordinary installs
     * and REFRESH_AUTO_UPDATE_SORT counts auto-updates since the last reset.
     */
    public static final String REFRESH_INSTALLED_SORT = "refresh_installed_sort";
    public static final String REFRESH_AUTO_UPDATE_SORT =
            "refresh_auto_update_sort";
    /* 自更新信息Extra */
    public static final String SELF_UPDATE_INFO = "SelfUpdateInfo";

    /* ISFROMNOTIFY */
    public static final String ISFROMNOTIFY = "IsFromNotify";

    /**
     * Boolean extra set only by sendUpdateNotify, marking that the helper activity was opened from
     * the update notification.
     */
    public static final String CLICK_UPDATE_NOTIFY = "clickUpdateNotify";

    /* 推送下载时的应用信息 */
    public static final String DOWNLOAD_APP_INFO = "AppInfo";
    /**
     * Boolean extra sent together with the LOCALMANAGE int so the helper activity switches to the
     * page that extra names.
     */
    public static final String IS_CHANGE_PAGE = "IsChangePage";// 切换页面

    /**
     * 应用管理页Page参数
     */
    public static final String LOCALMANAGE = "LocalManage";
    /**
     * Values of the LOCALMANAGE int extra, and the results of getLocalManagerPage.
     */
    public static final int LOCALMANAGE_DOWNLOAD = 0;// 下载
    public static final int LOCALMANAGE_UPDATE = 1;// 更新
    public static final int LOCALMANAGE_INSTALLED = 2;// 已安装
    public static final int LOCALMANAGE_FAVORITE = 3;// 已收藏

    /**
     * 主页Page参数及处理
     */
    public static final String MAIN = "Main";
    public static final int MAIN_CATEGORY = 0;
    public static final int MAIN_NEWEST = 1;
    public static final int MAIN_FEATURE = 2;
    public static final int MAIN_FREEHOT = 3;
    public static final int MAIN_RISEUP = 4;

    /**
     * Extra key and values used by the two action buttons of sendSpecAutoUpdateNotify to pick the
     * target screen.
     */
    public static final String TARGET_CLASS = "target_class";
    public static final String TARGET_CLASS_ZTZQ = "ztzq";
    public static final String TARGET_CLASS_GAME = "game";
    /* 安装提示计数重置间隔 */
    private static final long APP_RUN_RESET_INTERNAL_TIMER = 60 * 60 * 1000; // 1小时

    /**
     * Selectors for getDownloadTask. ALL, and any value not matched there, falls through to a
     * query of every download row.
     */
    static final int ALL = 0;
    static final int RUNNING = 1;
    static final int PAUSE = 2;
    static final int ONGOING = 3;
    static final int UNFINISHED = 4;
    static final int DOWNLOADED = 5; // 数据库中为下载成功状态的未安装任务
    static final int AUTOUPDATE = 6;

    /**
     * Created on the first getInstance call; it keeps the Context from that first call for its
     * whole life.
     */
    private static NotificationUtil nuInst = null;
    private Context mContext;
    /**
     * Cached manager used by every instance method; the static helpers fetch their own from the
     * Context they are given.
     */
    private NotificationManager mNm;

    /**
     * Private, so instances come only from getInstance; this Context serves every instance method
     * for string lookups, PendingIntents and package queries.
     */
    private NotificationUtil(Context context) {
        mContext = context;
        mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Increments the ordinary-install counter and returns the new value, e.g. stored 2 gives 3. It
     * is synchronized on the class so two callers cannot both read 2 and write 3. Exceptions are
     * swallowed: a failing read returns 0, and a failure after the add returns the computed value
     * even though it may not have been saved.
     */
    public static synchronized int editWaitForRunPreferences() {
        int currentNum = 0;
        try {
            int oldNum = Setting.getInt(REFRESH_INSTALLED_SORT, 0);
            currentNum = oldNum + 1;
            LogHelper.d("edison", "editWaitForRunPreferences:" + currentNum);
            Setting.putInt(REFRESH_INSTALLED_SORT, currentNum);
            Setting.commit();
        } catch (Exception ex) {
        }
        return currentNum;
    }

    /**
     * Counts rows in the UNFINISHED selection (hand-paused, or status 200). A query error yields
     * 0, and the cursor is closed whenever one was obtained.
     */
    public static int getDownloadNeedHandleCount(Context context) {
        int count = 0;
        Cursor c = null;
        try {
            c = getDownloadTask(context, UNFINISHED);
            count = c.getCount();
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Counts rows in the ONGOING selection: not hand-paused, status other than 200 and wifistatus
     * other than 3. This count decides whether the ongoing downloading notification is shown.
     */
    public static int getDownloadOngoingCount(Context context) {
        /* simple an sql */
        Cursor c = getDownloadTask(context, ONGOING);
        int count = 0;
        try {
            count = c.getCount();
        } catch (Exception ex) {
        } finally {
            c.close();
        }
        return count;
    }

    /**
     * Counts rows with status 200, the DOWNLOADED selection. refreshSuccessNotify and
     * sendSuccessNotify use it to choose between cancelling, a single-task notice and a grouped
     * one.
     */
    public static int getDownloadSuccessCount(Context context) {
        /* simple an sql */
        Cursor c = getDownloadTask(context, DOWNLOADED);
        int count = 0;
        try {
            count = c.getCount();
        } catch (Exception ex) {
        } finally {
            c.close();
        }
        return count;
    }

    /**
     * Maps a selector to a selection on Downloads.CONTENT_URI with all columns and the default
     * order; the caller owns the returned cursor and must close it. Status, control and wifistatus
     * values are bound as arguments, while handpause is written into the SQL. ONGOING and
     * AUTOUPDATE differ only in wifistatus, <> 3 against = 3, so they split the same rows by that
     * column.
     */
    private static Cursor getDownloadTask(Context context, int task) {
        Cursor c;
        if (RUNNING == task) {
            // 获取运行中任务
            c = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                    "control = ? or status = ?",
                    new String[]{
                            String.valueOf(0),
                            String.valueOf(192),},
                    null);
        } else if (PAUSE == task) {
            // 获取暂停任务
            c = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                    "control = ? or status = ?",
                    new String[]{
                            String.valueOf(1),
                            String.valueOf(193),},
                    null);
        } else if (ONGOING == task) {
            // 获取正在下载任务
            c = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                    "handpause<> 1 and status<> ?  and wifistatus<> ?",
                    new String[]{String.valueOf(200),
                            String.valueOf(3),}, null);
        } else if (UNFINISHED == task) {
            // 获取未完成任务
            c = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                    "handpause=1 or status=?",
                    new String[]{String.valueOf(200)},
                    null);
        } else if (DOWNLOADED == task) {
            // 获取已下载任务
            c = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                    "status=?",
                    new String[]{String.valueOf(200)},
                    null);
        } else if (AUTOUPDATE == task) {
            // 获取等待WiFi的自动更新任务
            c = context.getContentResolver()
                    .query(Downloads.CONTENT_URI,
                            null,
                            "handpause<> 1 and status<> ?  and wifistatus= ?",
                            new String[]{
                                    String.valueOf(200),
                                    String.valueOf(3),},
                            null);

        } else {
            // Any other selector, ALL included, returns every download row.
            c = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                    null, null, null);
        }
        return c;
    }

    /**
     * Creates the singleton on first use and afterwards ignores the context argument, so later
     * callers get an instance bound to the first caller's context.
     */
    public static NotificationUtil getInstance(Context context) {
        if (null == nuInst) {
            nuInst = new NotificationUtil(context);
        }

        return nuInst;
    }

    /**
     * Returns null when the package has no launcher entry; both badge methods check for that and
     * then skip the settings writes and the broadcast.
     */
    private static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
    }

    /**
     * 返回要跳转到的page
     */
    public static int getLocalManagerPage(String UIPage) {
        // Maps a page name to its LOCALMANAGE value, e.g. "installed" gives 2; null or any unknown
        // name falls back to the download page, 0.
        if ("download".equals(UIPage)) {
            return LOCALMANAGE_DOWNLOAD;
        } else if ("update".equals(UIPage)) {
            return LOCALMANAGE_UPDATE;
        } else if ("installed".equals(UIPage)) {
            return LOCALMANAGE_INSTALLED;
        } else if ("favorite".equals(UIPage)) {
            return LOCALMANAGE_FAVORITE;
        } else {
            return LOCALMANAGE_DOWNLOAD;
        }
    }

    /**
     * 返回要跳转到的page
     */
    public static int getWhichPage() {
        return whichPage;
    }

    /**
     * Clears the badge by writing 0 to the NEWMSG_ setting and broadcasting messageNum 0. The
     * OLDMSG_ setting keeps its value, so a later setUpdateNumToSystemFlag with that stored count
     * returns early. For example, with OLDMSG_ at 4, a reset followed by
     * setUpdateNumToSystemFlag(4) leaves the badge at 0.
     */
    public static void resetUpdateNumToSystemFlag(Context context) {
        Intent launchIntent = getLaunchIntent(context);
        if (launchIntent != null) {
            // The key suffix is the launch component flattened to package and class joined by a
            // slash, the same value put into the packageName extra.
            String componentName = launchIntent.getComponent()
                    .flattenToString();
            // 把通知状态改为0
            Settings.System.putInt(context.getContentResolver(),
                    "NEWMSG_" + componentName, 0);
            // 发送EXTRA数据到系统的Setting
            Intent intent = new Intent(APPS_NOTIFICATION_ACTION);
            intent.putExtra(APPS_NOTIFICATION_EXTRA_PACKAGENAME, componentName);
            intent.putExtra(APPS_NOTIFICATION_EXTRA_MESSAGENUM, 0);
            context.sendBroadcast(intent);
        }
        LogHelper.d("NotificationUtil", "resetUpdateNumToSystemFlag!");
    }

    /**
     * Broadcasts APPS_UPDATE_ACTION with needUpdate set to the count, then updates the launcher
     * badge. It does nothing for a null context or when LeAppStoreUtil.isAppStoreExist returns
     * true. clearUpdateNotify calls it with 0, and sendUpdateNotify calls it from its finally
     * block.
     */
    public static void sendAppsUpdateMessage(Context context, int updateNum) {
        if (context == null) {
            return;
        }
        if (LeAppStoreUtil.isAppStoreExist(context)) {
            return;
        }
        Intent intent = new Intent(APPS_UPDATE_ACTION);
        intent.putExtra("needUpdate", updateNum);
        context.sendBroadcast(intent);
        // 发送应用角标通知
        setUpdateNumToSystemFlag(context, updateNum);
    }

    /**
     * Posts only when LeApp.isDebug() is true. The notification id is NOTIFY_DEBUG + id, but every
     * call shares request code NOTIFY_DEBUG with an empty intent. Failures are printed and not
     * rethrown.
     */
    public static void sendDebugInfoNotify(Context context, String title,
                                           String content, int id) {
        if (!LeApp.isDebug()) {
            return;
        }
        try {
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // notification
            Notification notification = new Notification(CommonRes.drawable.notification_icon, title, System.currentTimeMillis());
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.custom_notification);
            mRemoteViews.setTextViewText(R.id.notify_title, title);
            mRemoteViews.setTextViewText(R.id.notify_content, content);
            notification.contentView = mRemoteViews;
            PendingIntent pendIntent = PendingIntent.getActivity(context.getApplicationContext(), NOTIFY_DEBUG, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, title, content, pendIntent);
            nManager.notify(NOTIFY_DEBUG + id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the official-message notice under the fixed id NOTIFY_OFFICAL, so a new message
     * replaces the previous one. Title and ticker come from resources and only the body comes from
     * the caller; a tap fires an empty intent and clears the notice.
     */
    public static void sendOfficalInfoNotify(Context context, String content) {
        try {
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // notification
            String title = context.getString(R.string.notify_offical);
            String tickerText = context
                    .getString(R.string.notify_offical_ticker);
            Notification notification = new Notification(
                    CommonRes.drawable.notification_icon, tickerText,
                    System.currentTimeMillis());
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            PendingIntent pendIntent = PendingIntent.getActivity(
                    context.getApplicationContext(), NOTIFY_OFFICAL, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, title, content, pendIntent);
            nManager.notify(NOTIFY_OFFICAL, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the update count into system settings and a badge broadcast, and skips all work when
     * the count equals the last one stored. Example: OLDMSG_ holds 3, updateNum is 5 and the store
     * is not running, so OLDMSG_ and NEWMSG_ become 5 and the broadcast carries 5. Calling again
     * with 5 stops at the equality check.
     */
    private static void setUpdateNumToSystemFlag(Context context, int updateNum) {
        Intent launchIntent = getLaunchIntent(context);
        if (launchIntent != null) {

            String componentName = launchIntent.getComponent()
                    .flattenToString();

            // OLDMSG_ records the last count passed in, not the badge shown; it is written before
            // the running check, so it changes even when the badge is forced to 0.
            final int oldnum = Settings.System.getInt(
                    context.getContentResolver(), "OLDMSG_" + componentName, 0);

            if (oldnum == updateNum) { // oldnum == updateNum then return;
                LogHelper.d("NotificationUtil",
                        "setUpdateNumToSystemFlag equals oldnum[" + updateNum
                                + "],return!");
                return;
            }

            // 发送EXTRA数据到系统的Setting
            Intent intent = new Intent(APPS_NOTIFICATION_ACTION);
            intent.putExtra(APPS_NOTIFICATION_EXTRA_PACKAGENAME, componentName);

            // 记录本次的更新数
            Settings.System.putInt(context.getContentResolver(), "OLDMSG_"
                    + componentName, updateNum);

            // 乐商店运行中时角标清零
            if (LeApp.isLeStoreRunning()) {
                Settings.System.putInt(context.getContentResolver(), "NEWMSG_"
                        + componentName, 0);
                intent.putExtra(APPS_NOTIFICATION_EXTRA_MESSAGENUM, 0);
            } else {
                Settings.System.putInt(context.getContentResolver(), "NEWMSG_"
                        + componentName, updateNum);

                intent.putExtra(APPS_NOTIFICATION_EXTRA_MESSAGENUM, updateNum);
            }
            // Sent in both branches, so receivers always get the packageName and messageNum extras
            // together.
            context.sendBroadcast(intent);
            LogHelper.d("NotificationUtil",
                    "setUpdateNumToSystemFlag new updateNum:" + updateNum);
        }
    }

    /**
     * 静态方法，记录点击应用管理页哪个page，跳转用
     *
     * @param page
     */
    public static void setWhichPage(int page) {
        whichPage = page;
    }

    /**
     * Collects download rows with status 200 whose package name and version code match an
     * installed package, then hands them to DownloadHelpers.trimExceptionDownloadTask in one call.
     * Keys look like "a.b#12", so a row for version 11 is kept while version 12 is installed.
     */
    public static void trimExceptionDownloadTask(Context context) {
        List<DownloadInfo> downloadTasks = new ArrayList<DownloadInfo>();

        // 找到异常的Download数据ID
        List<DownloadInfo> allTasks = DownloadHelpers.getAllDownloadInfo(
                context, false);
        // 找到未删除的，且Download状态为Success的异常项
        HashSet<String> installedApps = new HashSet<String>();
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // Only packageName and versionCode of each installed package are needed to build the
            // lookup key.
            List<PackageInfo> pkgs = pm.getInstalledPackages(0);
            for (PackageInfo pkg : pkgs) {
                installedApps.add(pkg.packageName + "#" + pkg.versionCode);
            }
        }
        for (int i = 0, size = allTasks.size(); i < size; i++) {
            DownloadInfo item = allTasks.get(i);
            if ((200 == item.getDownloadStatus())
                    && (installedApps.contains(item.getPackageName() + "#"
                    + item.getVersionCode()))) {
                downloadTasks.add(item);
            }
        }
        // The helper is skipped for an empty list, which is the case whenever the package manager
        // is null and the set stays empty.
        if (!downloadTasks.isEmpty()) {
            DownloadHelpers.trimExceptionDownloadTask(context, downloadTasks);
        }
    }

    /**
     * Removes the notice from sendCloudScanNotify, which posts under this same id.
     */
    public void cancelCloudScanNotify() {
        cancelNotify(NotificationUtil.NOTIFY_CLOUD_SCAN);
    }

    /**
     * Cancels by id and swallows any exception, so callers need no error handling of their own.
     */
    public void cancelNotify(int id) {
        try {
            mNm.cancel(id);
            LogHelper.i("edison", "cancel id : " + id);
        } catch (Exception e) {

        }
    }

    /**
     * Resets both install counters once at least APP_RUN_RESET_INTERNAL_TIMER has passed since
     * InstallHelper.getPreAppRunTime(). For example, a last run 65 minutes ago resets both to 0,
     * so the next sendAppRunNotify starts again at 1; at 59 minutes the counts keep growing.
     */
    public void checkInstallTime() {
        long lastInstallTime = InstallHelper.getPreAppRunTime();
        if (System.currentTimeMillis() - lastInstallTime >= APP_RUN_RESET_INTERNAL_TIMER) {
            resetWaitForAutoUpdatePreferences();
            resetWaitForRunPreferences();
        }
    }

    /**
     * Removes the update notice and sends a count of 0 through sendAppsUpdateMessage, which also
     * clears the badge unless the stored old count is already 0.
     */
    public void clearUpdateNotify() {
        cancelNotify(NOTIFY_UPDATE);
        sendAppsUpdateMessage(mContext, 0); // 发送应用有更新的通知
    }

    /**
     * Same increment-and-return as editWaitForRunPreferences but on the auto-update counter; this
     * one is synchronized on the instance, not the class.
     */
    public synchronized int editWaitForAutoUpdatePreferences() {
        int currentNum = 0;
        try {
            int oldNum = Setting.getInt(REFRESH_AUTO_UPDATE_SORT, 0);
            currentNum = oldNum + 1;
            LogHelper.d("edison", "editWaitForAutoUpdatePreferences"
                    + currentNum);
            Setting.putInt(REFRESH_AUTO_UPDATE_SORT, currentNum);
            Setting.commit();
        } catch (Exception ex) {
        }
        return currentNum;
    }

    /**
     * Counts tasks in the AUTOUPDATE selection: not hand-paused, not status 200 and wifistatus 3.
     * It returns 0 on any failure.
     */
    public int getAutoUpdateOngoingCount(Context context) {
        Cursor c = getDownloadTask(context, AUTOUPDATE);
        int count = 0;
        try {
            count = c.getCount();
        } catch (Exception ex) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Rebuilds the ongoing downloading notification from the current ONGOING count. With a
     * connection the text and the ticker report the count. Without one, a different text is shown
     * and the ticker is null, so nothing scrolls in the status bar.
     */
    public void refreshDownloadingNotify() {
        try {
            String title = null;
            String message = null;
            Notification n = null;
            int count = getDownloadOngoingCount(mContext);
            // A count of 0 cancels the notification and returns before any Notification is built.
            if (count <= 0) {
                // 没有正在下载的任务，取消通知
                mNm.cancel(NOTIFY_DOWNLOADING);
                return;
            } else if (0 == count) {
            } else {
                /* 正常下载提醒 */
                title = mContext.getString(R.string.notify_downloading);
                // Tool.isConnection picks between the two texts; both pass the count as the format
                // argument.
                if (Tool.isConnection(mContext)) {
                    message = mContext
                            .getString(
                                    R.string.notify_downloading_going_content,
                                    count);
                    n = new Notification(
                            CommonRes.drawable.notification_downloading,
                            mContext.getString(
                                    R.string.notify_downloading_going_content,
                                    count), System.currentTimeMillis());
                } else {
                    message = mContext
                            .getString(
                                    R.string.notify_downloading_no_nectwork,
                                    count);
                    n = new Notification(
                            CommonRes.drawable.notification_downloading, null,
                            System.currentTimeMillis());
                }
            }

            // notification
            if (!Build.MODEL.contains("lepad_001")) {
                // The number field stays unset on devices whose Build.MODEL contains "lepad_001";
                // elsewhere it shows the count. The same check recurs in the other methods.
                n.number = count;
            }

            // FLAG_ONGOING_EVENT replaces any other flags and keeps the user from clearing the
            // notice while downloads run.
            n.flags = Notification.FLAG_ONGOING_EVENT;
            Intent intent = new Intent(mContext,
                    LeApp.getNotifyHelperActivityClass());

            // LOCALMANAGE with IS_CHANGE_PAGE makes the helper activity open the download page.
            // The request code and intent match those in both sendDownloadingNotify variants, so
            // they update one PendingIntent.
            intent.putExtra(LOCALMANAGE, LOCALMANAGE_DOWNLOAD);
            intent.putExtra(IS_CHANGE_PAGE, true);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                    NOTIFY_DOWNLOADING, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(mContext, title, message, pendingIntent);
            mNm.notify(NOTIFY_DOWNLOADING, n);
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the grouped install-ready notice for the rows with status 200. It cancels the notice
     * instead when auto-install is enabled or when no such row exists. Unlike sendSuccessNotify,
     * it always uses the grouped text, even for a count of 1, and posts no ticker.
     */
    public void refreshSuccessNotify() {
        try {
            LogHelper.d("edison", "refreshSuccessNotify");

            // notification
            if (InstallHelper.isEnableAutoInstall()) {
                mNm.cancel(NOTIFY_INSTALL);
                return;
            }
            Notification n = new Notification(CommonRes.drawable.notification_success, null, System.currentTimeMillis());
            int count = getDownloadSuccessCount(mContext);
            if (count <= 0) {
                // 没有已下载的任务，取消通知
                cancelNotify(NOTIFY_INSTALL);
                return;
            } else {
                // notification
                Intent intent = new Intent(mContext, LeApp.getNotifyHelperActivityClass());
                intent.putExtra(LOCALMANAGE, LOCALMANAGE_DOWNLOAD);
                intent.putExtra(IS_CHANGE_PAGE , true);
                String title = null;
                String message = null;
                if (!Build.MODEL.contains("lepad_001")) {
                    n.number = count;
                }
                title = mContext
                        .getString(R.string.more_than_one_install_title);
                message = mContext.getString(
                        R.string.more_than_one_install_content, count);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        mContext, NOTIFY_INSTALL, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Auto-cancel lets a tap dismiss it; the next refresh rebuilds it from the
                // database count.
                n.flags = Notification.FLAG_AUTO_CANCEL;
                n.setLatestEventInfo(mContext, title, message, pendingIntent);
                mNm.notify(NOTIFY_INSTALL, n);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the auto-update counter to 0 and commits, ignoring errors; checkInstallTime calls it
     * together with resetWaitForRunPreferences.
     */
    public void resetWaitForAutoUpdatePreferences() {
        try {
            LogHelper.d("edison", "resetWaitForAutoUpdatePreferences");

            Setting.putInt(REFRESH_AUTO_UPDATE_SORT, 0);
            Setting.commit();

        } catch (Exception ex) {
        }
    }

    /**
     * Same reset and commit for the ordinary-install counter.
     */
    public void resetWaitForRunPreferences() {
        try {
            LogHelper.d("edison", "resetWaitForRunPreferences");

            Setting.putInt(REFRESH_INSTALLED_SORT, 0);
            Setting.commit();

        } catch (Exception ex) {
        }
    }

    /**
     * Records one finished install or auto-update and posts the install-complete notice under
     * NOTIFY_RUN. The matching counter is incremented first and the other is only read, so the
     * message reflects both totals since the last reset. While the auto-update map still has
     * entries, the increment is kept but nothing is posted, so the last update to finish reports
     * the full count.
     */
    public void sendAppRunNotify(String packageName, String appName,
            boolean isAutoUpdate) {
        try {
            // Without a supplied name, the label is read from the installed package; a missing
            // package throws NameNotFoundException, the outer catch swallows it, and nothing is
            // posted.
            if (appName == null && packageName != null) {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
                appName = pkgInfo.applicationInfo.loadLabel(pm).toString();
            }

            int installNum;
            int autoUnstallNum;
            if (isAutoUpdate) {
                autoUnstallNum = editWaitForAutoUpdatePreferences();
                installNum = Setting.getInt(REFRESH_INSTALLED_SORT, 0);
            } else {
                installNum = editWaitForRunPreferences();
                autoUnstallNum = Setting.getInt(REFRESH_AUTO_UPDATE_SORT, 0);
            }
            LogHelper.d("edison", "sendAppRunNotify AutoUpdateCount:"
                    + autoUnstallNum + ",CommonCount:" + installNum);
            if (isAutoUpdate
                    && AbstractLocalManager.getAutoUpdateMap().size() > 0) {
                // 自动更新尚未全部完成，暂不提示
                return;
            }

            String title = appName;
            String message;
            Intent notifyIntent;
            String tickerText = mContext
                    .getString(R.string.notify_install_success_tickerText,
                            appName);
            Notification n = new Notification(
                    CommonRes.drawable.notification_run, tickerText,
                    System.currentTimeMillis());
            // Single-install case: exactly one ordinary install and no auto-updates opens the
            // helper activity for that package and version. Any other mix, e.g. 2 installs and 1
            // update, takes the grouped branch.
            if (installNum == 1 && autoUnstallNum == 0) {
                notifyIntent = new Intent(mContext,
                        LeApp.getNotifyHelperActivityClass());
                notifyIntent.putExtra("pkgname", packageName);
                notifyIntent.putExtra("versioncode",
                        mContext.getPackageManager().getPackageInfo(
                                packageName, 0).versionCode);
                message = mContext
                        .getString(R.string.notify_install_success_content);
            } else { // 安装多个应用或、更新多个应用
                notifyIntent = new Intent(mContext,
                        LeApp.getNotifyHelperActivityClass());
                notifyIntent.putExtra(LOCALMANAGE, LOCALMANAGE_INSTALLED);
                notifyIntent.putExtra(IS_CHANGE_PAGE, true);

                if (!Build.MODEL.contains("lepad_001")) {
                    // The badge number is the sum of both counters, e.g. 2 installs plus 1 update
                    // shows 3.
                    n.number = installNum + autoUnstallNum;
                }
                title = mContext.getString(R.string.more_than_one_run_title);
                // Message choice traced: 0 installs and 2 updates give the updates-only text with
                // 2; 3 installs and 0 updates give the installs-only text with 3; 2 and 1, or 1
                // and 1, give the combined text with both numbers.
                if (installNum == 0 && autoUnstallNum >= 1) {
                    message = mContext.getString(
                            R.string.more_than_one_run_update_content,
                            autoUnstallNum);
                } else if (autoUnstallNum == 0 && installNum > 1) {
                    message = mContext.getString(
                            R.string.more_than_one_run_installed_content,
                            installNum);
                } else {
                    message = mContext.getString(
                            R.string.more_than_one_run_content, installNum,
                            autoUnstallNum);
                }
            }

            // The AutoUpdate extra is added only when this call recorded an auto-update.
            if (isAutoUpdate) {
                notifyIntent.putExtra("AutoUpdate", true);
            }
            // When any auto-update has been counted and the platform is Jelly Bean or later, the
            // action-button notice from sendSpecAutoUpdateNotify is posted instead, and the intent
            // and Notification built above are dropped.
            if (autoUnstallNum > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sendSpecAutoUpdateNotify(mContext, tickerText, title, message);
            } else {
                notifyIntent.putExtra(ISFROMNOTIFY, true);
                PendingIntent contentIntent = PendingIntent.getActivity(
                        mContext, NOTIFY_RUN, notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                n.flags = Notification.FLAG_AUTO_CANCEL;
                n.setLatestEventInfo(mContext, title, message, contentIntent);
                mNm.notify(NOTIFY_RUN, n);
                // Both branches end by resetting the last auto-update info: here directly, and in
                // the other branch inside sendSpecAutoUpdateNotify.
                DownloadStatusTool.resetLastAutoUpdateInfo();
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Posts the same install-complete notice as sendAppRunNotify but only reads the two counters.
     * It increments neither counter and does not check the auto-update map. In the single-install
     * case the intent carries only pkgname, with no versioncode.
     */
    public void sendAutoUpdateCompletedNotify(String packageName, String appName) {
        try {
            if (appName == null && packageName != null) {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
                appName = pkgInfo.applicationInfo.loadLabel(pm).toString();
            }

            int autoUnstallNum = Setting.getInt(REFRESH_AUTO_UPDATE_SORT, 0);
            int installNum = Setting.getInt(REFRESH_INSTALLED_SORT, 0);

            LogHelper.d("edison", "sendAutoUpdateCompletedNotify AutoUpdateCount:"
                    + autoUnstallNum + ",CommonCount:" + installNum);

            String title = appName;
            String message;
            Intent notifyIntent;
            String tickerText = mContext.getString(R.string.notify_install_success_tickerText, appName);
            Notification n = new Notification(CommonRes.drawable.notification_run, tickerText, System.currentTimeMillis());
            if (installNum == 1 && autoUnstallNum == 0) {
                notifyIntent = new Intent(mContext, LeApp.getNotifyHelperActivityClass());
                notifyIntent.putExtra("pkgname", packageName);
                message = mContext.getString(R.string.notify_install_success_content);
            } else { // 安装多个应用或、更新多个应用
                notifyIntent = new Intent(mContext, LeApp.getNotifyHelperActivityClass());
                notifyIntent.putExtra(LOCALMANAGE, LOCALMANAGE_INSTALLED);
                notifyIntent.putExtra(IS_CHANGE_PAGE, true);

                if (!Build.MODEL.contains("lepad_001")) {
                    n.number = installNum + autoUnstallNum;
                }

                title = mContext.getString(R.string.more_than_one_run_title);
                if (installNum == 0 && autoUnstallNum >= 1) {
                    message = mContext.getString(R.string.more_than_one_run_update_content, autoUnstallNum);
                } else if (autoUnstallNum == 0 && installNum > 1) {
                    message = mContext.getString(R.string.more_than_one_run_installed_content, installNum);
                } else {
                    message = mContext.getString(R.string.more_than_one_run_content, installNum, autoUnstallNum);
                }
            }

            // Same routing as in sendAppRunNotify: counted auto-updates on Jelly Bean or later go
            // to the action-button notice.
            if (autoUnstallNum > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sendSpecAutoUpdateNotify(mContext, tickerText, title, message);
            } else {
                notifyIntent.putExtra(ISFROMNOTIFY, true);
                PendingIntent contentIntent = PendingIntent.getActivity(
                        mContext, NOTIFY_RUN, notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                n.flags = Notification.FLAG_AUTO_CANCEL;
                n.setLatestEventInfo(mContext, title, message, contentIntent);
                mNm.notify(NOTIFY_RUN, n);
                DownloadStatusTool.resetLastAutoUpdateInfo();
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Posts the auto-update-available notice in the NOTIFY_DOWNLOADING slot, replacing the
     * downloading notice, and only cancels that slot when num is 0 or less. showText only decides
     * whether a ticker is set.
     */
    public void sendAutoUpdateNotify(int num, boolean showText) {
        try {
            if (num <= 0)
                cancelNotify(NOTIFY_DOWNLOADING);
            else {
                // Cancelling first removes the ongoing downloading notice before this auto-cancel
                // one takes the same id.
                cancelNotify(NOTIFY_DOWNLOADING);
                Notification n = null;
                String title = null;
                String message = null;
                title = mContext
                        .getString(R.string.update_notify_new_app, num);
                message = mContext.getString(
                        R.string.update_notify_auto_new_app_content, num);
                if (showText) {
                    n = new Notification(
                            CommonRes.drawable.notification_update,
                            mContext.getString(
                                    R.string.update_notify_auto_new_app_tickerText,
                                    num), System.currentTimeMillis());
                } else {
                    n = new Notification(
                            CommonRes.drawable.notification_update, null,
                            System.currentTimeMillis());
                }

                // The click intent is empty. Its request code NOTIFY_AUTO_UPDATE is shared with
                // the USB notices, but the intents differ, so each keeps its own PendingIntent.
                Intent intent = new Intent();
                PendingIntent pendIntent = PendingIntent.getActivity(mContext,
                        NOTIFY_AUTO_UPDATE, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                n.setLatestEventInfo(mContext, title, message, pendIntent);
                n.flags = Notification.FLAG_AUTO_CANCEL;
                n.icon = CommonRes.drawable.notification_update;
                if (!Build.MODEL.contains("lepad_001")) {
                    n.number = num;
                }
                mNm.notify(NOTIFY_DOWNLOADING, n);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a push that opens a web page through a GOTO_NEW_WEB_ACTION broadcast. Nothing is
     * posted when Url is empty, and a missing Title falls back to a resource string. The trimmed
     * MsgId is both notification id and request code, so different messages coexist and a repeated
     * id replaces the earlier one.
     */
    public void sendBoonPushNotify(Context context,
            Map<String, String> notifyInfo) {
        try {
            String ticker = mContext
                    .getString(R.string.notify_new_boon_content);
            String content = notifyInfo.get("Content");
            String url = notifyInfo.get("Url");
            String target = notifyInfo.get("Target");
            String msgId = notifyInfo.get("MsgId");
            String title = notifyInfo.get("Title");
            if (TextUtils.isEmpty(title)) {
                title = mContext.getString(R.string.notify_new_boon_title);
            }
            // Ids longer than 10 characters lose their first two, e.g. "12123456789" becomes
            // "123456789". The result must parse as an int; otherwise the exception is logged and
            // nothing is posted. The other push methods trim the same way.
            if (msgId.length() > 10) {
                msgId = notifyInfo.get("MsgId")
                        .substring(2);
            }
            if (!TextUtils.isEmpty(url)) {
                Notification n = new Notification(
                        CommonRes.drawable.notification_boon, ticker,
                        System.currentTimeMillis());
                n.flags = Notification.FLAG_AUTO_CANCEL;

                Intent notifyIntent = new Intent(
                        NotificationUtil.GOTO_NEW_WEB_ACTION);
                notifyIntent.putExtra("Content",
                        content);
                notifyIntent.putExtra("Url", url);
                notifyIntent.putExtra("Target", target);
                notifyIntent.putExtra("MsgId", msgId);
                int msgid = Integer.valueOf(msgId);
                n.setLatestEventInfo(context, title, content,
                        PendingIntent.getBroadcast(context, msgid,
                                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                mNm.notify(msgid, n);
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
    }

    /**
     * Posts a warning for the cloud scan result, with the count in the text and ticker. The tap
     * opens the cloud scan activity with the caller's extras plus tag "cloud_scan". The fixed id
     * NOTIFY_CLOUD_SCAN lets cancelCloudScanNotify remove it.
     */
    public void sendCloudScanNotify(int count, boolean showTicker, Bundle extras) {
        try {
            String contentTitle = mContext.getString(R.string.notify_cloud_scan);
            String contentText = mContext.getString(
                    R.string.notify_cloud_scan_content, count);
            String tickerText = mContext.getString(
                    R.string.notify_cloud_scan_ticker, count);

            Notification n = new Notification(
                    CommonRes.drawable.notification_danger, tickerText,
                    System.currentTimeMillis());
            Intent intent = new Intent(mContext,
                    LeApp.getCloudScanActivityClass());
            intent.putExtras(extras);
            intent.putExtra("tag", "cloud_scan");
            PendingIntent pendIntent = PendingIntent.getActivity(mContext,
                    NOTIFY_CLOUD_SCAN, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(mContext, contentTitle, contentText, pendIntent);
            n.flags = Notification.FLAG_AUTO_CANCEL;

            mNm.notify(NOTIFY_CLOUD_SCAN, n);
        } catch (Exception e) {
            LogHelper.e(TAG, "", e);
        }
    }

    /**
     * Delegates to the static version with the singleton's context.
     */
    public void sendDebugInfoNotify(String title, String content, int id) {
        sendDebugInfoNotify(mContext, title, content, id);
    }

    /**
     * Shows or cancels the paused-downloads notice from the UNFINISHED count. A positive count is
     * posted only when checkStoreRunning is false or the store is not running, and then only when
     * auto-install is off or showTicker is true. In the other cases an existing notice is left as
     * it is.
     */
    public void sendDownloadPauseNotify(boolean showTicker,
            boolean checkStoreRunning) {
        try {
            int failedCount = getDownloadNeedHandleCount(mContext);
            if (failedCount <= 0) {
                mNm.cancel(NOTIFY_UNFINISHED);
            } else {
                if (!checkStoreRunning || !LeApp.isLeStoreRunning()) {
                    if (!InstallHelper.isEnableAutoInstall() || showTicker) {
                        String title = mContext
                                .getString(R.string.notify_download_pause);
                        String message = mContext
                                .getString(
                                        R.string.notify_download_pause_content,
                                        failedCount);
                        // A ticker is set only when showTicker is true.
                        Notification n = new Notification(
                                CommonRes.drawable.notification_pause,
                                showTicker ? mContext
                                        .getString(
                                                R.string.notify_download_pause_tickerText,
                                                failedCount) : null,
                                System.currentTimeMillis());
                        n.flags = Notification.FLAG_AUTO_CANCEL;
                        if (!Build.MODEL.contains("lepad_001")) {
                            n.number = failedCount;
                        }
                        Intent intent = new Intent(mContext,
                                LeApp.getNotifyHelperActivityClass());
                        intent.putExtra(LOCALMANAGE, LOCALMANAGE_DOWNLOAD);
                        intent.putExtra(IS_CHANGE_PAGE, true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The data URI carries the current process id. Because data is part of
                        // intent matching, a new process gets a new PendingIntent instead of
                        // reusing one from an earlier process.
                        intent.setData(Uri
                                .parse("magicplus://ptn/notify.do?pid="
                                        + android.os.Process.myPid()));
                        PendingIntent pendIntent = PendingIntent.getActivity(
                                mContext.getApplicationContext(),
                                NOTIFY_UNFINISHED, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        n.setLatestEventInfo(mContext, title, message,
                                pendIntent);
                        mNm.notify(NOTIFY_UNFINISHED, n);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a recommended-download push; a tap broadcasts DOWNLOAD_PUSH_ACTION with an Application
     * built from AppName, PackageName, VersionCode and DownloadUrl. MsgId is trimmed as in
     * sendBoonPushNotify and becomes the id, and any failure is swallowed.
     */
    public void sendDownloadPushNotify(Context context,
            Map<String, String> notifyInfo) {
        try {
            String appName = notifyInfo
                    .get("AppName");
            String packageName = notifyInfo
                    .get("PackageName");
            String versionCode = notifyInfo
                    .get("VersionCode");
            String downloadUrl = notifyInfo
                    .get("DownloadUrl");
            String msgId = notifyInfo.get("MsgId");
            if (msgId.length() > 10) {
                msgId = notifyInfo.get("MsgId")
                        .substring(2);
            }
            Application application = new Application();
            application.setName(appName);
            application.setPackageName(packageName);
            application.setVersioncode(versionCode);
            application.setFileDownloadUrl(downloadUrl);
            String message = mContext.getString(R.string.notify_recommend_download_content);
            String tickerText = mContext.getString(R.string.notify_recommend_ticker);
            Notification n = new Notification(CommonRes.drawable.notification_icon, tickerText, System.currentTimeMillis());
            n.flags = Notification.FLAG_AUTO_CANCEL;
            Intent notifyIntent = new Intent(
                    NotificationUtil.DOWNLOAD_PUSH_ACTION);
            notifyIntent.putExtra(NotificationUtil.DOWNLOAD_APP_INFO,
                    application);
            notifyIntent.putExtra("MsgId", msgId);
            int msgid = Integer.parseInt(msgId);
            n.setLatestEventInfo(context, appName, message,
                    PendingIntent.getBroadcast(mContext, msgid,
                            notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            mNm.notify(msgid, n);
        } catch (Exception ex) {
        }
    }

    /**
     * Same ongoing downloading notice as refreshDownloadingNotify but without the connectivity
     * check, so the text always reports the count.
     */
    public void sendDownloadingNotify() {
        try {
            String message = null;
            Notification n = null;
            String title = null;
            int count = getDownloadOngoingCount(mContext);
            if (count <= 0) {
                mNm.cancel(NOTIFY_DOWNLOADING);
                return;
            } else if (0 == count) {
            } else {
                /* 正常下载提醒 */
                n = new Notification(
                        CommonRes.drawable.notification_downloading,
                        mContext.getString(R.string.notify_downloading_going_content, count),
                        System.currentTimeMillis());
                title = mContext.getString(R.string.notify_downloading);
                message = mContext.getString(R.string.notify_downloading_going_content, count);
            }
            // notification
            if (!Build.MODEL.contains("lepad_001")) {
                n.number = count;
            }
            n.flags = Notification.FLAG_ONGOING_EVENT;
            Intent intent = new Intent(mContext, LeApp.getNotifyHelperActivityClass());
            intent.putExtra(LOCALMANAGE, LOCALMANAGE_DOWNLOAD);
            intent.putExtra(IS_CHANGE_PAGE, true);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIFY_DOWNLOADING, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(mContext, title, message, pendingIntent);
            mNm.notify(NOTIFY_DOWNLOADING, n);
        } catch (Exception ex) {
        }
    }

    /**
     * Adds waitCount to the ONGOING count, e.g. 2 ongoing and 3 waiting show 5; a sum of 0 or less
     * cancels the notice. The PendingIntent comes from the application context with the same
     * request code and intent as the other downloading notices.
     */
    public void sendDownloadingNotify(int waitCount, boolean ticker) {
        try {
            int count = getDownloadOngoingCount(mContext) + waitCount;
            String message = null;
            Notification n = null;
            String title = null;
            if (count <= 0) {
                mNm.cancel(NOTIFY_DOWNLOADING);
                return;
            } else if (0 == count) {
            } else {
                /* 正常下载提醒 */
                n = new Notification(
                        CommonRes.drawable.notification_downloading,
                        mContext.getString(R.string.notify_downloading_going_content, count),
                        System.currentTimeMillis());
                title = mContext.getString(R.string.notify_downloading);
                message = mContext.getString(R.string.notify_downloading_going_content, count);
            }
            // notification
            if (!Build.MODEL.contains("lepad_001")) {
                n.number = count;
            }
            n.flags = Notification.FLAG_ONGOING_EVENT;
            Intent intent = new Intent(mContext,
                    LeApp.getNotifyHelperActivityClass());
            intent.putExtra(IS_CHANGE_PAGE, true);
            intent.putExtra(LOCALMANAGE, LOCALMANAGE_DOWNLOAD);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    mContext.getApplicationContext(), NOTIFY_DOWNLOADING,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(mContext, title, message, pendingIntent);
            mNm.notify(NOTIFY_DOWNLOADING, n);
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a link push whose tap opens an activity chosen from Url and Target. MsgId is trimmed
     * as in sendBoonPushNotify, and a missing Url or MsgId throws, so nothing is posted.
     */
    public void sendLinkPushNotify(Context context,
            Map<String, String> notifyInfo) {
        try {
            String title = notifyInfo.get("Title");
            String content = notifyInfo.get("Content");
            String url = notifyInfo.get("Url");
            String target = notifyInfo.get("Target");
            String msgId = notifyInfo.get("MsgId");
            if (msgId.length() > 10) {
                msgId = notifyInfo.get("MsgId")
                        .substring(2);
            }
            Notification n = new Notification(CommonRes.drawable.notification_icon, title,
                    System.currentTimeMillis());
            n.flags = Notification.FLAG_AUTO_CANCEL;
            Intent notifyIntent;

            // Routing: a Url containing the app's own custom scheme is opened directly with
            // ACTION_VIEW. Otherwise Target "1" uses IntentUtility.getIntent, which gets no MsgId
            // extra here, and any other target uses the in-app web intent.
            if (url.contains("magicplus://ptn")) {
                notifyIntent = new Intent(Intent.ACTION_VIEW);
                notifyIntent.setData(Uri.parse(url));
                notifyIntent.putExtra("MsgId", msgId);
            } else if ("1".equals(target)) {
                notifyIntent = IntentUtility.getIntent(url);
            } else {
                notifyIntent = IntentUtility.getWebIntent(context, url);
                notifyIntent.putExtra("MsgId", msgId);
            }
            int msgid = Integer.parseInt(msgId);
            n.setLatestEventInfo(context, title, content, PendingIntent.getActivity(context, msgid, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            mNm.notify(msgid, n);
        } catch (Exception ex) {
        }
    }

    /**
     * Works like sendBoonPushNotify but takes its title from resources instead of the map; it
     * posts only when Url is non-empty.
     */
    public void sendNewActivitiesPushNotify(Context context,
            Map<String, String> notifyInfo) {
        try {
            String title = mContext.getString(R.string.notify_new_activities);
            String tickerText = mContext
                    .getString(R.string.notify_new_activities_ticker);
            String content = notifyInfo
                    .get("Content");
            String url = notifyInfo.get("Url");
            String target = notifyInfo.get("Target");
            String msgId = notifyInfo.get("MsgId");
            if (msgId.length() > 10) {
                msgId = notifyInfo.get("MsgId")
                        .substring(2);
            }
            if (!TextUtils.isEmpty(url)) {
                Notification n = new Notification(
                        CommonRes.drawable.notification_icon, tickerText,
                        System.currentTimeMillis());
                n.flags = Notification.FLAG_AUTO_CANCEL;
                Intent notifyIntent = new Intent(
                        NotificationUtil.GOTO_NEW_WEB_ACTION);
                notifyIntent.putExtra("Content",
                        content);
                notifyIntent.putExtra("Url", url);
                notifyIntent.putExtra("Target", target);
                notifyIntent.putExtra("MsgId", msgId);
                int msgid = Integer.valueOf(msgId);
                n.setLatestEventInfo(context, title, content,
                        PendingIntent.getBroadcast(context, msgid,
                                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                mNm.notify(msgid, n);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handles two shapes of push map. One with an "App" key shows that value as text, opens the
     * main activity and always uses the fixed id NOTIFY_RECOMMEND, so each replaces the last. Any
     * other map opens the app detail screen for an Application built from the map, under the
     * trimmed MsgId.
     */
    public void sendRecommendPushNotify(Context context,
            Map<String, String> notifyInfo) {
        try {
            String tickerText = mContext.getString(R.string.notify_recommend_ticker);
            // notification
            Intent intent = null;
            PendingIntent contentIntent = null;
            Notification n = new Notification(CommonRes.drawable.notification_icon, tickerText, System.currentTimeMillis());
            String title = null;
            String message = null;
            int msgid = 0;
            if (notifyInfo.containsKey("App")) {
                title = mContext.getString(R.string.notify_recommend);
                message = notifyInfo.get("App");
                n.flags = Notification.FLAG_AUTO_CANCEL;
                intent = new Intent(mContext, LeApp.getMainActivityClass());
                msgid = NOTIFY_RECOMMEND;
            } else {
                title = notifyInfo.get("AppName");
                String packageName = notifyInfo
                        .get("PackageName");
                String versionCode = notifyInfo
                        .get("VersionCode");
                String msgId = notifyInfo.get("MsgId");
                if (msgId.length() > 10) {
                    msgId = notifyInfo.get("MsgId")
                            .substring(2);
                }
                msgid = Integer.parseInt(msgId);
                Application application = new Application();
                application.setName(title);
                application.setPackageName(packageName);
                application.setVersioncode(versionCode);
                message = mContext.getString(R.string.notify_recommend_content);
                n.flags = Notification.FLAG_AUTO_CANCEL;
                intent = new Intent(mContext,
                        LeApp.getAppDetailAcitivityClass());
                intent.putExtra("tag",
                        "push_appdetail");
                intent.putExtra(
                        LeApp.Constant.AppDetailData.APPDETAILDATA,
                        application);
                intent.putExtra("MsgId", msgId);
            }
            contentIntent = PendingIntent.getActivity(mContext,
                    msgid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(mContext, title, message, contentIntent);
            mNm.notify(msgid, n);
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a comment-reply notice with fixed texts; the tap opens the reply activity with
     * package, version, comment and reply ids copied from the map. The trim works on the local
     * msgId, with the same effect as elsewhere.
     */
    public void sendReplyNotify(Context context,
            Map<String, String> notifyInfo) {
        try {
            String title = mContext.getString(R.string.notify_reply);
            String content = mContext.getString(R.string.notify_reply_content);
            String ticker = mContext.getString(R.string.notify_reply_ticker);
            String msgId = notifyInfo.get("MsgId");
            if (msgId.length() > 10) {
                msgId = msgId.substring(2);
            }
            Notification n = new Notification(CommonRes.drawable.notification_info,
                    ticker, System.currentTimeMillis());
            n.flags = Notification.FLAG_AUTO_CANCEL;
            Intent notifyIntent = new Intent(mContext, LeApp.getCommentReplyActivityClass());
            notifyIntent.putExtra("tag", "comment_reply");
            notifyIntent.putExtra("package_name", notifyInfo.get("PackageName"));
            notifyIntent.putExtra("version_code", notifyInfo.get("VersionCode"));
            int msgid = Integer.parseInt(msgId);
            notifyIntent.putExtra("MsgId", msgId);
            notifyIntent.putExtra("comment_id", notifyInfo.get("Commentid"));
            notifyIntent.putExtra("reply_id", notifyInfo.get("ReplyId"));
            PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), msgid, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(mContext, title, content, contentIntent);
            mNm.notify(msgid, n);
        } catch (Exception ex) {

        }
    }

    // 乐商店更新
    public void sendSelfUpdateNotify(UpdateInfo info, boolean isForceUpdate) {
        // Posts the self-update notice under NOTIFY_APP_UPDATE; a tap broadcasts
        // CHECK_SELF_UPDATE_ACTION with the UpdateInfo. The note with every "#" removed is the
        // ticker, and the same text trimmed is the body. A null note throws, and nothing is
        // posted.
        try {
            String title = mContext.getString(R.string.notify_new_app);
            String message = info.getNote().replaceAll("#", "");

            Notification n = new Notification(CommonRes.drawable.notification_self, message, System.currentTimeMillis());
            Intent intent = new Intent(NotificationUtil.CHECK_SELF_UPDATE_ACTION);
            intent.putExtra(SELF_UPDATE_INFO, info);
            PendingIntent pendIntent = PendingIntent.getBroadcast(mContext, NOTIFY_APP_UPDATE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            LogHelper.d("zz", "update sp coast time info : " + message);
            n.setLatestEventInfo(mContext, title, message.trim(), pendIntent);
            n.flags = Notification.FLAG_AUTO_CANCEL;
            mNm.notify(NOTIFY_APP_UPDATE, n);
        } catch (Exception ex) {
        }
    }

    /* 带快捷操作按钮的安装完成通知 */
    public void sendSpecAutoUpdateNotify(Context context, String tickerText,
            String title, String message) {
        // Builds the install-complete notice with two action buttons through Notification.Builder;
        // the callers here reach it only on Jelly Bean or later, where addAction exists. Each of
        // the three intents has its own request code, 222, 333 and 444, and uses
        // FLAG_CANCEL_CURRENT, so an older PendingIntent is replaced rather than updated.
        try {
            Intent intentLook = new Intent(context, LeApp.getNotifyHelperActivityClass());
            intentLook.putExtra(TARGET_CLASS, TARGET_CLASS_ZTZQ);
            intentLook.putExtra(ISFROMNOTIFY, true);
            PendingIntent piLookIntent = PendingIntent.getActivity(context, 222, intentLook, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent intentPlay = new Intent(context, LeApp.getNotifyHelperActivityClass());
            intentPlay.putExtra(TARGET_CLASS, TARGET_CLASS_GAME);
            intentPlay.putExtra(ISFROMNOTIFY, true);
            PendingIntent piPlayIntent = PendingIntent.getActivity(context, 333, intentPlay, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent intentMain = new Intent(context, LeApp.getNotifyHelperActivityClass());
            intentMain.putExtra(LOCALMANAGE, LOCALMANAGE_INSTALLED);
            intentMain.putExtra(ISFROMNOTIFY, true);
            PendingIntent piMainIntent = PendingIntent.getActivity(context, 444, intentMain, PendingIntent.FLAG_CANCEL_CURRENT);

            // The large icon must be a BitmapDrawable; another drawable type throws
            // ClassCastException, which the catch swallows, and nothing is posted.
            Bitmap largeICO = ((BitmapDrawable) context.getResources().getDrawable(com.lenovo.leos.appstore.R.drawable.notify_run)).getBitmap();

            Notification.Builder builder = new Notification.Builder(context)
                    .setWhen(0)
                    .setTicker(tickerText)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(com.lenovo.leos.appstore.R.drawable.notify_run)
                    .setLargeIcon(largeICO)
                    .setContentIntent(piMainIntent)
                    .setAutoCancel(true)
                    .addAction(com.lenovo.leos.appstore.R.drawable.notify_like, context.getText(R.string.notify_ztzq), piLookIntent)
                    .addAction(com.lenovo.leos.appstore.R.drawable.notify_game, context.getText(R.string.notify_game), piPlayIntent);

            Notification n = builder.build();
            // Uses the same NOTIFY_RUN id as the plain install-complete notice, so one replaces
            // the other.
            mNm.notify(NOTIFY_RUN, n);
            DownloadStatusTool.resetLastAutoUpdateInfo();
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a subscription push like sendBoonPushNotify, adding Type "Subscribe" and the title as
     * sType, with 0 passed as the post time. It then swaps the given bitmap into the icon view of
     * the legacy content layout.
     */
    public void sendSubscribePushNotify(Context context,
            Map<String, String> notifyInfo, Bitmap bm) {
        try {
            String tickerText = mContext
                    .getString(R.string.notify_new_activities_ticker);
            String content = notifyInfo
                    .get("Content");
            String url = notifyInfo.get("Url");
            String target = notifyInfo.get("Target");
            String msgId = notifyInfo.get("MsgId");
            String title = notifyInfo.get("Title");
            if (msgId.length() > 10) {
                msgId = notifyInfo.get("MsgId")
                        .substring(2);
            }
            if (!TextUtils.isEmpty(url)) {
                Notification n = new Notification(
                        CommonRes.drawable.notification_icon, tickerText,
                        0);
                n.flags = Notification.FLAG_AUTO_CANCEL;
                Intent notifyIntent = new Intent(
                        NotificationUtil.GOTO_NEW_WEB_ACTION);
                notifyIntent.putExtra("Url", url);
                notifyIntent.putExtra("Target", target);
                notifyIntent.putExtra("MsgId", msgId);
                notifyIntent.putExtra("Type", "Subscribe");
                notifyIntent.putExtra("sType", title);
                int msgid = Integer.valueOf(msgId);
                n.setLatestEventInfo(context, title, content,
                        PendingIntent.getBroadcast(context, msgid,
                                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                // The id of the platform's internal icon view is read by reflection; if the class
                // or field is missing, the exception is logged and nothing is posted, since notify
                // comes later.
                Field field = Class.forName("com.android.internal.R$id").getField("icon");
                field.setAccessible(true);
                int resid = field.getInt(null);
                // The bitmap is applied only when setLatestEventInfo produced a content view and a
                // bitmap was given; otherwise the default icon stays.
                if (n.contentView != null && bm != null) {
                    n.contentView.setImageViewBitmap(resid, bm);
                }
                mNm.notify(msgid, n);
            }
        } catch (Exception ex) {
            LogHelper.d("NotificationUtil", ex.getMessage());
        }
    }

    /**
     * Posts the install-ready notice for a finished download; a null appInfo posts nothing. With
     * more than one status-200 row it switches to the grouped text and opens the download page.
     * With one or none, a tap broadcasts AUTO_INSTALL_FAIL_ACTION with the DownloadInfo.
     */
    public void sendSuccessNotify(DownloadInfo appInfo) {
        try {
            int count = getDownloadSuccessCount(mContext);

            if (appInfo != null) {
                String title = appInfo.getAppName();
                String message = mContext
                        .getString(R.string.notify_download_success_content);
                String tickerText = mContext.getString(
                        R.string.notify_download_success_tickerText,
                        appInfo.getAppName());
                Notification n = new Notification(
                        CommonRes.drawable.notification_success, tickerText,
                        System.currentTimeMillis());
                PendingIntent pendIntent;
                // Example: count 3 gives the grouped title and a badge of 3; count 1 keeps the app
                // name as title and the single-download text.
                if (count > 1) {
                    // notification
                    Intent intent = new Intent(mContext,
                            LeApp.getNotifyHelperActivityClass());
                    intent.putExtra(LOCALMANAGE, LOCALMANAGE_DOWNLOAD);
                    intent.putExtra(IS_CHANGE_PAGE, true);
                    pendIntent = PendingIntent.getActivity(mContext,
                            NOTIFY_INSTALL, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    if (!Build.MODEL.contains("lepad_001")) {
                        n.number = count;
                    }
                    title = mContext
                            .getString(R.string.more_than_one_install_title);
                    message = mContext.getString(
                            R.string.more_than_one_install_content, count);
                } else {
                    Intent intent = new Intent(AUTO_INSTALL_FAIL_ACTION);
                    intent.putExtra(DOWNLOAD_APP_INFO, appInfo);
                    pendIntent = PendingIntent.getBroadcast(mContext,
                            NOTIFY_INSTALL, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                n.flags = Notification.FLAG_AUTO_CANCEL;
                n.setLatestEventInfo(mContext, title, message, pendIntent);
                mNm.notify(NOTIFY_INSTALL, n);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts the updates-available notice, putting the first app's launcher icon into the icon view
     * of the content layout. For a non-null list, the finally block always sends the count through
     * sendAppsUpdateMessage. It does so even after an early return for an empty list or while the
     * store or local manager is showing.
     */
    public void sendUpdateNotify(List<Application> mNeedUpdateList,
            boolean showText) {
        int count = mNeedUpdateList.size();
        try {
            if (count <= 0) {
                cancelNotify(NOTIFY_UPDATE);
                return;
            }
            // Returning here skips the notice, but the finally block still publishes the count.
            if (LeApp.isInLocalManager() || LeApp.isLeStoreRunning()) {
                return;
            }

            Application appInfo = mNeedUpdateList.get(0);
            String firstTitle = appInfo.getName();

            String version = appInfo.getVersioncode();
            // The title percentage is "9" plus the last character of the version code, e.g. "1234"
            // gives "94%"; an empty version code throws, and the catch logs it.
            String ghzVersion = "9" + version.charAt(version.length() - 1)
                    + "%";
            LogHelper.d("edison", "update notify:" + version);

            String title = mContext.getString(R.string.notify_new_update_title,
                    ghzVersion, firstTitle);

            String message;
            // Message by count: 1 uses the single text, 2 names the second app, and 3 or more name
            // the second app and the rest, e.g. 5 apps pass count - 1 = 4.
            if (count == 1) {
                message = mContext
                        .getString(R.string.notify_new_update_content_only);
            } else if (count == 2) {
                String secTitle = mNeedUpdateList.get(1).getName();
                message = mContext.getString(
                        R.string.notify_new_update_content_two, secTitle);
            } else {

                String secTitle = mNeedUpdateList.get(1).getName();
                message = mContext.getString(
                        R.string.notify_new_update_content, secTitle, count - 1);
            }
            // The cast assumes the launcher icon is a BitmapDrawable. Any other drawable type
            // throws ClassCastException, which the catch logs, so nothing is posted for this
            // call.
            BitmapDrawable bd = (BitmapDrawable) mContext.getPackageManager()
                    .getPackageInfo(appInfo.getPackageName(),
                    PackageManager.GET_SIGNATURES).applicationInfo
                    .loadIcon(mContext.getPackageManager());

            // The ticker is the title directly followed by the message, and it is null when
            // showText is false.
            String text = title.concat(message);
            Notification n = new Notification(CommonRes.drawable.notification_update, !showText ? null : text, 0);
            Intent intent = new Intent(mContext,
                    LeApp.getNotifyHelperActivityClass());
            intent.putExtra(LOCALMANAGE, LOCALMANAGE_UPDATE);
            intent.putExtra(CLICK_UPDATE_NOTIFY, true);
            PendingIntent pendIntent = PendingIntent.getActivity(mContext, NOTIFY_UPDATE,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (!Build.MODEL.contains("lepad_001")) {
                n.number = count;
            }
            n.setLatestEventInfo(mContext, title, message, pendIntent);
            n.flags = Notification.FLAG_AUTO_CANCEL;

            // Same reflective lookup of the internal icon view as in sendSubscribePushNotify;
            // padding is set only on Jelly Bean or later.
            Field field = Class.forName("com.android.internal.R$id").getField("icon");
            field.setAccessible(true);
            int resid = field.getInt(null);

            if (n.contentView != null && bd != null) {
                n.contentView.setBoolean(resid, "setAdjustViewBounds", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    n.contentView.setViewPadding(resid, 10, 10, 10, 10);
                }
                n.contentView.setImageViewBitmap(resid, bd.getBitmap());
            }
            mNm.notify(NOTIFY_UPDATE, n);
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        } finally {
            sendAppsUpdateMessage(mContext, count); // 发送应用有更新的通知
        }
    }

    /**
     * Handles an upgrade push in one of two ways. When auto-update is on, the device is on Wi-Fi
     * and the package is not this app, it sends DOWNLOAD_PUSH_ACTION at once from LeApp's business
     * handler. Otherwise it posts a tap-to-download notice under the trimmed MsgId.
     */
    public void sendUpgradePushNotify(final Context context, Map<String, String> notifyInfo) {
        try {
            String appName = notifyInfo.get("AppName");
            String packageName = notifyInfo.get("PackageName");
            String versionCode = notifyInfo.get("VersionCode");
            String downloadUrl = notifyInfo.get("DownloadUrl");
            String msgId = notifyInfo.get("MsgId");
            if (msgId.length() > 10) {
                msgId = notifyInfo.get("MsgId").substring(2);
            }
            final Application application = new Application();
            application.setName(appName);
            application.setPackageName(packageName);
            application.setVersioncode(versionCode);
            application.setFileDownloadUrl(downloadUrl);
            // Compares case-insensitively with this app's own package name, so an upgrade for this
            // app always takes the notice path.
            boolean isLeStore = LeApp.getApplicationContext().getPackageName().equalsIgnoreCase(application.getPackageName());
            if (!LeAppStoreUtil.isAutoUpdate() || isLeStore || !Tool.isWifi(context)) {
                String message = mContext.getString(R.string.notify_recommend_download_content);
                String tickerText = mContext.getString(R.string.notify_recommend_ticker);
                Notification n = new Notification(CommonRes.drawable.notification_icon, tickerText, System.currentTimeMillis());
                n.flags = Notification.FLAG_AUTO_CANCEL;

                Intent notifyIntent = new Intent(NotificationUtil.DOWNLOAD_PUSH_ACTION);
                notifyIntent.putExtra(NotificationUtil.DOWNLOAD_APP_INFO, application);
                notifyIntent.putExtra("MsgId", msgId);
                int msgid = Integer.parseInt(msgId);
                n.setLatestEventInfo(context, appName, message,
                        PendingIntent.getBroadcast(context, msgid, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                mNm.notify(msgid, n);
            } else {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // WiFi下自动更新：直接触发推送下载
                        Intent downloadIntent = new Intent(NotificationUtil.DOWNLOAD_PUSH_ACTION);
                        downloadIntent.putExtra(NotificationUtil.DOWNLOAD_APP_INFO, application);
                        context.sendBroadcast(downloadIntent);
                    }
                };
                // The broadcast runs later on the handler's thread, carrying the same Application
                // but no MsgId.
                LeApp.getBusiness3Handler().post(runnable);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts the connection-failure notice under NOTIFY_USB_CONNECTEDFAILD; a tap opens the
     * connect-to-PC screen through the custom-scheme URI with NEW_TASK and CLEAR_TOP. Its request
     * code and intent equal those in sendUsbConnectedNotifyOK, so both notices share one
     * PendingIntent.
     */
    public void sendUsbConnectedNotifyFaild(Context context) {
        try {
            LogHelper.d("NotificationUtil", "sendUsbConnectedNotifyFaild");
            Notification n = new Notification(CommonRes.drawable.notification_self2, mContext.getString(R.string.notify_usb_connected_title2), System.currentTimeMillis());
            String title = mContext.getString(R.string.notify_usb_connected_title2);
            String message = mContext.getString(R.string.notify_usb_connected_content2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("magicplus://ptn/connectpc.do"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tag", "connect_pc");
            intent.putExtra("CONNECT_PC_FROM_NOTIFY", true);
            PendingIntent pendIntent = PendingIntent.getActivity(mContext, NOTIFY_AUTO_UPDATE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(mContext, title, message, pendIntent);
            n.flags = Notification.FLAG_AUTO_CANCEL;
            mNm.notify(NOTIFY_USB_CONNECTEDFAILD, n);
        } catch (Exception ex) {
            LogHelper.e("NotificationUtil", "" + ex.getMessage());
        }
    }

    /**
     * Posts the connected notice as an ongoing event that the user cannot swipe away; it stays
     * until NOTIFY_USB_CONNECTEDOK is cancelled.
     */
    public void sendUsbConnectedNotifyOK(Context context) {
        try {
            LogHelper.d("NotificationUtil", "sendUsbConnectedNotifyOK");
            Notification n = new Notification(CommonRes.drawable.notification_self, mContext.getString(R.string.notify_usb_connected_tickerText), System.currentTimeMillis());
            // PendingIntent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("magicplus://ptn/connectpc.do"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tag", "connect_pc");
            intent.putExtra("CONNECT_PC_FROM_NOTIFY", true);
            PendingIntent pendIntent = PendingIntent.getActivity(mContext, NOTIFY_AUTO_UPDATE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = mContext.getString(R.string.notify_usb_connected_title);
            String message = mContext.getString(R.string.notify_usb_connected_content);
            n.setLatestEventInfo(mContext, title, message, pendIntent);
            n.flags = Notification.FLAG_ONGOING_EVENT;
            mNm.notify(NOTIFY_USB_CONNECTEDOK, n);
        } catch (Exception ex) {
            LogHelper.e("NotificationUtil", "" + ex.getMessage());
        }
    }

    /**
     * Posts a prize notice under the fixed id and request code NOTIFY_WINNING, so a new one
     * replaces the previous. MsgId is not trimmed here and is attached only on the web route;
     * Target "1" uses IntentUtility.getIntent.
     */
    public void sendWinningNotify(Context context, Map<String, String> notifyInfo) {
        try {
            String title = mContext.getString(R.string.notify_activities_winning);
            String tickerText = mContext.getString(R.string.notify_activities_winning_ticker);
            String content = notifyInfo.get("Content");
            String url = notifyInfo.get("Url");
            String target = notifyInfo.get("Target");
            String msgId = notifyInfo.get("MsgId");
            Notification n = new Notification(
                    CommonRes.drawable.notification_icon, tickerText,
                    System.currentTimeMillis());
            n.flags = Notification.FLAG_AUTO_CANCEL;
            Intent notifyIntent;
            if ("1".equals(target)) {
                notifyIntent = IntentUtility.getIntent(url);
            } else {
                notifyIntent = IntentUtility.getWebIntent(context, url);
                notifyIntent.putExtra("MsgId", msgId);
            }
            PendingIntent pendIntent = PendingIntent.getActivity(
                    mContext.getApplicationContext(), NOTIFY_WINNING,
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(mContext, title, content, pendIntent);
            mNm.notify(NOTIFY_WINNING, n);
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a push that opens an in-app info screen through ACTION_VIEW on a custom-scheme URI,
     * passing the page Url under "web.uri.key". It is posted only when Url is non-empty, and MsgId
     * is trimmed as in sendBoonPushNotify.
     */
    public void sendXiaobianPushNotify(Context context, Map<String, String> notifyInfo) {
        try {
            String title = notifyInfo.get("Title");
            String content = notifyInfo.get("Content");
            String url = notifyInfo.get("Url");
            String msgId = notifyInfo.get("MsgId");
            if (msgId.length() > 10) {
                msgId = notifyInfo.get("MsgId") .substring(2);
            }
            if (!TextUtils.isEmpty(url)) {
                final Notification n = new Notification(CommonRes.drawable.notification_icon, title, System.currentTimeMillis());
                n.flags = Notification.FLAG_AUTO_CANCEL;
                final Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
                notifyIntent.setData(Uri.parse("magicplus://ptn/xiaobianinfo.do"));
                notifyIntent.putExtra("web.uri.key", url);
                notifyIntent.putExtra("MsgId", msgId);
                int msgid = Integer.valueOf(msgId);
                n.setLatestEventInfo( context, title, content, PendingIntent.getActivity(context, msgid, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                mNm.notify(msgid, n);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a text notice with the caller's flags and post time, using a custom layout whose
     * down_info view shows the text. It has no click intent and no catch, so failures reach the
     * caller. The fixed id 10000001 equals NOTIFY_DEBUG + 1, the slot sendDebugInfoNotify uses for
     * id 1, so either replaces the other.
     */
    public void showNotification(String text, int flag, long when) {
        NotificationManager nManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // notification
        Notification n = new Notification(CommonRes.drawable.notification_icon,
                text, when);
        n.tickerText = text;
        n.flags = flag;
        RemoteViews views = new RemoteViews(mContext.getPackageName(),
                CommonRes.layout.notification);
        views.setTextViewText(CommonRes.id.down_info, text);
        n.contentView = views;

        nManager.notify(10000001, n);
    }
}
