package com.lenovo.anyshare;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * One binding to the sharing service shared by the screens; a callback runs once it is bound.
 */
public class ServiceHolder {
    static AccountProfile service;
    private static final ServiceFactoryConnection connection = new ServiceFactoryConnection();
    private static final List<Task> pending = new ArrayList<Task>();
    private static int clients;

    public static void bind(Context context, Task callback) {
        clients++;
        if (service != null) {
            callback.run();
            return;
        }
        pending.add(callback);
        if (clients == 1) {
            context.bindService(new Intent(context, ShareService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void unbind(Context context) {
        if (clients > 0 && --clients == 0) {
            pending.clear();
            context.unbindService(connection);
            service = null;
        }
    }

    static void onBound() {
        List<Task> callbacks = new ArrayList<Task>(pending);
        pending.clear();
        for (Task callback : callbacks) {
            callback.run();
        }
    }

    public static AccountProfile get() {
        return service;
    }
}
