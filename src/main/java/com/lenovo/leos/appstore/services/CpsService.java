package com.lenovo.leos.appstore.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.cps.CpsHelper;

/**
 * Started by ApplicationInitThread: asks the store which installed apps have a CPS upgrade since the last check,
 * then installs the CPS packages already downloaded.
 */
public class CpsService extends Service {
    private static final String KEY_LAST_CHECK = "cpsLastCheckTime";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long lastCheck = Setting.getLong(KEY_LAST_CHECK, 0);
        Setting.putLong(KEY_LAST_CHECK, System.currentTimeMillis());
        Setting.commit();
        CpsHelper.refreshCpsUpgrade(this, lastCheck, "Init");
        CpsHelper.startInstallCpsFiles();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
