/*
 * Installs an APK at a given path through pm install -r, with the install location chosen from
 * packageType, and reports to the PC with a msg_type 600 JSON carrying task_id, src_device_id,
 * error and success as 1 or 0. The temporary file is deleted only after a successful install.
 */
package com.lenovo.magicplus.device;

import java.io.File;

import com.lenovo.magicplus.shell.ShellCommand;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class InstallTask implements Runnable {
     final DeviceService service;
     final String packageType, apkPath;
     final File apkFile;
     final String source, taskId, replyTo;

    InstallTask(DeviceService service, String packageType, String apkpath, File tmpfile, String source, String taskid, String replyTo) {
        this.service = service;
        this.packageType = packageType;
        this.apkPath = apkpath;
        this.apkFile = tmpfile;
        this.source = source;
        this.taskId = taskid;
        this.replyTo = replyTo;
    }

    @Override
    public void run() {
        try {
            String command = "pm install -r ";
            // "sd_card" adds -s only when more than one volume is mounted, otherwise no flag;
            // "phone" adds -f; any other type adds no location flag.
            if (packageType.equalsIgnoreCase("sd_card")) {
                if (!AppUtil2.hasMultipleMountedVolumes(service.context)) {
                    command += "";
                } else {
                    command += "-s ";
                }
            } else if (packageType.equalsIgnoreCase("phone")) {
                command += "-f ";
            }
            command += apkPath;
            String errorInfo = "";
            boolean success = false;
            String res = ShellCommand.getInstance(service.context).execAndGetOutput(command);
            if (res.contains("Success")) {
                success = true;
                errorInfo = "";
                apkFile.delete();
            } else if (res.contains("Failure")) {
                success = false;
                errorInfo = res;
                // Cuts the code out of the brackets, e.g. "Failure [INSTALL_X]" gives INSTALL_X;
                // if start is not before end the full output stays as the error.
                int start = res.indexOf("[INSTALL");
                int end = res.indexOf("]");
                if (start < end) {
                    errorInfo = res.substring(start + 1, end);
                }
            } else {
                // Output with neither Success nor Failure sends an empty error and hands source to
                // AppUtil2.openLocalFile.
                Logger.debug("DeviceService", "InstallApp res " + res);
                success = false;
                errorInfo = "";
                AppUtil2.openLocalFile(service.context, source);
            }
            try {
                JSONObject j = new JSONObject()
                .put("msg_type", 600)
                .put("src_device_id", DeviceService.serverId)
                .put("task_id", taskId).put("error", errorInfo)
                    .put("success", success?1:0);
                service.respondToPc(replyTo, j.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
