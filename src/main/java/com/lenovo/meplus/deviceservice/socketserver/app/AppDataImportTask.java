/*
 * Restores one app's backed-up data on a background thread from a folder that has already been
 * extracted. run looks inside the single folder in paths. A child whose path ends in data is
 * passed, together with the app's /data/data directory, to a shell script through the handler's
 * execCmd. The entries of a child whose path ends in sdcard are copied into targetDir through the
 * handler's copyDirectory. Afterwards the extracted folder and the archive are removed, and an
 * appdata_import_complete broadcast is sent carrying the package and app name.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.meplus.deviceservice.socketserver.utils.FileUtils2;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;

class AppDataImportTask implements Runnable {
    final AppRequestHandler handler;
    final File archiveFile;
    final String appName;
    final String packageName;
    /**
     * This is a raw list of path strings, and run casts its first element to String. run does
     * nothing at all unless the list holds exactly one entry.
     */
    final ArrayList paths;
    final File scriptFile;
    final File targetDir;

    AppDataImportTask(AppRequestHandler handler, ArrayList paths, File scriptFile, String packageName, File targetDir, File archiveFile, String appName) {
        this.handler = handler;
        this.paths = paths;
        this.scriptFile = scriptFile;
        this.packageName = packageName;
        this.targetDir = targetDir;
        this.archiveFile = archiveFile;
        this.appName = appName;
    }

    /**
     * Wraps a value in single quotes for the shell and turns each embedded quote into '\'', which
     * closes the quoting, adds an escaped quote and reopens it; for example it's becomes
     * 'it'\''s'.
     */
    private static String shellQuote(String str) {
        return "'" + str.replace("'", "'\\''") + "'";
    }

    @Override
    public void run() {
        if (this.paths.size() == 1) {
            String tag = "REQ_APP";
            String pathLabel = "path = ";
            File dir = new File((String) this.paths.get(0));
            // Matching is on the end of the absolute path, so a child named appdata would also
            // take the script branch.
            for (File child : dir.listFiles()) {
                String childPath = child.getAbsolutePath();
                Log.d(tag, pathLabel + childPath);
                if (childPath.endsWith("data")) {
                    new File(childPath);
                    // restore the app's private data with the shell script
                    StringBuffer stringBuffer = new StringBuffer("");
                    // The command has the form sh 'script' 'source' '/data/data/package', with
                    // each part quoted so that spaces in a path stay within a single argument.
                    stringBuffer.append("sh " + shellQuote(this.scriptFile.getPath()) + " ");
                    stringBuffer.append(shellQuote(childPath) + " ");
                    stringBuffer.append(shellQuote("/data/data/" + this.packageName));
                    Log.d("REQ_APP", stringBuffer.toString());
                    // The command result is only logged and does not change the completion
                    // broadcast below.
                    Log.d("REQ_APP", "result " + this.handler.execCmd(stringBuffer.toString()));
                } else if (childPath.endsWith("sdcard")) {
                    for (File sdcardFile : new File(childPath).listFiles()) {
                        Log.d("REQ_APP", "sdcard file " + sdcardFile.getAbsolutePath());
                        this.handler.copyDirectory(this.targetDir.toString(), sdcardFile, sdcardFile.getName(), null);
                    }
                }
            }
            // Cleanup runs after both branches, so the extracted folder and the archive are
            // removed whatever the script or the copies did.
            FileUtils2.deleteRecursively(dir, true);
            if (this.archiveFile.exists()) {
                this.archiveFile.delete();
            }
            Intent intent = new Intent("com.lenovo.meplus.sdk.message");
            JSONObject message = new JSONObject();
            try {
                message.put("msg_type", "appdata_import_complete");
                message.put("action", "IMPORT");
                message.put("src_device_id", DeviceUtils.getDeviceId(this.handler.context));
                message.put("package_name", this.packageName);
                message.put("app_name", this.appName);
                // success is set to 1 here unconditionally.
                message.put("success", 1);
                intent.putExtra("msg", message.toString());
                this.handler.context.sendBroadcast(intent);
                Log.d("REQ_APP", "send intent " + message.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
