package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The package-manager helper that SilentInstallAssistant runs as root (app_process). Its results
 * come back as the PM_* broadcasts, which PmReceiver relays to the store.
 */
public class Pm {

    public static void registerPmReceiver(Context ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_com.lenovo.leos.appstore.PM_INSTALL_RESULT");
        filter.addAction("action_com.lenovo.leos.appstore.PM_UNINSTALL_RESULT");
        filter.addAction("action_com.lenovo.leos.appstore.PM_MOVE_RESULT");
        filter.addAction("action_com.lenovo.leos.appstore.PM_TEST_RESULT");
        filter.addAction("action_com.lenovo.leos.appstore.PM_SOCKET_PORT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.getApplicationContext().registerReceiver(new PmReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.getApplicationContext().registerReceiver(new PmReceiver(), filter);
        }
    }
}
