/*
 * Decrements ClientRegistry's count and, when the last client leaves, shuts down the shared
 * profile: disconnect its own device, stop scanning, stop serving, mark inactive.
 */
package com.lenovo.anyshare;

final class ClientUnregisterTask implements Runnable {

    @Override
    public void run() {
        // Only the decrement that lands exactly on zero tears down; calls that push the count
        // below zero do nothing.
        if (ClientRegistry.counter.decrementAndGet() == 0) {
            AccountProfile profile = ServiceHolder.getService();
            // With no profile there is nothing to stop.
            if (profile != null) {
                ApDevice self = profile.getCurrentDevice();
                if (self != null) {
                    profile.disconnect(self);
                }
                if (profile.isScanning()) {
                    profile.stopScan();
                }
                if (profile.isServing()) {
                    profile.stopServing();
                }
                profile.setActive(false);
            }
        }
    }
}
