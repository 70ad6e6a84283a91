/*
 * A runnable that calls apply() on its PendingUpdater when run.
 */
package com.lenovo.anyshare;

class PendingUpdateRunnable implements Runnable {
    final PendingUpdater owner;

    PendingUpdateRunnable(PendingUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.apply();
    }
}
