/*
 * Routes push-related system and app broadcasts to the push, ticket, install and display services.
 * These include connectivity, boot, power, package add/remove, register/unregister, switch and
 * test actions. onReceive handles the log switch first. It then always runs dispatchAction for
 * network-restore and install events, and only after that decides whether this app should act at
 * all. An app that is not the device package defers to an installed device package whose version
 * does not start with "V4.0.0". An old "V4.0.0" device package is switched off instead, and this
 * app handles the remaining actions itself.
 */
package com.lenovo.lsf.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.lenovo.lsf.pushout.PushOutManager;
import com.lenovo.lsf.push.PushApplication;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.handler.MessageNotificationHandler;
import com.lenovo.lsf.push.service.AppInstallService;
import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.PushService;
import com.lenovo.lsf.push.service.TicketIntentService;
import com.lenovo.lsf.push.stat.DynamicDataImpl;
import com.lenovo.lsf.push.ui.DisplayService;
import com.lenovo.lsf.push.util.AppUtil2;
import com.lenovo.lsf.push.util.PushUtil;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a context, an intent or an action there is nothing to route.
        if ((context == null) || (intent == null)) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        String selfPkg = context.getPackageName();
        PushLogger.debug(context, "PushReceiver.onReceive",
                "action=" + action + ", pkg=" + selfPkg);

        // The log switch returns before the memory checker starts and before any service is
        // triggered.
        if ("com.lenovo.lsf.intent.LOG_CONTROL".equals(action)) {
            boolean enableLog = intent.getBooleanExtra("enablelog", false);
            PushApplication.setLogEnabled(context, enableLog);
            return;
        }

        PushApplication.startMemoryChecker(context);

        String lsfDeviceVerName =
            AppUtil2.getVersionName(context, "com.lenovo.lsf.device");
        // An empty version name is read as "device package not installed".
        boolean hasLsfDevice = (lsfDeviceVerName.length() > 0);
        boolean isOldLsfDeviceApk = lsfDeviceVerName.startsWith("V4.0.0");
        // True whenever this receiver runs inside any package other than the device package
        // itself.
        boolean isNewSdkApk = (!selfPkg.equals("com.lenovo.lsf.device"));

        PushLogger.log(context, LogLevel.INFO, "PushReceiver.onReceive", selfPkg + " : apkVer=" + lsfDeviceVerName);

        // 预先处理网络变化和应用安装广播
        dispatchAction(context, intent, action);

        // This app defers when it is not the device package and a device package of a version
        // other than "V4.0.0" is installed. By then dispatchAction has already run, so the
        // system-message check and install statistics still happen; only the routing below is
        // skipped.
        if ((isNewSdkApk && hasLsfDevice && !isOldLsfDeviceApk)) {
            // 检查V4.1是否调用是New SDK优先
            String s = "V4.1";
            // The comparison is plain string order. "V4.0.9" sorts before "V4.1", so a REGISTER
            // resets the poll limit; "V4.1.2" or "V4.10" do not. Both paths return without
            // routing.
            if (lsfDeviceVerName.compareTo(s) < 0 &&
                    action.equals("com.lenovo.lsf.intent.REGISTER")) {
                PushLogger.log(context, LogLevel.INFO,
                        "PushReceiver.onReceive",
                        selfPkg + " : New SDK call resetPollLimit.");
                PushUtil.resetPollLimit(context, intent);
            } else {
                PushLogger.log(context, LogLevel.INFO,
                        "PushReceiver.onReceive",
                        selfPkg + " : lsf device exists, ignore sdk self!");
            }
            return;
        }

        // This is reached when this app is the device package, when no device package exists, or
        // when the old one exists. For the old one, the "push_switch" system setting is set to 0
        // and PUSHCONF_UPDATE is broadcast with switch_on false. FLAG_INCLUDE_STOPPED_PACKAGES
        // lets the broadcast reach force-stopped apps. Routing then continues below.
        if (isOldLsfDeviceApk) {
            PushLogger.log(context, LogLevel.INFO,
                "PushReceiver.onReceive", "stop old pushengine !");

            Settings.System.putInt(context.getContentResolver(), "push_switch", 0);

            Intent stop = new Intent("android.intent.action.PUSHCONF_UPDATE");
            stop.putExtra("sid", "PushService");
            stop.putExtra("switch_on", false);
            stop.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(stop);
        }

        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // A missing EXTRA_NO_CONNECTIVITY counts as online. The CHECK_SYSTEM_MSG request for
            // the online case was already sent by dispatchAction.
            boolean noConnectivity =
                intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            PushLogger.log(context, LogLevel.INFO,
                    "PushReceiver.onReceive", noConnectivity ? "OFFLINE" : "ONLINE");

            if (noConnectivity) {
                Intent serviceIntent = PushService.createIntent(context,
                        "com.lenovo.lsf.intent.OFFLINE_SERVICE");
                context.startService(PackageIntentHelper.addPackageName(context, serviceIntent));
            } else {
                Intent serviceIntent = PushService.createIntent(context,
                        "com.lenovo.lsf.intent.ONLINE_SERVICE");
                context.startService(PackageIntentHelper.addPackageName(context, serviceIntent));

                //检查外推功能开关，初始化外推功能
                if (PushOutManager.isPushOutDisabled(context)) {
                    PushOutManager.register(context);
                }

                //发送启动广播通知
                sendStartupBroadcast(context);
            }
        } else if (action.equals("com.lenovo.lsf.intent.SWITCH_ON_SERVICE")
                || action.equals("com.lenovo.lsf.intent.SWITCH_OFF_SERVICE")
                || action.equals("com.lenovo.lsf.intent.PUSH_TYPE_CONTROL")) {
            // The switch and push-type actions reach PushService under their own action name, with
            // every original extra copied over.
            Intent serviceIntent = PushService.createIntent(context, action);
            serviceIntent.putExtras(intent);
            context.startService(PackageIntentHelper.addPackageName(context, serviceIntent));
        } else if (action.equals("com.lenovo.lsf.intent.REGISTER")
                || action.equals("com.lenovo.leos.push.intent.REGISTER")) {
            // Both register action names map to one REGISTER_SERVICE request. Copying the extras
            // carries sid, package_name and receiver_name, which TicketIntentService reads.
            Intent serviceIntent = TicketIntentService.createIntent(context,
                    "com.lenovo.lsf.intent.REGISTER_SERVICE");
            serviceIntent.putExtras(intent);
            context.startService(PackageIntentHelper.addPackageName(context, serviceIntent));
        } else if (action.equals("com.lenovo.lsf.intent.UNREGISTER")
                || action.equals("com.lenovo.leos.push.intent.UNREGISTER")) {
            Intent serviceIntent = TicketIntentService.createIntent(context,
                    "com.lenovo.lsf.intent.UNREGISTER_SERVICE");
            serviceIntent.putExtras(intent);
            context.startService(PackageIntentHelper.addPackageName(context, serviceIntent));
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            boolean dataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);
            // An app update sends replacing=true with no data removal and is skipped. A plain
            // uninstall, or any removal that wipes data, unregisters the package. For example,
            // "package:com.example.app" yields "com.example.app".
            if ((!replacing) || dataRemoved) {
                String pkg = intent.getData().getSchemeSpecificPart();
                Intent serviceIntent = TicketIntentService.createIntent(context,
                        "com.lenovo.lsf.intent.PACKAGE_REMOVED_SERVICE");
                serviceIntent.putExtra("pkg", pkg);
                context.startService(PackageIntentHelper.addPackageName(context, serviceIntent));
            }
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // On boot, AppInstallService records installed apps and clears notifications, and the
            // startup broadcast is sent as it is when coming online.
            Intent serviceIntent = AppInstallService.createIntent(context, action);
            context.startService(PackageIntentHelper.addPackageName(context, serviceIntent));
            sendStartupBroadcast(context);
        } else if(action.equals(Intent.ACTION_POWER_CONNECTED)){
        	// Power events only record the charging state through setBarraryState; nothing is
        	// started.
        	DynamicDataImpl.getInstance(context).setBarraryState(true);
        } else if(action.equals(Intent.ACTION_POWER_DISCONNECTED)){
        	DynamicDataImpl.getInstance(context).setBarraryState(false);
        } else if(action.equals("com.lenovo.lsf.intent.PUSH_TEST_MESSAGE")){
        	MessageNotificationHandler notify = MessageNotificationHandler.getInstance(context);
        	// The "body" extra goes straight to dispatchPayload; a missing body is ignored.
        	String getbody = intent.getStringExtra("body");
        	if(getbody!=null){
        		notify.dispatchPayload(getbody);
        	}
        }
    }
    
    /**
     * Called for every action before the deferral check in onReceive, so these two cases run even
     * when this app defers to the device package.
     */
    private void dispatchAction(Context context, Intent intent, String action) {
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {

            boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity) {
                //网络恢复后检查系统消息
                Intent serviceIntent = DisplayService.createIntent(context,
                        "com.lenovo.lsf.intent.internal.CHECK_SYSTEM_MSG");
                context.startService(PackageIntentHelper.addPackageName(context, serviceIntent));
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Intent appInstallIntent = AppInstallService.createIntent(context, action);
            // The data string has the form "package:<name>", and substring(8) removes the
            // 8-character "package:" prefix; "package:com.example.app" becomes "com.example.app".
            appInstallIntent.putExtra("pkg", intent.getDataString().substring(8));
            context.startService(PackageIntentHelper.addPackageName(context, appInstallIntent));
        }        
    }

    private void sendStartupBroadcast(Context context) {
        // Sent when coming online and after boot; FLAG_INCLUDE_STOPPED_PACKAGES lets force-stopped
        // apps receive it too.
        Intent startup = new Intent("com.lenovo.lsf.device.ACTION_STARTUP");
        startup.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(startup);
    }
}
