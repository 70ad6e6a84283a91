/*
 * Uninstalls a package through a shell command and reports to the requesting device whether the
 * package is gone. After each command it asks the package manager for the package, and it tries
 * again while the package still resolves. It then sends one JSON reply with the task id and a
 * success flag.
 */
package com.lenovo.magicplus.device;

import android.content.pm.PackageManager;

import com.lenovo.magicplus.helper.MagicAppUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ApkUninstallTask implements Runnable {
    final String deviceId;
    final String packageName;
    final DeviceService service;
    final String taskId;

    ApkUninstallTask(DeviceService service, String packageName, String taskId, String deviceId) {
        this.service = service;
        this.packageName = packageName;
        this.taskId = taskId;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        try {
            // A null or already absent package counts as success at once, so the loop is skipped
            // and success is reported without running any command.
            boolean success = !isInstalled();
            int retry = 0;
            // retry until the package can no longer be found
            while (!success) {
                MagicAppUtil.execCmd2(this.service.context, "pm uninstall " + this.packageName + "\n");
                try {
                    // Resolving the package is the success test: a NameNotFoundException here
                    // means the uninstall took effect.
                    this.service.packageManager.getPackageInfo(this.packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    success = true;
                    break;
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                // retry is checked before it grows, so the loop stops after the seventh command
                // (retry 6 > 5). That is about 21 seconds of sleeping, and success stays false.
                if (retry > 5) {
                    break;
                }
                retry++;
            }

            try {
                JSONObject ja = new JSONObject();
                ja.put("msg_type", 601).put("src_device_id", DeviceService.localDeviceId).put("task_id", this.taskId).put("success", success ? 1 : 0);
                String jmeta = ja.toString();
                this.service.sendToDevice(this.deviceId, jmeta);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both for a null name and for a name the package manager cannot resolve.
     */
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
