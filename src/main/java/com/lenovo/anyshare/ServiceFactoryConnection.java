/*
 * Receives bind and unbind events for a local service and publishes the service through
 * ServiceHolder.service.
 */
package com.lenovo.anyshare;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceFactoryConnection implements ServiceConnection {
    ServiceFactoryConnection() {
        super();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.v("UI.ServiceFactory", "onServiceConnected()");
        // The binder must be a LocalBinder or the cast throws. The service is stored before
        // onBound runs, so that hook can already read it.
        ServiceHolder.service = ((LocalBinder)service).getService();
        ServiceHolder.onBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.v("UI.ServiceFactory", "onServiceDisconnected()");
        ServiceHolder.service = null;
    }
}
