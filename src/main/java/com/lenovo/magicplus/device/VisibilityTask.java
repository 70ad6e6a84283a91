/*
 * Disables or enables a package with pm, depending on hide, then polls its enabled flag until it
 * matches and reports the outcome through VisibilityReport.broadcastVisibility. An invalid name, a
 * failed command, an unknown package or running out of retries all end in one failure broadcast.
 */
package com.lenovo.magicplus.device;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;

class VisibilityTask implements Runnable {
    final DeviceService service;
    final boolean hide;
    final String packageName;

    /**
     * Same dotted-identifier check as for uninstall: letter-led segments of letters, digits and
     * underscores.
     */
    private static final Pattern PACKAGE_NAME =
            Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");

    private static boolean isPackageName(String name) {
        return name != null && PACKAGE_NAME.matcher(name).matches();
    }
    
    
    VisibilityTask(DeviceService s, boolean hide, String pkgname) {
        service = s;
        this.hide = hide;
        packageName = pkgname;
    }

    @Override
    public void run() {
        int count = 0;
        boolean success = true;
        Logger.info("DeviceService", "visibilityApp = bHide " + hide
                + " package_name =" + packageName + " in");
        try {
            while (true) {
                if (!isPackageName(packageName)) {
                    success = false;
                    break;
                }
                // The command is sent again on each loop pass; a false result from execCmd stops
                // at once as a failure.
                boolean res = AppUtil2.execCmd(service.context, "pm " + (hide ? "disable" : "enable") + " " + packageName + "&\n");
                if (!res) {
                    success = false;
                    break;
                }
                try {
                    ApplicationInfo ai = service.packageManager.getPackageInfo(packageName, 0).applicationInfo;
                    // Done when enabled differs from hide, that is enabled is false after hiding
                    // or true after showing; the success broadcast is sent here, inside the loop.
                    if (ai.enabled != hide) {
                        VisibilityReport.broadcastVisibility(hide, true, packageName);
                        break;
                    } else {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Up to seven passes, each re-running the command and waiting 3 seconds
                        // while the flag has not changed, before giving up.
                        if (count > 5) {
                            success = false;
                            break;
                        }
                        count++;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    success = false;
                    break;
                }
            }
            if (!success) {
                VisibilityReport.broadcastVisibility(hide, false, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("DeviceService", "visibilityApp = bHide " + hide
                + " package_name =" + packageName + " out");
    }

}
