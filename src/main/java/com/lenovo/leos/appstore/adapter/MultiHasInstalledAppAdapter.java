package com.lenovo.leos.appstore.adapter;

import android.content.Context;

/**
 * The base of the local-management list adapter that LocalManageData keeps for its screen.
 */
public abstract class MultiHasInstalledAppAdapter extends MultiAppAdapter {
    protected MultiHasInstalledAppAdapter(Context context) {
        super(context);
    }
}
