package com.lenovo.anyshare;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Install state of received apps. */
public class AppInstallUtils {
    private static final Set<String> installing = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the phone has no copy of the package or an older version than versionCode. */
    public static boolean needsUpdate(Context context, String packageName, int versionCode) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode < versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean isInstalling(String path) {
        return installing.contains(path);
    }

    /**
     * Whether APKs can be installed without the system installer's screen. That takes the system's
     * install permission, which this app is not given; received APKs open in the system installer.
     */
    public static boolean isInstallerAvailable() {
        return false;
    }

    /** Installs the APK with the package manager's command; 0 when it succeeded. */
    public static int install(Context context, String path) {
        installing.add(path);
        try {
            Process process = new ProcessBuilder("pm", "install", "-r", path).redirectErrorStream(true).start();
            try {
                process.getOutputStream().close();
                InputStream in = process.getInputStream();
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                }
                in.close();
                return process.waitFor();
            } finally {
                process.destroy();
            }
        } catch (Exception e) {
            return -1;
        } finally {
            installing.remove(path);
        }
    }
}
