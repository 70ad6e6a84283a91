/*
 * Moves an installed app between internal storage and the SD card by reinstalling its own APK with
 * pm, then answers the PC. The request JSON gives package_name and move_to; the same JSON object,
 * with success set to "y" or "n" and an error string added, is sent back to replyTo. No reply is
 * sent if either field is missing or an exception escapes.
 */
package com.lenovo.magicplus.device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.magicplus.shell.ShellCommand;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.meplus.deviceservice.superdevicelink.service.utils.JsonUtils;

import org.json.JSONObject;

class InstallAppTask implements Runnable {
    final DeviceService service;
    final String message;
    final String replyTo;

    InstallAppTask(DeviceService service, String message, String replyTo) {
        this.service = service;
        this.message = message;
        this.replyTo = replyTo;
    }

    @Override
    public void run() {
        Logger.info("DeviceService", "moveAPk = message " + message);
        try {
            JSONObject json = JsonUtils.parseJsonObject(message);
            String packagename = JsonUtils.getString(json, "package_name");
            String moveTo = JsonUtils.getString(json, "move_to");
            if (packagename != null && moveTo != null) {
                PackageInfo pkg = null;
                String sourceDir = "";
                try {
                    // The APK path of the currently installed package is reused as the install
                    // source; an unknown package is answered at once with success "n" and an empty
                    // error.
                    pkg = service.context.getPackageManager().getPackageInfo(packagename, 0);
                    sourceDir = pkg.applicationInfo.sourceDir;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    JsonUtils.putString(json, "success", "n");
                    JsonUtils.putString(json, "error", "");
                    service.respondToPc(replyTo, json.toString());
                    return;
                }
                String shellWildCard = null;
                try {
                    // Backslash-escapes spaces, parentheses and hyphens so the path stays one
                    // shell word, e.g. /data/app/a-1 (x).apk becomes /data/app/a\-1\ \(x\).apk.
                    shellWildCard = sourceDir.replace(" ", "\\ ")
                            .replace("(", "\\(")
                            .replace(")", "\\)")
                            .replace("-", "\\-");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String option = "-f";
                // move_to "sd" selects -s; any other value selects -f.
                if (moveTo.equals("sd")) {
                    option = "-s";
                }
                String command = "pm install -r " + option + " " + shellWildCard;
                String res = ShellCommand.getInstance(service.context).execAndGetOutput(command);
                String success = "n";
                String errorInfo = "";
                if (res.contains("Success")) {
                    success = "y";
                } else if (res.contains("Failure")) {
                    success = "n";
                    errorInfo = res;
                    // Cuts the code out of the brackets: for "Failure [INSTALL_X]", start points
                    // at '[' and the substring from start+1 to the first ']' is INSTALL_X; if
                    // start is not before end, the whole output is kept as the error.
                    int start = res.indexOf("[INSTALL");
                    int end = res.indexOf("]");
                    if (start < end) {
                        errorInfo = res.substring(start + 1, end);
                    }
                } else {
                    errorInfo = "";
                    success = "n";
                    Logger.debug("DeviceService", "InstallApp res " + res);
                }
                JsonUtils.putString(json, "success", success);
                JsonUtils.putString(json, "error", errorInfo);
                service.respondToPc(replyTo, json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
