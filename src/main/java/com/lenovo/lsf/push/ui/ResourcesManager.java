package com.lenovo.lsf.push.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lenovo.lsf.push.ui.download.DownloadIntents;
import com.lenovo.lsf.push.ui.download.DownloadTask;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** What a system message needs from the network: its images (loaded off the UI thread, kept while shown) and its APK download. */
public class ResourcesManager {
    private static ResourcesManager instance;
    private static ExecutorService loader;
    private static final HashMap<String, Drawable> images = new HashMap<String, Drawable>();
    private final Context context;

    private ResourcesManager(Context context) {
        this.context = context;
    }

    public static synchronized ResourcesManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ResourcesManager(context.getApplicationContext());
        }
        return instance;
    }

    public static String getPushFilePath(String name) {
        return DownloadIntents.tmpDir + name;
    }

    /** Loads the image at url and hands it to callback (null when it cannot be had). */
    public static synchronized void loadImage(final String url, final DrawableCallback callback) {
        Drawable cached = images.get(url);
        if (cached != null) {
            callback.onDrawableLoaded(cached);
            return;
        }
        if (loader == null) {
            loader = Executors.newSingleThreadExecutor();
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        drawable = Drawable.createFromStream(in, url);
                    } finally {
                        in.close();
                    }
                    if (drawable != null) {
                        synchronized (ResourcesManager.class) {
                            images.put(url, drawable);
                        }
                    }
                } catch (Exception e) {
                    drawable = null;
                }
                callback.onDrawableLoaded(drawable);
            }
        });
    }

    /** The gallery's images: loaded like the icon. */
    public static void preDownload(String url, DrawableCallback callback) {
        loadImage(url, callback);
    }

    /** The message screen is gone: its images are dropped. */
    public static synchronized void release() {
        images.clear();
        if (loader != null) {
            loader.shutdown();
            loader = null;
        }
    }

    /** Starts the APK download of a message; a title ending in _wifi_only waits for Wi-Fi, one with _pre_download is fetched ahead. */
    public int addDownload(String url, String title, String target, String fbid) {
        String desc = (title.contains("_pre_download") ? "(pre_download)" : "")
                + (title.contains("_wifi_only") ? "(wifi_only)" : "");
        return DownloadController.getInstance(context).addDownload(fbid, url, title, desc);
    }

    public void removeDownload(String fbid) {
        DownloadController.getInstance(context).removeDownload(fbid);
    }

    /** As DownloadManager counts: 8 done, 2 running, 4 paused, 16 failed, 0 no download. */
    public int getDownloadStatus(String fbid) {
        DownloadTask task = DownloadController.getInstance(context).taskStore.getTask(fbid);
        if (task == null) {
            return 0;
        }
        if ("STATUS_SUCCESSFUL".equals(task.status)) {
            return 8;
        }
        if ("STATUS_RUNNING".equals(task.status)) {
            return 2;
        }
        return "STATUS_PAUSED".equals(task.status) ? 4 : 16;
    }
}
