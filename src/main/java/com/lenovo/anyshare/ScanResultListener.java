/*
 * Receives Wi-Fi scan events for the receive activity. Results are logged and passed to a
 * ScanResultTask run through TaskExecutor. Scan failures and Wi-Fi connection changes are only
 * logged.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

import java.util.List;

public class ScanResultListener extends WifiScanListener {

    final ReceiveProgressActivity activity;
    
    public ScanResultListener(ReceiveProgressActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScanResult(List result) {
        Logger.debug("UI.Express.Receive", (new StringBuilder()).append("AP onScanResult(): ").append(result).toString());
        TaskExecutor.execute(new ScanResultTask(this, result));

    }

    @Override
    public void onScanFailed() {
        Logger.warn("UI.Express.Receive", "onScanFailed");
    }

    @Override
    public void onWifiConnected(boolean connected) {
        Logger.debug("UI.Express.Receive", (new StringBuilder()).append("onWifiConnected: ").append(connected).toString());
    }
}
