/*
 * Contract for a scan that is started, cancelled and reported finished through callbacks.
 */
package com.lenovo.cleanmanager.scannable;

public interface AsyncScannable {
    public void startScan();
    public void onScanFinished();
    public void cancelScan();
}
