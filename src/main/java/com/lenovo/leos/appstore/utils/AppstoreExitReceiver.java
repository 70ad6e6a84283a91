/*
 * Finishes the receiving Activity on broadcast unless LeAppStoreUtil.isAppStoreExist returns true.
 */
package com.lenovo.leos.appstore.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Appstore外部退出接收器   !!! 谨慎规范 !!!
 */
public class AppstoreExitReceiver extends BroadcastReceiver {

    public static final String EXIT_APPSTORE = "exit";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is cast to Activity, so the receiver must be registered from an Activity.
        if (!LeAppStoreUtil.isAppStoreExist(context)) {
            ((Activity) context).finish();// 退出应用中心
        }
    }

}
