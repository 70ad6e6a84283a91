package com.lenovo.magicplus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * This overrides only onBind; start requests get the default Service behaviour.
 */
public class HeadlessSmsSendService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // We don't have an interface for this service, so return null for the IBinder.
        return null;
    }
}
