/*
 * Installs an APK that is already on the device through a shell package-manager command and
 * reports the result to the requesting device. The run builds a pm install command from the
 * storage choice. It then sorts the shell output into three cases: success, a bracketed failure
 * code, or anything else. Finally it sends one JSON reply with the task id, a success flag and the
 * error text.
 */
package com.lenovo.magicplus.device;

import java.io.File;

import com.lenovo.magicplus.shell.ShellExecutor;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.helper.MagicAppUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ApkInstallTask implements Runnable {
    final File apkFile;
    final String apkName;
    final String apkPath;
    final String deviceId;
    final DeviceService service;
    final String storageType;
    final String taskId;

    ApkInstallTask(DeviceService service, String storageType, String apkPath, File apkFile, String apkName, String taskId, String deviceId) {
        this.service = service;
        this.storageType = storageType;
        this.apkPath = apkPath;
        this.apkFile = apkFile;
        this.apkName = apkName;
        this.taskId = taskId;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        try {
            String cmdString = "pm install -r ";
            // "sd_card" adds -s only while secondary storage is mounted, and "phone" adds -f. Any
            // other value, or sd_card without mounted storage, leaves the choice to the package
            // manager. Matching ignores case. A null storageType throws, and the outer catch then
            // sends no reply.
            if (this.storageType.equalsIgnoreCase("sd_card") && MagicAppUtil.hasMountedSecondaryStorage(this.service.context)) {
                cmdString = cmdString + "-s ";
            } else if (this.storageType.equalsIgnoreCase("phone")) {
                cmdString = cmdString + "-f ";
            }
            cmdString = cmdString + this.apkPath;
            String vRet = ShellExecutor.getInstance(this.service.context).execute(cmdString);
            boolean success = false;
            if (vRet.contains("Success")) {
                success = true;
                // The APK file is removed only after a reported success, and the error text is
                // cleared so the reply carries an empty error.
                this.apkFile.delete();
                vRet = "";
            } else {
                if (vRet.contains("Failure")) {
                    // keep only the INSTALL_FAILED_... code between the brackets
                    int ib = vRet.indexOf("[INSTALL");
                    int ie = vRet.indexOf("]");
                    // Example: "Failure [INSTALL_FAILED_INVALID_APK]" puts ib on the opening
                    // bracket and ie on the closing one, leaving INSTALL_FAILED_INVALID_APK. When
                    // the closing bracket is missing or comes first, the whole output is kept.
                    if (ib < ie) {
                        vRet = vRet.substring(ib + 1, ie);
                    }
                } else {
                    Logger.debug("DeviceService", "InstallApp res " + vRet);
                    // Output that is neither success nor failure falls back to opening the APK
                    // locally, and the reply reports failure with an empty error.
                    MagicAppUtil.openLocalFile(this.service.context, this.apkName);
                    vRet = "";
                }

            }

            try {
                JSONObject ja = new JSONObject();
                ja.put("msg_type", 600).put("src_device_id", DeviceService.localDeviceId).put("task_id", this.taskId).put("error", vRet).put("success", success ? 1 : 0);
                String jmeta = ja.toString();
                this.service.sendToDevice(this.deviceId, jmeta);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
