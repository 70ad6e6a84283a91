package com.lenovo.leos.appstore;

/** Messages of the store's AMS work that the home screen handles. */
public final class AMSTask {
    /** The hot search words have been fetched (HotLabel holds them). */
    public static final int MSG_GETHOTSEARCH = 1;
}
