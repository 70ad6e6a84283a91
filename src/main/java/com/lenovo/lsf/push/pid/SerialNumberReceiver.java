package com.lenovo.lsf.push.pid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Takes the device serial number of the android.action.lenovo.RETURN_SN broadcast and wakes GetPidRequest. */
class SerialNumberReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String sn = intent.getStringExtra("sn");
        synchronized (GetPidRequest.snLock) {
            if (sn != null) {
                GetPidRequest.serialNumberCache = sn;
            }
            GetPidRequest.snLock.notifyAll();
        }
    }
}
