/*
 * Receives one stats callback per package requested by PushService.getAppCacheSize. Each callback
 * adds the package's cache bytes to the shared total and counts the reply under a lock on
 * PushService.class, so concurrent callbacks do not lose updates.
 */
package com.lenovo.magicplus.service;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

final class StatsObserver extends IPackageStatsObserver.Stub{
	
	final PushService service;

	StatsObserver(PushService service) {
		this.service = service;
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
			throws RemoteException {
		synchronized (PushService.class) {
			PushService.totalCacheSize += pStats.cacheSize;
			PushService.completedCount += 1;
		}
	}

}
