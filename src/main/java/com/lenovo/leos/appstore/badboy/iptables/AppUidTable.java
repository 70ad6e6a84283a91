/*
 * Maps installed package names to their Linux uids so block rules can match traffic by socket
 * owner. init must give the singleton a Context before the first lookup that fills the table. The
 * table is filled lazily from PackageManager when it is empty, and the result is kept until
 * clearAppList empties it. Installs or removals after a fill are not seen until the next clear.
 */
package com.lenovo.leos.appstore.badboy.iptables;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppUidTable {
    private static final String TAG = "AppUidTable";
    private static final int INIT_CAPACITY = 50;
    private static volatile AppUidTable instance = null;
    private Map<String, Integer> table;
    private Context mCtx;

    private AppUidTable() {
        table = new HashMap<String, Integer>(INIT_CAPACITY);
    }

    /**
     * The class-level lock ensures only one instance is ever created.
     */
    public synchronized static AppUidTable getInstance() {
        if (instance == null) {
            instance = new AppUidTable();
        }

        return instance;
    }

    /**
     * Rebuilds the whole map from getInstalledApplications(0). It needs mCtx, so init must have
     * run first.
     */
    private void refreshAppList() {
        if (table == null) {
            table = new HashMap<String, Integer>(INIT_CAPACITY);
        }

        table.clear();

        PackageManager manager = mCtx.getPackageManager();
        List<ApplicationInfo> list = manager.getInstalledApplications(0);

        for (ApplicationInfo appInfo : list) {
            table.put(appInfo.packageName, appInfo.uid);
        }
    }

    public void clearAppList() {
        table.clear();
    }

    public void init(Context context) {
        mCtx = context;
    }

    /**
     * Returns null for a package that is not installed, or for a null name, since no null key is
     * ever stored. Any lookup made while the table is empty, including right after a clear,
     * reloads the whole list first.
     */
    public Integer lookupUid(String packageName) {
        if (table == null) {
            table = new HashMap<String, Integer>(INIT_CAPACITY);
        }

        if (table.size() == 0) {
            LogHelper.d(TAG, "HashMap need refresh, call refreshAppList() first");
            refreshAppList();
        }

        return table.get(packageName);
    }
}
