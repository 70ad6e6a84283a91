/*
 * Fetches a user's icon over HTTP unless the cache already holds one with a matching hash, and
 * always reports the outcome to the callback from the finally block. On a cache hit the callback
 * gets the cached path and a null hash; on download failure or any exception both values are null.
 */
package com.lenovo.anyshare;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

final class IconLoadTask implements Runnable {

    final IconCache cache;
    final String userID;
    final String iconMD5;
    final String host;
    final int port;
    final IconCallback callback;

    IconLoadTask(IconCache cache, String userID, String iconMD5,
            String host, int port, IconCallback callback) {
        this.cache = cache;
        this.userID = userID;
        this.iconMD5 = iconMD5;
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    @Override
    public void run() {
        String path = null;
        String hash = null;
        File tempFile = null;
        try {
            // 1. check
            if (this.cache != null) {
                String oldHash = this.cache.getIconHash(this.userID);
                // Hashes are compared ignoring case, so values differing only in letter case count
                // as equal.
                if (!TextUtils.isEmpty(oldHash)
                        && oldHash.equalsIgnoreCase(this.iconMD5)) {
                    Logger.debug("UserManager", "User icon had exist.");
                    path = this.cache.getIconPath(this.userID);
                    return;
                }
            }

            // 2. Load
            tempFile = FileHelper.createTempFile(null);
            HttpDownloader lifea = new HttpDownloader(tempFile,
                    "http://" + this.host + ":" + this.port
                            + "/loadusericon", 0l);
            lifea.download(HttpUtils.createClient(15000, 15000), null, null);
            if (lifea.isSucceeded()) {
                // The downloaded file's contents, not a file location, become path, and the hash
                // is computed over that string.
                path = FileUtils.readAsString(tempFile);

                // 3. caculate hash code
                hash = HashUtils.hash(path).toUpperCase(Locale.US);
                Logger.debug("UserManager", "Load icon , the data:" + path);
            }
        } catch (Exception e) {
            Logger.error("UserManager", "load icon failed!", e);
        } finally {
            // Runs on every exit, including the early cache-hit return, where tempFile is still
            // null.
            if (tempFile != null) {
                tempFile.delete();
            }

            if (this.callback != null) {
                this.callback.onIconLoaded(path, hash);
            }
        }
    }

}
