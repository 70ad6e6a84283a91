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
    final ArrayList paths;
    final File scriptFile;
    final File targetDir;

    AppDataImportTask(AppRequestHandler appRequestHandler, ArrayList arrayList, File file, String str, File file2, File file3, String str2) {
        this.handler = appRequestHandler;
        this.paths = arrayList;
        this.scriptFile = file;
        this.packageName = str;
        this.targetDir = file2;
        this.archiveFile = file3;
        this.appName = str2;
    }

    private static String shellQuote(String str) {
        return "'" + str.replace("'", "'\\''") + "'";
    }

    @Override
    public void run() {
        if (this.paths.size() == 1) {
            String str = "REQ_APP";
            String str2 = "path = ";
            File file = new File((String) this.paths.get(0));
            for (File absolutePath : file.listFiles()) {
                String absolutePath2 = absolutePath.getAbsolutePath();
                Log.d(str, str2 + absolutePath2);
                if (absolutePath2.endsWith("data")) {
                    new File(absolutePath2);
                    // restore the app's private data with the shell script
                    StringBuffer stringBuffer = new StringBuffer("");
                    stringBuffer.append("sh " + shellQuote(this.scriptFile.getPath()) + " ");
                    stringBuffer.append(shellQuote(absolutePath2) + " ");
                    stringBuffer.append(shellQuote("/data/data/" + this.packageName));
                    Log.d("REQ_APP", stringBuffer.toString());
                    Log.d("REQ_APP", "result " + this.handler.execCmd(stringBuffer.toString()));
                } else if (absolutePath2.endsWith("sdcard")) {
                    for (File file3 : new File(absolutePath2).listFiles()) {
                        Log.d("REQ_APP", "sdcard file " + file3.getAbsolutePath());
                        AppRequestHandler appRequestHandler = this.handler;
                        appRequestHandler.copyDirectory(this.targetDir.toString(), file3, file3.getName(), null);
                    }
                }
            }
            FileUtils2.deleteRecursively(file, true);
            if (this.archiveFile.exists()) {
                this.archiveFile.delete();
            }
            Intent intent = new Intent("com.lenovo.meplus.sdk.message");
            JSONObject jSONObject2 = new JSONObject();
            try {
                jSONObject2.put("msg_type", "appdata_import_complete");
                jSONObject2.put("action", "IMPORT");
                jSONObject2.put("src_device_id", DeviceUtils.getDeviceId2(this.handler.context));
                jSONObject2.put("package_name", this.packageName);
                jSONObject2.put("app_name", this.appName);
                jSONObject2.put("success", 1);
                intent.putExtra("msg", jSONObject2.toString());
                this.handler.context.sendBroadcast(intent);
                Log.d("REQ_APP", "send intent " + jSONObject2.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
