package com.lenovo.leos.appstore.services;

import android.content.Context;
import android.content.Intent;

/** Starts AutoUpdateIntentService again with the same intent, marked as a retry (so the retry count goes on). */
class AutoUpdateRetryRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    AutoUpdateRetryRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        Intent retry = new Intent(intent);
        retry.setClass(context, AutoUpdateIntentService.class);
        retry.putExtra("retry", true);
        context.startService(retry);
    }
}
