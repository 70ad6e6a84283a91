/*
 * Drives the self-upgrade prompt along two paths. One starts the self-update activity with the
 * UpdateInfo and posts a notification. The other builds a CustomDialog describing the new version,
 * whose buttons record the check time and then install, download, or force an exit. A static flag
 * remembers whether the activity was opened automatically until it is cleared, and both dialog
 * buttons broadcast the notify-helper exit action before dismissing.
 */
package com.lenovo.leos.appstore.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.CustomDialog;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

public class AppstoreUpdateUtil {

    /**
     * Set only by lanuchSelfUpgradeDialog with autolaunch true, and reset only by
     * clearHasAutoLanuchedSelfUpgradeDialog. The activity start itself does not depend on it.
     */
    static boolean autoLanuchedSelfUpgradeDialog = false;

    public static void clearHasAutoLanuchedSelfUpgradeDialog() {
        autoLanuchedSelfUpgradeDialog = false;
    }

    public static boolean hasAutoLanuchedSelfUpgradeDialog() {
        return autoLanuchedSelfUpgradeDialog;
    }

    public static void lanuchSelfUpgradeDialog(Context aty, UpdateInfo info,
            boolean autolaunch) {
        Intent i = new Intent(aty, LeApp.getNotifySelfUpdateActivityClass());
        // The two flags are distinct single bits, so adding them equals OR-ing them. NEW_TASK is
        // required because the context may not be an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelfUpdateInfo", info);
        i.putExtras(bundle);
        aty.startActivity(i);
        // The notification is sent whether or not the launch was automatic.
        NotificationUtil.getInstance(aty).sendSelfUpdateNotify(info,true);
        if (autolaunch) {
            autoLanuchedSelfUpgradeDialog = true;
        }
    }

    public static final Dialog showUpdateDiglog(final Activity aty,
            final UpdateInfo info) {
        return showUpdateDiglog(aty, info, null);
    }

    /**
     * Returns null when the activity is finishing or when building the dialog throws; the
     * exception is only printed.
     */
    public static Dialog showUpdateDiglog(final Activity aty,
            final UpdateInfo info,
            DialogInterface.OnDismissListener listener) {

        Dialog cancelDialog = null;
        CustomDialog.Builder builder = new CustomDialog.Builder(aty);
        try {
            if (!aty.isFinishing()) {
                String remarkStr = new String();
                StringBuilder sb = new StringBuilder();
                // The note is split on '#', and each non-empty piece is trimmed and put on its own
                // line; e.g. "a# b##c" becomes "a\nb\nc\n".
                String[] splitStrArry = info.getNote().split("#");
                for (String str : splitStrArry) {
                    if (!TextUtils.isEmpty(str)) {
                        sb.append(str.trim() + "\n");
                    }
                }
                remarkStr = sb.toString();
                String curVersionName = aty.getPackageManager()
                        .getPackageInfo(aty.getPackageName(), 0).versionName;

                Resources res = aty.getResources();

                String subTitle = res.getString(
                        R.string.self_upgrade_curversion, curVersionName);
                builder.setSubTitle(subTitle);
                StringBuilder messageS = new StringBuilder();
                String newVersionS = res.getString(R.string.self_upgrade_newversion_name, info.getAppVersion());
                messageS.append(newVersionS).append(aty.getString(R.string.upgrade_contents)).append("\n").append(remarkStr);
                String message = messageS.toString();
                // Drops one trailing newline, left either by the note loop or, for an empty note,
                // by the separator line.
                if(message.endsWith("\n")){
                    message = message.substring(0, message.length() - 1);
                }
                SpannableStringBuilder sb_message = new SpannableStringBuilder(message);
                int cl = 0xFFFB8D16;
                // Colors only the new-version text, which always sits at the start of the message,
                // so the span runs from 0 to its length.
                sb_message.setSpan(new ForegroundColorSpan(cl), 0,
                		newVersionS.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setMessage(sb_message);
                // The plain upgrade label is used only when the file is not downloaded and the
                // update is not forced; either condition switches to the install label.
                if (!info.isUpgradeFileDownloaded()
                        && !info.forceUpdate()) {
                    builder.setConfirmText(res
                            .getString(R.string.option_upgrade_now));
                } else {
                    builder.setConfirmText(res
                            .getString(R.string.option_upgrade_install_now));
                }
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Tracer.userAction("Option_upgrade_later");
                        Setting.putLong("lastUpdateTime", info.getCheckTimestamp());
                        Setting.commit();
                        // A forced update cannot simply be declined: a toast is shown and the exit
                        // broadcast is sent 1000 ms later on the main handler.
                        if (info.forceUpdate()){
                            Toast.makeText(aty,R.string.store_update_is_force_exit_message, Toast.LENGTH_LONG).show();
                            final Intent exitIntent = new Intent();
                            exitIntent.setAction("exit");
                            LeApp.getMainHandler().postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    aty.sendBroadcast(exitIntent);          
                                }
                            }, 1000);
                        }
                        aty.sendBroadcast(new Intent("com.lenovo.leos.appstore.intent.action.notifyHelperActivityExit"));
                        dialog.dismiss();
                    }
                });
                builder.setconfirmButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracer.userAction("Option_upgrade_now");
                        // The check timestamp is stored before branching, so every confirm path
                        // records it.
                        Setting.putLong("lastUpdateTime", info.getCheckTimestamp());
                        Setting.commit();
                        // A forced update opens a web page in the browser and broadcasts exit at
                        // once, without installing or downloading here.
                        if (info.forceUpdate()) {
                            Intent launchUrlIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://www.store.example/appstore/sl/21346"));
                            launchUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            aty.startActivity(launchUrlIntent);
                            Intent intent = new Intent();
                            intent.setAction("exit");
                            aty.sendBroadcast(intent);
                        }
                        else {
                            if (info.isUpgradeFileDownloaded()) {
                                InstallHelper.install(aty, info.getFileUrl(),
                                        aty.getPackageName(), info.getAppVersionCode(), false);
                            } else {
                                // The item is fetched for this package name and version code, then
                                // filled from the update info. The size from getSize is parsed and
                                // used only when the item's known total is at most 1 byte.
                                DownloadInfo item = DownloadInfo.getInstance(
                                        aty.getPackageName(), info.getAppVersionCode());
                                item.setVersionCode(info.getAppVersionCode());
                                item.setAppName(info.getAppName());
                                item.setVersionName(info.getAppVersion());
                                item.setDownloadUrl(info.getFileUrl());
                                if (item.getTotalBytes() <= 1) {
                                    item.setTotalBytes(Long.parseLong(info.getSize()));
                                }
                                item.setIconAddr(info.getIconAddr());
                                item.setReferer("magicplus://ptn/selfupdate.do");
                                item.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
                                DownloadHelpers.addDownload(aty, item, true);
                                // After the download is queued, the pending app-update
                                // notification is cancelled.
                                NotificationUtil.getInstance(aty).cancelNotify(NotificationUtil.NOTIFY_APP_UPDATE);
                            }
                        }
                        aty.sendBroadcast(new Intent("com.lenovo.leos.appstore.intent.action.notifyHelperActivityExit"));
                        dialog.dismiss();
                    }
                });
                cancelDialog = (builder.create());
                // Outside touches do not cancel the dialog, and the activity is set as its owner
                // before it is shown.
                cancelDialog.setCanceledOnTouchOutside(false);
                cancelDialog.setOwnerActivity(aty);
                cancelDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cancelDialog;
    }
}
