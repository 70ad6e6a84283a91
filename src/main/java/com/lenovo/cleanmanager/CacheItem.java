/*
 * Wraps one package's cache record as a checkable entry, exposing its cache size and package name
 * alongside a selection flag.
 */
package com.lenovo.cleanmanager;

import app.cache.scan.PackageCacheManager;

import android.widget.Checkable;

public class CacheItem implements Checkable {

    private PackageCacheManager.PackageCacheInfo mPackageCacheInfo;
    /**
     * Starts true, so each new item counts as selected until cleared.
     */
    private boolean mIsChecked = true;

    public CacheItem(PackageCacheManager.PackageCacheInfo packageCacheInfo) {
        mPackageCacheInfo = packageCacheInfo;
    }

    public long getCacheSize() {
        return mPackageCacheInfo.cacheSize;
    }

    public PackageCacheManager.PackageCacheInfo getPackageCacheInfo() {
        return mPackageCacheInfo;
    }

    public String getPackageName() {
        return mPackageCacheInfo.packageName;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public void toggle() {
        // Routes through setChecked, so an override of setChecked also sees toggles.
        setChecked(mIsChecked ? false : true);
    }

}
