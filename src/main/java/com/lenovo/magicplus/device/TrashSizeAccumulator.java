/*
 * Adds one package's non-zero cache size to the owner's mobileTrashTotal. It sends no message, and
 * failed or empty results leave the total unchanged; MobileTrashObserver is the one that reports
 * the sum.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

class TrashSizeAccumulator extends IPackageStatsObserver.Stub
{
    final TrashCleaner owner;

    TrashSizeAccumulator(TrashCleaner owner)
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
                owner.mobileTrashTotal += stats.cacheSize;
            }
        }

    }
}
