/*
 * Resolves a storage root, preferring the current storage from StorageManager2 over the
 * environment default, and builds the app folder beneath it; instances keep the given
 * ThumbnailLoader for subclasses.
 */
package com.lenovo.anyshare;

import android.content.Context;

public abstract class BaseStorageHelper extends BaseContextHelper {
    protected ThumbnailLoader settings;

    // Falls back to the default storage path when no current storage is known
    public static String getStoragePath(Context context) {
        StorageInfo storageInfo = StorageManager2.getCurrentStorage(context);
        return storageInfo != null ? storageInfo.path : EnvironmentUtils.getDefaultStoragePath(context);
    }

    /**
     * The result always ends with a slash, so file names can be appended directly.
     */
    public static String getAppFolder(Context context) {
        return getStoragePath(context) + "/QieZi/";
    }

    public BaseStorageHelper(Context context, ThumbnailLoader settings) {
        super(context);
        this.settings = settings;
    }
}
