package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

/**
 * Adds one package's cache size to the handler's running total.
 */
class PackageSizeObserver extends IPackageStatsObserver.Stub {
    final DeviceRequestHandler owner;

    PackageSizeObserver(DeviceRequestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
        if (succeeded && stats != null) {
            owner.packageSizeTotal += stats.cacheSize;
        }
    }
}
