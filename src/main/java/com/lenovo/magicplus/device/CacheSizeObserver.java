/*
 * Adds each app's cache size, as reported by a package-stats query, into the manager's running
 * totalSize. Failed, null or zero results leave the total unchanged.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

class CacheSizeObserver extends IPackageStatsObserver.Stub {
    final TrashCleanManager trashClean;

    CacheSizeObserver(TrashCleanManager trashClean) {
        super();
        this.trashClean = trashClean;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean success) throws RemoteException {
        if (success && stats != null) {
            long cacheSize = stats.cacheSize;
            if (cacheSize != 0) {
                TrashCleanManager trashCleanManager = this.trashClean;
                // Locks on the manager because these callbacks can arrive on different binder
                // threads and += on a long is not atomic. The log line that follows reads the
                // total outside the lock.
                synchronized (trashCleanManager) {
                    trashCleanManager.totalSize += cacheSize;
                }
                Logger.debug("TrashClean", "checkUpMobile@getPackageSizeInfo#TotalCacheSize=" + this.trashClean.totalSize);
            }
        }
    }
}
