/*
 * Reference count of active clients: register adds one at once, while unregister logs the count
 * and hands the decrement to ClientUnregisterTask on TaskRunner, which tears down at zero.
 */
package com.lenovo.anyshare;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class ClientRegistry {
    /**
     * Shared with ClientUnregisterTask, which does the decrement.
     */
    static final AtomicInteger counter = new AtomicInteger(0);

    public static void register(Context context) {
        counter.incrementAndGet();
    }

    public static void unregister(Context context) {
        Logger.info("ClientManager", "unregister" + counter.get());
        TaskRunner.execute(new ClientUnregisterTask());
    }

}
