package com.lenovo.leos.appstore;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LeAppStoreUtil;

/** The app manager's start-up work that the home screen posts off the main thread. */
public final class AppManager {
    /** Reads the auto-update switch once, off the main thread, so the app manager's pages find its settings loaded. */
    public static void initAutoUpgradeSwitchStatus(Context context) {
        LeAppStoreUtil.isAutoUpdate();
    }
}
