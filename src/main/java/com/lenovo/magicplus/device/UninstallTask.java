/*
 * Uninstalls a package with pm and retries until the package manager no longer finds it, then
 * sends the PC a msg_type 601 JSON with task_id, src_device_id and success as 1 or 0. A reply is
 * sent even when the name is rejected or the retries run out.
 */
package com.lenovo.magicplus.device;

import android.content.pm.PackageManager;

import java.util.regex.Pattern;

import com.lenovo.magicplus.util.AppUtil2;

import org.json.JSONException;
import org.json.JSONObject;

class UninstallTask implements Runnable {
    final DeviceService service;
    final String packageName;
    final String taskId, replyTo;

    /**
     * Accepts dotted identifiers such as com.example.app: each segment starts with a letter
     * followed by letters, digits or underscores.
     */
    private static final Pattern PACKAGE_NAME =
            Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");

    private static boolean isPackageName(String name) {
        return name != null && PACKAGE_NAME.matcher(name).matches();
    }

    UninstallTask(DeviceService service, String packageName, String taskId, String replyTo) {
        this.service = service;
        this.packageName = packageName;
        this.taskId = taskId;
        this.replyTo = replyTo;
    }

    @Override
    public void run() {
        int count = 0;
        boolean success = false;
        try {
            while (true) {
                if (!isPackageName(packageName)) {
                    break;
                }
                AppUtil2.execCmd(service.context,
                        "pm uninstall " + packageName + "\n");
                try {
                    // NameNotFoundException here means the uninstall took effect, so it is the
                    // success path.
                    service.packageManager.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    success = true;
                    break;
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // count runs 0 to 6, so there are at most seven uninstall attempts, each followed
                // by a 3-second wait, about 21 seconds in all.
                if (count > 5) {
                    break;
                }
                count++;
            }
            try {
                JSONObject j = new JSONObject()
                .put("msg_type", 601)
                .put("src_device_id", DeviceService.serverId)
                .put("task_id", taskId).put("success", success?1:0);
                service.respondToPc(replyTo, j.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
