/*
 * Adds one package's non-zero cache size to the owner's checkupTotal and logs the running sum. It
 * sends no message, and failed or empty results change nothing.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

class CacheSizeAccumulator extends IPackageStatsObserver.Stub
{
    final TrashCleaner owner;

    CacheSizeAccumulator(TrashCleaner owner)
    {
        this.owner = owner;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
    throws RemoteException
    {
        if (succeeded&&stats!=null)
        {
            long cacheSize = stats.cacheSize;
            if (cacheSize != 0)
            {
                // Takes the same lock on owner as CheckupMobileObserver, so concurrent binder
                // callbacks do not lose updates to the += read-modify-write.
                synchronized (owner) {
                    owner.checkupTotal += stats.cacheSize;
                }
                Logger.debug("TrashClean", "checkUpMobile@getPackageSizeInfo#" + "TotalCacheSize=" + owner.checkupTotal);
            }
        }
    }
}
