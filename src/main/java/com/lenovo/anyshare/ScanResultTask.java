/*
 * Stores a scan result list on the activity, then asks it to refresh its scan display. The store
 * comes first so the refresh reads the new list.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

import java.util.List;

class ScanResultTask extends ErrorCallback {
    final ScanResultListener parent;
    final List result;
    
    ScanResultTask(final ScanResultListener parent, final List result){
        this.parent = parent;
        this.result = result;
    }
    
    @Override
    public void callback(Exception exception) {
        ReceiveProgressActivity.setScanResults(parent.activity, result);
        ReceiveProgressActivity.refreshScanResults(parent.activity);
    }
}
