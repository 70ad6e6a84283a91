package com.lenovo.leos.appstore.adapter;

import com.lenovo.leos.appstore.Application;

/**
 * The base of the local-management list adapter that LocalManageData keeps for its screen.
 */
public abstract class MultiCollectionAdapter extends MultiAppAdapter {
    public abstract int findApp(Application application);
}
