package com.lenovo.leos.appstore.adapter;

import android.content.Context;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.leos.appstore.Application;

/**
 * The base of the local-management list adapter that LocalManageData keeps for its screen.
 */
public abstract class MultiCollectionAdapter extends MultiAppAdapter {
    protected MultiCollectionAdapter(Context context) {
        super(context);
    }

    public abstract int findApp(Application application);

    /** Refreshes the list on the main thread, from any thread. */
    public void postDataSetChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
