/*
 * An Android service that does no work: it only logs when it is created and destroyed, and it asks
 * the system not to restart it after the process is killed.
 */
package com.lenovo.leos.appstore.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.leos.appstore.utils.LogHelper;

public class EmptyService extends Service {
    final static String TAG = "EmptyService";


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.i(TAG, "empty service is created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY: if the process is killed, the system recreates the service only when
        // new start requests are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LogHelper.i(TAG, "empty service is destroyed");
        super.onDestroy();
    }
}
