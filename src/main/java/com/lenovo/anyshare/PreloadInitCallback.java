/*
 * A task whose success hook decides whether to preload: it reads the remote config and calls back
 * into the manager when bit value 2 is set.
 */
package com.lenovo.anyshare;

import android.content.Context;

class PreloadInitCallback extends BaseTask {

    final PreloadManager manager;
    final Context context;

    PreloadInitCallback(PreloadManager manager, Context context){
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onSuccess() {

        int remoteConfig = ConfigState.getRemoteConfig(context);
        Logger.d("PerloadManager", "PerloadManager_init:" + remoteConfig);
        // For example, config 3 has the bit and preloads; config 5 lacks it and skips.
        if((remoteConfig & 2) != 0) {
            manager.preload(context);
        }
    }

    @Override
    public void onError(Exception e) {

    }
}
