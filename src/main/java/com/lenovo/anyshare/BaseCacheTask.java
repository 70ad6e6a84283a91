/*
 * Abstract base that only passes a context and ThumbnailLoader up to BaseStorageHelper.
 */
package com.lenovo.anyshare;

import android.content.Context;

public abstract class BaseCacheTask extends BaseStorageHelper {
    public BaseCacheTask(Context context, ThumbnailLoader settings) {
        super(context, settings);
    }
}
