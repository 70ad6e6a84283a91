package com.lenovo.leos.appstore.adapter;

import android.content.Context;

import com.lenovo.leos.appstore.Application;

/**
 * The base of the local-management list adapter that LocalManageData keeps for its screen.
 */
public abstract class MultiCanUpdateAppAdapter extends MultiAppAdapter {
    protected MultiCanUpdateAppAdapter(Context context) {
        super(context);
    }

    public abstract int findApp(Application application);
}
