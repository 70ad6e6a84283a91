/*
 * Reads and writes two persistent boolean flags in Preferences; both default to false when never
 * set. The getters always read the stored value, not the static fields. Only setEnteredSendArea
 * also copies its flag into a static field. Both setters return true unconditionally.
 */
package com.lenovo.anyshare;

import android.content.Context;

public class SendAreaPrefs {

    private static boolean sendAreaFlag = false;
    private static boolean sendAreaEntered = false;
    private static boolean specialModeEntered = false;

    public static boolean hasEnteredSendArea(Context context) {
        Preferences prefs = new Preferences(context);
        return prefs.getBoolean("HAVE_ENTER_SEND_AREA", false);
    }

    public static boolean setEnteredSendArea(Context context, boolean flag) {
        Preferences prefs = new Preferences(context);
        prefs.setBoolean("HAVE_ENTER_SEND_AREA", flag);
        sendAreaEntered = flag;
        return true;
    }

    public static boolean hasEnteredSpecialMode(Context context) {
        Preferences prefs = new Preferences(context);
        return prefs.getBoolean("HAVE_ENTER_SPECIAL_MODE", false);
    }

    public static boolean setEnteredSpecialMode(Context context, boolean flag) {
        Preferences prefs = new Preferences(context);
        prefs.setBoolean("HAVE_ENTER_SPECIAL_MODE", flag);
        return true;
    }

}
