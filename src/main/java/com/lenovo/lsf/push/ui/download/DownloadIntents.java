package com.lenovo.lsf.push.ui.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.lenovo.lsf.push.ui.DisplayService;

/** Intents, files and the worker thread of the push downloads. */
public class DownloadIntents {
    /** Where downloads and their temporary files go. */
    public static String tmpDir = Environment.getExternalStorageDirectory() + "/LSF_PUSH/";
    private static Handler worker;

    public static Intent createRetryIntent(Context context, String fbid, String url, String title, Bundle extras) {
        Intent intent = DisplayService.createDownloadIntent(context, url, title, fbid);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** The APK's package, or null when the file is no APK. */
    public static PackageInfo getApkInfo(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    /** Free bytes where downloads go. */
    public static long getAvailableSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static int getResourceId(Context context, String pkg, String type, String name) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    /** Runs the download results one after another, off the downloader's thread. */
    public static synchronized void runTask(Context context, Runnable task) {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("PushDownloadResults");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        worker.post(task);
    }
}
