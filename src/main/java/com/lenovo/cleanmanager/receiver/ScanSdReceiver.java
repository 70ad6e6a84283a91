package com.lenovo.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by CleanMainActivity for the media scanner's start and finish. It keeps the
 * "running" flag in prefs Media_Scanner_Status that CleanAdapter reads before it sums media sizes.
 */
public class ScanSdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ScanSdReceiver", "action = " + intent.getAction());
        context.getSharedPreferences("Media_Scanner_Status", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("running", Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())).commit();
    }
}
