/*
 * Runs one package move: it starts PackageManager.movePackage and reports the finished status to
 * the observer. Platform success is turned into the module's success code, and any other status is
 * passed through unchanged. An exception while starting the move is logged and reported as a
 * busy-system code.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import com.lenovo.leos.appstore.observer.PackageMoveObserver;

/**
 * Moves a package with the platform's mover (PackageManager.movePackage to a volume, results
 * through a MoveCallback) and reports the result as a SilentInstallConstant move code.
 */
class MovePackageTask implements Runnable {

	MovePackageTask(final SilentInstallAssistant suservice,final String packageName, final PackageMoveObserver observer, int flags) {
		this.assistant =suservice;
		this.packageName = packageName;
		this.observer = observer;
		this.flags = flags;
	}

	final SilentInstallAssistant assistant;
	final String packageName;
	final PackageMoveObserver observer;
	final int flags;

	@Override
	public void run() {
		final PackageManager pm = assistant.pm;
		try {
			StorageManager sm = (StorageManager) assistant.context.getSystemService(Context.STORAGE_SERVICE);
			// The MOVE_EXTERNAL_MEDIA bit picks the primary physical volume; without it the target
			// is private internal storage.
			VolumeInfo volume = (flags & SilentInstallConstant.MOVE_EXTERNAL_MEDIA) != 0
					? sm.getPrimaryPhysicalVolume() : sm.findVolumeById(VolumeInfo.ID_PRIVATE_INTERNAL);
			// Starts at Integer.MIN_VALUE so no status event matches before movePackage returns
			// the real id.
			final int[] moveId = {Integer.MIN_VALUE};
			final PackageManager.MoveCallback callback = new PackageManager.MoveCallback() {
				@Override
				public void onStatusChanged(int id, int status, long estMillis) {
					synchronized (moveId) {
						if (id != moveId[0] || !PackageManager.isMoveStatusFinished(status)) {
							return;
						}
					}
					pm.unregisterMoveCallback(this);
					observer.packageMoved(packageName, status == PackageManager.MOVE_SUCCEEDED
							? SilentInstallConstant.MOVE_SUCCEEDED : status);
				}
			};
			// Holding the lock while the move starts makes an early callback wait until the id is
			// stored.
			synchronized (moveId) {
				pm.registerMoveCallback(callback, new Handler(Looper.getMainLooper()));
				try {
					moveId[0] = pm.movePackage(packageName, volume);
				} catch (RuntimeException e) {
					// Removes the callback before the outer catch reports the failure.
					pm.unregisterMoveCallback(callback);
					throw e;
				}
			}
		} catch (RuntimeException e) {
			LogHelper.e("SilentInstall", "movePackage " + packageName, e);
			observer.packageMoved(packageName, SilentInstallConstant.MOVE_FAILED_SYSTEM_BUSY);
		}
	}
}
