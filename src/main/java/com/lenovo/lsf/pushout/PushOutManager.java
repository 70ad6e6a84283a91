package com.lenovo.lsf.pushout;

import android.content.Context;

/** Switch of the push-out feature (messages pushed out of this app): set up once the network is back while it is off. */
public class PushOutManager {
    private static final String PREFS = "pushout";

    public static boolean isPushOutDisabled(Context context) {
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("registered", false);
    }

    public static void register(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("registered", true).commit();
    }
}
