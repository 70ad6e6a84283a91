package com.lenovo.lsf.push.ui.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** The app's own downloader: one thread per task, HTTP into the task's file. */
public class DownloaderFactory {
    public static Downloader create(Context context, DownloadListener2 listener) {
        return new HttpDownloader(listener);
    }

    static final class HttpDownloader implements Downloader {
        private final DownloadListener2 listener;
        private final Map<String, Thread> running = new HashMap<String, Thread>();

        HttpDownloader(DownloadListener2 listener) {
            this.listener = listener;
        }

        @Override
        public synchronized int start(final DownloadTask task) {
            if (DownloadIntents.getAvailableSize() <= 0) {
                return -2;
            }
            final String url = task.url;
            final String fbid = task.fbid;
            final File target = new File(task.filePath);
            Thread thread = new Thread("PushDownload-" + fbid) {
                @Override
                public void run() {
                    File tmp = new File(target.getPath() + ".part");
                    try {
                        target.getParentFile().mkdirs();
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(20000);
                        conn.setReadTimeout(30000);
                        if (conn.getResponseCode() != 200) {
                            throw new java.io.IOException("HTTP " + conn.getResponseCode());
                        }
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(tmp);
                        try {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0;) {
                                if (isInterrupted()) {
                                    return; // removed: stop without writing the file or reporting
                                }
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        if (!tmp.renameTo(target)) {
                            throw new java.io.IOException("rename failed");
                        }
                        finished(fbid);
                        listener.onSuccess("A", fbid);
                    } catch (Exception e) {
                        tmp.delete();
                        finished(fbid);
                        listener.onFailedOnce("A", fbid, String.valueOf(e.getMessage()).toUpperCase());
                    }
                }
            };
            running.put(fbid, thread);
            thread.start();
            return 0;
        }

        private synchronized void finished(String fbid) {
            running.remove(fbid);
        }

        @Override
        public synchronized void remove(String fbid) {
            Thread thread = running.remove(fbid);
            if (thread != null) {
                thread.interrupt();
            }
        }
    }
}
