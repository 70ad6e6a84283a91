/*
 * Adds a trash clearing step, with its own finish callback, to a scannable.
 */
package com.lenovo.cleanmanager.scannable;

public interface AsyncScannableTrashClear extends AsyncScannable {
    public void startClearTrash();
    public void onClearFinished();
}
