package com.lenovo.anyshare;

import android.content.Context;

/**
 * Usage events of the sharing part. Their collection server is an outside host that is not
 * rebuilt, so an event is written to the log only.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(Context context, String event) {
        Logger.d("Analytics", "event: " + event);
    }

    public void logEvent(Context context, String event, String value) {
        Logger.d("Analytics", "event: " + event + "=" + value);
    }
}
