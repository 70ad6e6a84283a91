/*
 * A task whose success hook starts DataPreloader with the stored context; errors are ignored.
 * PreloadManager.preload creates it.
 */
package com.lenovo.anyshare;

import android.content.Context;

class PreloadDataCallback extends BaseTask {

    final PreloadManager manager;
    final Context context;

    PreloadDataCallback(PreloadManager manager, Context context){
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        DataPreloader.getInstance().preload(context);
    }

    @Override
    public void onError(Exception e) {

    }
}
