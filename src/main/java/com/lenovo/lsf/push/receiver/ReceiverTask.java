/*
 * Handles one broadcast on a worker thread for the push receiver. The run method first gives up if
 * the app declares a service filter for certain push actions. It then does some early per-action
 * work and waits a second. Next it works out which package acts as the push engine, and it stops
 * this process unless this package is that engine. Only the engine package goes on to send the
 * action to the matching daemon or internal service, or to handle it locally. Every
 * RuntimeException is caught and logged, so a failure never reaches the receiver's thread.
 */
package com.lenovo.lsf.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.lsf.push.PushApplication;
import com.lenovo.lsf.push.log.LogUtil;
import com.lenovo.lsf.push.util.AppIdUtil;
import com.lenovo.lsf.push.util.AppInfoUtil;
import com.lenovo.lsf.push.util.BootHandler;
import com.lenovo.lsf.push.stat.StatisticsDataImpl;
import com.lenovo.lsf.push.ui.DisplayManager;
import com.lenovo.lsf.push.ui.MsgTrigger;

import org.json.JSONObject;

/**
 * All fields are set once in the constructor and only read in run, so each broadcast gets its own
 * task instance.
 */
final class ReceiverTask implements Runnable {
    final Context context;
    final Intent intent;
    final PushReceiver receiver;
    final String action;
    final String packageName;
    ReceiverTask(PushReceiver receiver, Context context, String packageName, Intent intent,
            String action) {
        super();
        this.receiver = receiver;
        this.context = context;
        this.packageName = packageName;
        this.intent = intent;
        this.action = action;
    }

    // The app must not declare a service filter for any of these actions.
    private static boolean hasServiceFilter(Context context) {
        // The check stops at the first of these actions that resolves to a service in this
        // package.
        String[] filterActions = {"com.lenovo.lsf.intent.internal.APP_INSTALL",
                "com.lenovo.lsf.intent.ONLINE_SERVICE",
                "com.lenovo.leos.push.intent.SYS_NOTIFICATION"};
        Intent filterIntent = new Intent();
        filterIntent.setPackage(context.getPackageName());
        for (String filterAction : filterActions) {
            filterIntent.setAction(filterAction);
            // Any match at all counts, so one leftover service declaration is enough to make run
            // exit before doing any other work.
            if (context.getPackageManager().queryIntentServices(filterIntent, 16384).size() > 0) {
                LogUtil.debug(context, "PushReg.hasFilter", "Has filter action = " + filterAction);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final void run() {
        try {
            LogUtil.init(context);
            // This check runs before the memory checker, the intent processing and the engine
            // check, so a package that fails it records one log line and does nothing else.
            if (hasServiceFilter(context)) {
                LogUtil.record(context, "keyPushLog",
                        packageName + " : please remove service action filter.");
                return;
            }
            PushApplication.runMemorySavedChecker(context);
            AppInfoUtil.processIntent(context, intent);
            boolean isStop = false;
            // A check-only test message starts the system-message check here, before the engine
            // check, so every package that receives it does this step. If this package is also the
            // engine, the same action reaches the last branch below; there it has no body and is
            // only logged.
            if (action.equals("com.lenovo.lsf.intent.PUSH_TEST_MESSAGE")
                    && intent.getBooleanExtra("check", false)) {
                Intent msgIntent = AppInfoUtil.getServiceIntent(context,
                        "com.lenovo.lsf.intent.internal.CHECK_SYSTEM_MSG");
                context.startService(msgIntent);
            }
            else if (action.equals("android.intent.action.PACKAGE_ADDED")
                    || action.equals("android.intent.action.PACKAGE_REPLACED")) {
                String data = intent.getDataString();
                // The data string has the form "package:<name>" and "package:" is 8 characters
                // long, so "package:com.lenovo.euservice" gives "com.lenovo.euservice". A string
                // of exactly 8 characters gives an empty name, which matches nothing.
                if (data != null && data.length() >= 8) {
                    String pkgname = data.substring(8);
                    if (pkgname.equals("com.lenovo.euservice")) {
                        DisplayManager.getInstance(context).clearSafeApps(pkgname);
                    }
                }
            }
            try {
                // The one-second pause runs for every action before the engine lookup. An
                // interrupt only cuts the pause short and the run carries on.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
            // 通过appid获取 package name.用于不同的引擎比较。
            String engine = AppIdUtil.getEnginePackage(context);
            // When no engine is stored, a REGISTER falls back to the package named in its extras,
            // and an UNREGISTER falls back to the app info stored under its sid. Any other action
            // leaves engine empty or null, and that fails the comparison below.
            if (TextUtils.isEmpty(engine)) {
                // 如果engine appid为空，则反取包名比较。
                if (action.endsWith(".REGISTER")) {
                    engine = intent.getStringExtra("package_name");
                }
                else if (action.endsWith(".UNREGISTER")) {
                    String sid = intent.getStringExtra("sid");
                    JSONObject json = AppIdUtil.getAppInfo(context, sid);
                    if (json != null) {
                        engine = json.optString("package_name");
                    }
                }
            }
            // A null or empty engine never equals packageName, so with no engine known every
            // package stops its own process here.
            if (!packageName.equals(engine)) {
                isStop = true;
            }
            if (isStop) {
                LogUtil.record(context, "keyPushLog", "Engine=" + engine + ", stop  "
                        + packageName);
                PushApplication.stopProcess(context);
                return;
            }
            LogUtil.record(context, "keyPushLog", "Engine=" + engine + ", start " + packageName);
            // Connectivity loss starts only the offline service. Regaining a connection also sends
            // the startup broadcast and fires the "trigger" event after the online service is
            // started.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
                LogUtil.debug(context, receiver.logTag, noConnectivity ? "OFFLINE" : "ONLINE");
                if (noConnectivity) {
                    Intent outIntent = AppInfoUtil.getDaemonIntent(context,
                            "com.lenovo.lsf.intent.OFFLINE_SERVICE");
                    context.startService(outIntent);
                }
                else {
                    Intent onlineIntent = AppInfoUtil.getDaemonIntent(context,
                            "com.lenovo.lsf.intent.ONLINE_SERVICE");
                    context.startService(onlineIntent);
                    PushReceiver.sendStartupBroadcast(context);
                    AppInfoUtil.trigger(context, "trigger");
                }
            }
            else if (action.equals("com.lenovo.lsf.intent.SWITCH_ON_SERVICE")
                    || action.equals("com.lenovo.lsf.intent.SWITCH_OFF_SERVICE")
                    || action.equals("com.lenovo.lsf.intent.PUSH_TYPE_CONTROL")) {
                // The original extras are copied onto the daemon intent, so switch and push-type
                // settings reach the daemon unchanged.
                Intent daemonIntent = AppInfoUtil.getDaemonIntent(context, action);
                daemonIntent.putExtras(intent);
                context.startService(daemonIntent);
            }
            else if (action.equals("com.lenovo.lsf.intent.REGISTER")
                    || action.equals("com.lenovo.leos.push.intent.REGISTER")) {
                // The old leos and the lsf register actions both go to the same register service,
                // with all extras passed on.
                Intent outInte = AppInfoUtil.getServiceIntent(context,
                        "com.lenovo.lsf.intent.REGISTER_SERVICE");
                outInte.putExtras(intent);
                context.startService(outInte);
            }
            else if (action.equals("com.lenovo.lsf.intent.UNREGISTER")
                    || action.equals("com.lenovo.leos.push.intent.UNREGISTER")) {
                Intent outInte = AppInfoUtil.getServiceIntent(context,
                        "com.lenovo.lsf.intent.UNREGISTER_SERVICE");
                outInte.putExtras(intent);
                context.startService(outInte);
            }
            else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                // 确认是否完全卸载。
                boolean isReplacing = intent.getBooleanExtra(
                        "android.intent.extra.REPLACING", false);
                boolean isRemove = intent.getBooleanExtra("android.intent.extra.DATA_REMOVED",
                        false);
                // A full uninstall reports either no replacement or removed data, and only that
                // case is acted on. A plain upgrade, which replaces the package and keeps its
                // data, is skipped.
                if (!isReplacing || isRemove) {
                    Uri dataUri = intent.getData();
                    String pkgname = dataUri.getSchemeSpecificPart();
                    if ("com.lenovo.euservice".equals(pkgname)) {
                        AppInfoUtil.trigger(context, "onEURemove");
                    }
                }

            }
            else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                BootHandler.onBoot(context);
                PushReceiver.sendStartupBroadcast(context);
            }
            else if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                // Power connect and disconnect only update the charging flag held by the
                // statistics singleton.
                StatisticsDataImpl.getInstance().setBarraryState(true);
            }
            else if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                StatisticsDataImpl.getInstance().setBarraryState(false);
            }
            else if (action.equals("com.lenovo.lsf.intent.PUSH_TEST_MESSAGE")) {
                String body = intent.getStringExtra("body");
                // An empty body is expected for the check-only test message handled near the top
                // of run.
                if (!TextUtils.isEmpty(body)) {
                    MsgTrigger.getInstance(context).handleMessage(body);
                }
                else {
                    LogUtil.debug(context, receiver.logTag,
                            "body is empty, maybe check action.");
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures anywhere in run are only logged, so the broadcast handling ends
            // quietly.
            LogUtil.debug(context, receiver.logTag, "post : " + e);
        }
    }
}
