package com.lenovo.leos.appstore.adapter;

import android.content.Context;

import com.lenovo.leos.appstore.Application;

/**
 * The base of the local-management list adapter that LocalManageData keeps for its screen.
 */
public abstract class MultiDownloadManageAdapter extends MultiAppAdapter {
    protected MultiDownloadManageAdapter(Context context) {
        super(context);
    }

    public abstract int findApp(Application application);

    /** Refreshes the list on the main thread, from any thread. */
    public abstract void postDataSetChanged();
}
