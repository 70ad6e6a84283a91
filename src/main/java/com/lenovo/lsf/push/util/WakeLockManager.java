/*
 * Holds one timed wake lock per tag string in a static map. Both methods synchronize on the class,
 * so acquire and release calls for any tag run one at a time.
 */
package com.lenovo.lsf.push.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;

public class WakeLockManager {
	private static HashMap<String, Object> mWakeLocks = new HashMap<String, Object>();
    
    public static synchronized void releaseWakeLock(Context context, String type) {
		PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) mWakeLocks.get(type);
		if ((wakeLock != null) && (wakeLock.isHeld())) {
			wakeLock.release();
			mWakeLocks.remove(type);
		}
    }

    public static synchronized void acquireWakeLock(Context context, String type, int delay) {
		PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) mWakeLocks.get(type);
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(1, type);
			// Not reference-counted, so repeated acquires of one tag only extend the timeout, and
			// a single release frees the lock.
			wakeLock.setReferenceCounted(false);
			mWakeLocks.put(type, wakeLock);
		}
	
		// delay is in seconds. The long multiply keeps large delays from overflowing int.
		wakeLock.acquire(delay * 1000L);
    }

}
