/*
 * Hides or shows an installed app by disabling or enabling its package through a shell command,
 * then polls the package manager until the change shows. The outcome goes to
 * AppVisibilityUpdater.update with the requested direction. It passes true once the enabled flag
 * matches the request and false otherwise. An exception that escapes the loop ends the run with
 * neither update.
 */
package com.lenovo.magicplus.device;

import android.content.pm.PackageManager;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.helper.MagicAppUtil;

class AppVisibilityTask implements Runnable {
    final boolean bHide;
    final String packageName;
    final DeviceService service;

    AppVisibilityTask(DeviceService service, boolean bHide, String packageName) {
        this.service = service;
        this.bHide = bHide;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        boolean success = true;
        Logger.verbose("DeviceService", "visibilityApp = bHide " + this.bHide + " package_name =" + this.packageName + " in");
        try {
            // A null or unknown package makes success false, so the loop never runs and only the
            // failure update is made.
            success = isInstalled();
            int retry = 0;
            while (success) {
                // bHide true runs pm disable and false runs pm enable. The trailing & runs the
                // command in the background, so the result is confirmed by reading the enabled
                // flag afterwards.
                boolean ret = MagicAppUtil.execCmd2(this.service.context, "pm " + (!this.bHide ? "enable" : "disable") + " " + this.packageName + "&\n");
                // A false return from the shell helper ends the attempt as a failure without
                // polling.
                if (!ret) {
                    success = false;
                    break;
                }
                boolean enabled;
                try {
                    enabled = this.service.packageManager.getPackageInfo(this.packageName, 0).applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException e4) {
                    e4.printStackTrace();
                    success = false;
                    break;
                }
                // the enabled state has not changed yet: wait and retry
                if (enabled == this.bHide) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // Each pass reruns the command. retry grows after this check, so the seventh
                    // unchanged reading (retry 6) gives up after about 21 seconds of waiting.
                    if (retry > 5) {
                        success = false;
                        break;
                    }
                    retry++;
                    continue;
                }
                // Reached only when enabled differs from bHide, for example bHide true with
                // enabled now false, which is the requested state.
                AppVisibilityUpdater.update(this.bHide, true, this.packageName);
                break;
            }

            if (!success) {
                AppVisibilityUpdater.update(this.bHide, false, this.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.verbose("DeviceService", "visibilityApp = bHide " + this.bHide + " package_name =" + this.packageName + " out");
    }

    private boolean isInstalled() {
        if (this.packageName == null) {
            return false;
        }
        try {
            this.service.packageManager.getPackageInfo(this.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
