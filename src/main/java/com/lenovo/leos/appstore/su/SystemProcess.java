package com.lenovo.leos.appstore.su;

import android.content.Context;
import android.content.pm.PackageManager;

/** Runs shell commands as the app itself, which works when the app holds the system's install permissions. */
public class SystemProcess {

    public static ConsoleOutput execCommand(String command) {
        return RootProcess.run(new String[] {"sh"}, command);
    }

    public static boolean hasInstallPermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasUninstallPermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.DELETE_PACKAGES")
                == PackageManager.PERMISSION_GRANTED;
    }
}
