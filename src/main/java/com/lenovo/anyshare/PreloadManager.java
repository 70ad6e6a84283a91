/*
 * Starts preloading as two tasks handed to TaskExecutor through one lazily created instance. init
 * queues the config check, and preload, called from that check or directly, queues the data
 * preload itself.
 */
package com.lenovo.anyshare;

import android.content.Context;

public class PreloadManager {

    private static PreloadManager instance = null;

    private int preloadState = 0;

    public static PreloadManager getInstance() {
        if(instance  == null) {
            instance = new PreloadManager();
        }
        return instance;
    }

    public void init(Context context) {
        Logger.d("PerloadManager", "PerloadManager_init");
        TaskExecutor.execute(new PreloadInitCallback(this, context));
    }

    public void preload(Context context) {
        TaskExecutor.execute(new PreloadDataCallback(this, context));
    }

}
