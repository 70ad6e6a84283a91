/*
 * Warns about low storage with either one shared, lazily built alert dialog or a toast. Both paths
 * share one timestamp throttle: normal-level requests are dropped within a minute of the last
 * warning of either kind, while higher levels skip that check. The warning is always shown on the
 * main thread, inline when already there and posted to the main handler otherwise.
 */
package com.lenovo.leos.appstore.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.ui.Toast;

public class AppstoreNoSpaceUtil {

    static final String TAG = "AppstoreNoSpaceUtil";
    public static final int NO_SPACE_ALTER_NORMAL = 0x01;
    public static final int NO_SPACE_ALTER_HEIGH = 0x02;
    
    /**
     * Built by the first call that gets past the checks and reused afterwards, so its buttons keep
     * the context from that first call.
     */
    static AlertDialog noSpaceAlertDialog = null;
    /**
     * Starts at -1 so the first normal-level request is never throttled. For example, a normal
     * request 30 s after a shown warning returns null, while a high-level one at the same moment
     * goes on.
     */
    static long lastShownoSpaceDialogTime = -1;

    // Normal-level alerts are shown at most once a minute
    public static synchronized AlertDialog showNoSpaceDialog(
            final Context context, int noSpaceAlterTyppe) {
        if (noSpaceAlterTyppe <= NO_SPACE_ALTER_NORMAL
                && (System.currentTimeMillis() - lastShownoSpaceDialogTime) < 1000*60) {
            return null;
        }
        // Returns null rather than showing the same dialog twice while it is visible.
        if (noSpaceAlertDialog != null && noSpaceAlertDialog.isShowing()) {
            return null;
        }
        try {
            if (noSpaceAlertDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(
                        R.string.nospace_string_title));
                builder.setMessage(context.getResources().getString(
                        R.string.nospace_string_message));
                builder.setNegativeButton(
                        context.getResources().getString(
                                R.string.nospace_string_noThanks),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(
                        context.getResources().getString(
                                R.string.nospace_string_go),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Opens the local manager with extras that choose its page, and
                                // stores installed_app_sort = 2 before starting it. NEW_TASK is
                                // needed because the context need not be an activity.
                                Intent intent = new Intent(context,LeApp.getLocalManageContainerClass());
                                intent.putExtra("IsChangePage", true);
                                intent.putExtra("LocalManage", 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Setting.putInt("installed_app_sort", 2);
                                Setting.commit();
                                context.startActivity(intent);
                            }
                        });
                builder.setCancelable(false);
                noSpaceAlertDialog = builder.create();
                // Uses the system-alert window type, which places the dialog above application
                // windows.
                noSpaceAlertDialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    noSpaceAlertDialog.show();
                }
            };
            if(AppUtil.isInMainThread()){
            	runnable.run();
            }else{
            	LeApp.getMainHandler().post(runnable);
            }
            // The time is recorded when the show is scheduled, so a posted show already counts for
            // throttling. The returned dialog may not be visible yet.
            lastShownoSpaceDialogTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
        return noSpaceAlertDialog;
    }

    /**
     * Uses the same throttle and timestamp as the dialog, but not the visible-dialog check. A
     * doStatus of 0 picks the removal-failed message; any other value picks the general no-space
     * text.
     */
    public static synchronized void showNoSpaceToast(
            final Context context, int noSpaceAlterTyppe,
            final int doStatus) {
        if (noSpaceAlterTyppe <= NO_SPACE_ALTER_NORMAL
                && (System.currentTimeMillis() - lastShownoSpaceDialogTime) < 1000*60) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String message;
                if (doStatus == 0) {
                    message = context.getResources().getString(R.string.nospace_remove_fail);
                } else {
                    message = context.getResources().getString(R.string.nospace_string_message);
                }
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        };
        if(AppUtil.isInMainThread()){
        	runnable.run();
        }else{
        	LeApp.getMainHandler().post(runnable);
        }
        lastShownoSpaceDialogTime = System.currentTimeMillis();
    }
}
