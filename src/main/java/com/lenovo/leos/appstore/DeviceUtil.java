package com.lenovo.leos.appstore;

import android.content.Context;

import com.lenovo.leos.appstore.utils.Tool;

/** What the device can do for the store's pages. */
public final class DeviceUtil {
    /** True while a data connection is up, so a page that got nothing waits for the store rather than offering a retry. */
    public static boolean supportDataServices(Context context) {
        return Tool.isNetworkAvailable(context);
    }
}
