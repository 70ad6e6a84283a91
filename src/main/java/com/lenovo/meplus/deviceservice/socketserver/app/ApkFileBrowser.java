package com.lenovo.meplus.deviceservice.socketserver.app;

import android.os.RecoverySystem;
import android.util.Log;

import java.io.File;
import java.util.TimerTask;

/**
 * Starts the OTA install of a checked package once the reply has gone out; the device reboots
 * into recovery.
 */
class ApkFileBrowser extends TimerTask {
    final DeviceRequestHandler owner;
    final String packagePath;

    ApkFileBrowser(DeviceRequestHandler owner, String packagePath) {
        this.owner = owner;
        this.packagePath = packagePath;
    }

    @Override
    public void run() {
        try {
            RecoverySystem.installPackage(owner.context, new File(packagePath));
        } catch (Exception e) {
            Log.e("REQ_DEVICE", "ota install failed", e);
        }
    }
}
