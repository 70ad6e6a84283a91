/*
 * Forwards each call unchanged to android.util.Log and returns its result, so gallery code in this
 * package can log without importing the platform class; the private constructor blocks
 * instantiation.
 */
package com.lenovo.leos.appstore.gallery.util;

public final class Log {
    private Log() {
    }

    public static int w(final String tag, final String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int w(final String tag, final Throwable tr) {
        return android.util.Log.w(tag, tr);
    }

    public static int i(final String tag, final String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int i(final String tag, final String msg, final Throwable tr) {
        return android.util.Log.i(tag, msg, tr);
    }

    public static int d(final String tag, final String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int d(final String tag, final String msg, final Throwable tr) {
        return android.util.Log.d(tag, msg, tr);
    }

    public static int e(final String tag, final String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(final String tag, final String msg, final Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }

    public static int v(final String tag, final String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int v(final String tag, final String msg, final Throwable tr) {
        return android.util.Log.v(tag, msg, tr);
    }

    /**
     * Takes both a message and a throwable, which is the form ActionHelper uses for its warnings.
     */
    public static int w(final String tag, final String msg, final Throwable tr) {
        return android.util.Log.w(tag, msg, tr);
    }

}
