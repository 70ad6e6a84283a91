/*
 * Keeps the PC-connection state in PcToolsStatus and Setting in step with USB, PC companion and
 * package broadcasts, and shows or clears the matching USB notifications. onReceive does work only
 * when LeAppStoreUtil.isAppStoreExist returns false, and it dispatches on the action. A USB
 * connect schedules a 15-second check on a static Handler, and a PC_ONLINE or PC_OFFLINE cancels
 * that pending check. Offline, install and removal events all go through mePlusOffline. The static
 * runCount pairs each pending check with one Util business-count increment, and every cancel or
 * run of that check decrements both.
 */
package com.lenovo.leos.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.SysProp;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.appstore.view.PcToolsStatus;

public class MePlusReceiver extends BroadcastReceiver {
    private static final String TAG = "MePlusReceiver";
    public static final String NEEDTOAST = "needtoast";
    private static Handler pcHandler = new Handler();
    /**
     * Built on the first USB_STATE broadcast and then reused, so it keeps the context and intent
     * of that broadcast for all later checks.
     */
    private static Runnable pcRunable = null;
    /**
     * Number of scheduled connection checks that have neither run nor been cancelled; each one is
     * matched by one Util business count.
     */
    static int runCount;

    final String getCurPageName() {
        return "ConnectPc";
    }

    /**
     * Marks the PC companion as disconnected, both in memory and in persisted settings, before
     * notifying, so the changeView broadcast carries isMEPlusConnected false; then it drops the
     * connected-OK notification.
     */
    private void mePlusOffline(Context context, boolean isMEPlusRemoved) {
        PcToolsStatus.setMEPlusConnected(false);
        Setting.putBoolean("CONNECT_PC_MEPLUS", false);
        Setting.commit();
        Intent intent = new Intent("changeView");
        intent.putExtra("flag", "PC_OFFLINE");
        send2ConnectPcActivityBroadcast(context, intent);

        NotificationUtil.getInstance(context).cancelNotify(NotificationUtil.NOTIFY_USB_CONNECTEDOK);
    }

    private void send2ConnectPcActivityBroadcast(Context context) {
        send2ConnectPcActivityBroadcast(context, new Intent(
                "changeView"));
    }

    /**
     * Every changeView broadcast gets the current MEPlus flag attached here, so callers must
     * update PcToolsStatus before calling.
     */
    private void send2ConnectPcActivityBroadcast(Context context, Intent intent) {
        intent.putExtra("isMEPlusConnected",
                PcToolsStatus.isMEPlusConnected());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // All handling is skipped when LeAppStoreUtil.isAppStoreExist returns true.
        if(!LeAppStoreUtil.isAppStoreExist(context)){
            LogHelper.i(TAG, "MePlusReceiver onReceive " + intent.getAction());
            try {
                // With background data off, the application is torn down instead of updating any
                // connection state.
                if (!SysProp.isBgDataEnable(context)) {
                    LeApp.destroyApplication();
                }else if (context.getPackageManager() == null) {
                    LogHelper.e(TAG, "MePlusReceiver onReceive Can't get PackageManager Error!");
                } else {
                    final String action = intent.getAction();
                    // USB_STATE is matched ignoring case; its boolean extra connected tells
                    // plugging in from unplugging.
                    if ("android.hardware.usb.action.USB_STATE".equalsIgnoreCase(action)) {
                        Intent pcIntent = new Intent();
                        pcIntent.setData(Uri.parse("magicplus://ptn/connectpc.do"));
                        pcIntent.putExtra("tag", "connect_pc");
                        pcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Only the first USB_STATE broadcast creates the runnable, which then
                        // keeps that broadcast's context and intent.
                        if (pcRunable == null) {
                            pcRunable = new Runnable() {
                                public void run() {
                                    try {
                                        LogHelper.e(TAG, "connected " + intent.getExtras().getBoolean("connected") + " isMEPlusConnected " + PcToolsStatus.isMEPlusConnected() + " isLeStoreRunning " + LeApp.isLeStoreRunning());
                                        // After the 15-second wait, USB still plugged in with no
                                        // PC_ONLINE received counts as a failed PC tools
                                        // connection. The OK notification goes, the companion's
                                        // presence is rechecked, and the failed notification is
                                        // shown only when the companion is absent.
                                        if (PcToolsStatus.isUSBConnected() && !PcToolsStatus.isMEPlusConnected()) {
                                            NotificationUtil.getInstance(context).cancelNotify(NotificationUtil.NOTIFY_USB_CONNECTEDOK);
                                            PcToolsStatus.hasMagrcPlus(context);
                                            if (!PcToolsStatus.isHasMagicPlus()) {
                                                LogHelper.e("ConnectPcActivity", "Pctools notify : " + PcToolsStatus.isHasMagicPlus());
                                                NotificationUtil.getInstance(context).sendUsbConnectedNotifyFaild(context);
                                            }
                                            Tracer.userAction(
                                                    "PcToolsConnnectFAILED",
                                                    getCurPageName());
                                            // Clearing needtoast records that the connection did
                                            // not succeed; PC_ONLINE sets it back to true.
                                            Setting.putBoolean(NEEDTOAST, false);
                                            Setting.commit();
                                        }
                                    } catch (Exception e) {
                                        LogHelper.w(TAG, "MePlusReceiver connection check ", e);
                                    } finally {
                                        runCount--;
                                        Util.decreaseBusinessCount(TAG);
                                    }
                                }
                            };
                        }

                        if (intent.getExtras().getBoolean("connected")) {
                            Tracer.userAction(
                                    "usbConnected",
                                    getCurPageName());
                            PcToolsStatus.setUSBConnected(true);
                            Setting.putBoolean("CONNECT_PC_USB", true);
                            Setting.commit();
                            LogHelper.i(TAG, TAG + " connected  removeMessages");
                            // A pending check is cancelled and its counts undone before a new one
                            // is posted, so repeated plug events keep at most one check and
                            // runCount at 1. Posted runnables carry message code 0, which is what
                            // removeMessages(0) clears.
                            if (runCount > 0) {
                                pcHandler.removeMessages(0);
                                Util.decreaseBusinessCount(TAG);
                                runCount--;
                            }
                            LogHelper.i(TAG, TAG + " connected  addMessages pcRunable:" + pcRunable + "#pcHandler:" + pcHandler);
                            runCount++;
                            Util.increaseBusinessCount(TAG);
                            // 15 * 1000 ms gives the PC side fifteen seconds to report PC_ONLINE
                            // before the failure path runs.
                            pcHandler.postDelayed(pcRunable, 15 * 1000);
                        } else {
                            // Unplugging clears both USB notifications and asks the device service
                            // for its state 5 seconds later; this delayed query is not counted in
                            // runCount.
                            PcToolsStatus.setUSBConnected(false);
                            NotificationUtil.getInstance(context).cancelNotify(NotificationUtil.NOTIFY_USB_CONNECTEDOK);
                            NotificationUtil.getInstance(context).cancelNotify(NotificationUtil.NOTIFY_USB_CONNECTEDFAILD);
                            pcHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.sendBroadcast(new Intent("com.lenovo.magicplus.device.DeviceService.QUERY_STATE"));
                                }
                            }, 5000);
                        }
                    } else if ("com.lenovo.magicplus.action.PC_ONLINE".equalsIgnoreCase(action)) {
                        LogHelper.i(TAG, TAG + " PC_ONLINE  removeMessages");
                        // The companion came online, so the pending failure check is dropped
                        // together with its counts.
                        if (runCount > 0) {
                            pcHandler.removeMessages(0);
                            Util.decreaseBusinessCount(TAG);
                            runCount--;
                        }
                        PcToolsStatus.hasMagrcPlus(context);
                        // Set before send2ConnectPcActivityBroadcast below so that the broadcast
                        // reports true.
                        PcToolsStatus.setMEPlusConnected(true);
                        // The usb extra defaults to true, so a PC_ONLINE without it is traced and
                        // stored as a USB connection rather than a Wi-Fi one.
                        boolean usb = intent.getBooleanExtra("usb", true);
                        if (usb) {
                            Tracer.userAction(
                                    "PcToolsConnnectedUSB",
                                    getCurPageName());
                        } else {
                            Tracer.userAction(
                                    "PcToolsConnnectedWIFI",
                                    getCurPageName());
                        }
                        Setting.putBoolean("CONNECT_PC_USB_OR_WIFI", usb);
                        Setting.putBoolean("CONNECT_PC_MEPLUS", true);
                        Setting.putBoolean(NEEDTOAST, true);
                        Setting.commit();
                        send2ConnectPcActivityBroadcast(context);
                        NotificationUtil.getInstance(context).cancelNotify(NotificationUtil.NOTIFY_USB_CONNECTEDFAILD);
                        // The connected-OK notification is sent only when PcToolsStatus still
                        // reports no MagicPlus after the refresh above.
                        if (!PcToolsStatus.isHasMagicPlus()) {
                            NotificationUtil.getInstance(context).sendUsbConnectedNotifyOK(context);
                        }
                    } else if ("com.lenovo.magicplus.action.PC_OFFLINE".equalsIgnoreCase(action)) {
                        LogHelper.i(TAG, TAG + " PC_OFFLINE  removeMessages");
                        // Going offline also drops any pending failure check and its counts before
                        // the state is reset.
                        if (runCount > 0) {
                            pcHandler.removeMessages(0);
                            Util.decreaseBusinessCount(TAG);
                            runCount--;
                        }
                        PcToolsStatus.hasMagrcPlus(context);
                        mePlusOffline(context,true);
                    } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                        // Package broadcasts carry a package: URI whose scheme-specific part is
                        // the package name; only the companion package is acted on.
                        String packageName = intent.getData().getEncodedSchemeSpecificPart()
                                .trim();
                        if ("com.lenovo.magicplus".equals(packageName)) {
                            PcToolsStatus.hasMagrcPlus(context);
                            mePlusOffline(context,false);
                        }
                    } else if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
                        String pkgName = intent.getData().getEncodedSchemeSpecificPart()
                                .trim();
                        if ("com.lenovo.magicplus".equals(pkgName)) {
                            // After install the presence flag is set directly, and the connection
                            // state is reset to offline.
                            PcToolsStatus.setHasMagicPlus(true);
                            mePlusOffline(context,false);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing extras bundle or data URI, resets every
                // connection flag to disconnected and clears both USB notifications.
                PcToolsStatus.setUSBConnected(false);
                PcToolsStatus.setMEPlusConnected(false);
                Setting.putBoolean("CONNECT_PC_USB", false);
                Setting.putBoolean("CONNECT_PC_MEPLUS", false);
                Setting.commit();
                NotificationUtil.getInstance(context).cancelNotify(NotificationUtil.NOTIFY_USB_CONNECTEDOK);
                NotificationUtil.getInstance(context).cancelNotify(NotificationUtil.NOTIFY_USB_CONNECTEDFAILD);
                LogHelper.w(TAG, "MePlusReceiver onReceive ", e);
            }
        }
    }
}
