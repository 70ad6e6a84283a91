package com.lenovo.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by CleanMainActivity for the media scanner's start and finish; it only logs them.
 */
public class ScanSdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ScanSdReceiver", "action = " + intent.getAction());
    }
}
