/*
 * Sends launcher broadcasts that add or remove a home-screen shortcut that starts an activity of
 * this app. The launcher matches a shortcut by its label and its ACTION_MAIN intent, so
 * delShortcut needs the same label and class name that were used to add it.
 */
package com.lenovo.leos.appstore.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * 快捷方式工具类
 */
public final class ShortCutUtil {
    
    public static void addShortcut(Context context, String label, String pkgName, int iconId, boolean userPresent, Bundle bd) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);//名称   label
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconId);//icon
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // pkgName is used as the class name of a component inside this app's own package, not as
        // another package.
        ComponentName componentName = new ComponentName(context.getPackageName(), pkgName);
        Intent shortCutIntent = new Intent(Intent.ACTION_MAIN);
        shortCutIntent.setComponent(componentName);
        // Without userPresent the launched intent gets no launcher categories and only the
        // multiple-task flag.
        if (userPresent) {
            shortCutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortCutIntent.addCategory("android.intent.category.LENOVO_LAUNCHER_NOTIFICATION");
            shortCutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            shortCutIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        // Extras from bd go into the launched intent, not into the broadcast; a null or empty
        // bundle is skipped.
        if(bd != null && !bd.isEmpty()){
            shortCutIntent.putExtras(bd);
        }
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
        intent.putExtra("duplicate", false);//不允许重复创建
        context.sendBroadcast(intent);
    }
    
    public static void delShortcut(Context context, String pkgName, String label) {
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);//名称   label
        // 获取快捷方式的启动对象
        ComponentName comp = new ComponentName(context.getPackageName(), pkgName);
        Intent intentShortCut = new Intent(Intent.ACTION_MAIN).setComponent(comp);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentShortCut);
        context.sendBroadcast(intent);
    }
}
