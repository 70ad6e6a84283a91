/*
 * Process-wide singleton, created eagerly, that holds two LRU bitmap caches and an album map.
 * String keys index the thumbnail cache that ImageLoader fills; Path keys index the smaller cache
 * that BigImageLoader fills. The overloads of existInCache, getBitmap, putInCache and removeBitmap
 * choose the cache by key type. Albums are stored by bucket id, and a repeated id replaces the
 * earlier album.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.graphics.Bitmap;

import com.lenovo.leos.appstore.gallery.common.LruCache;

import java.util.HashMap;

public final class DataManager {
    private static DataManager instance = new DataManager();

    private static final int IMAGE_CACHE_COUNT = 50;

    /**
     * Capacity of the Path-keyed cache, kept much smaller than the thumbnail cache's 50.
     */
    private static final int BIGIMAGE_CACHE_COUNT = 5;

    // 图片缓存
    private LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(
            IMAGE_CACHE_COUNT);

    private LruCache<Path, Bitmap> mImgCache = new LruCache<Path, Bitmap>(
            BIGIMAGE_CACHE_COUNT);

    private HashMap<String, Album> mAlbum = new HashMap<String, Album>();

    private DataManager() {
    }

    public void addAlbum(String bucketId, Album album) {
        mAlbum.put(bucketId, album);
    }

    /**
     * Empties both bitmap caches but keeps the album map.
     */
    public void clearBitmap() {
        mImageCache.clear();
        mImgCache.clear();
    }

    public boolean existInCache(Path path) {
        return mImgCache.containsKey(path);
    }

    public boolean existInCache(String key) {
        return mImageCache.containsKey(key);
    }

    public Album getAlbum(String bucketId) {
        return mAlbum.get(bucketId);
    }

    public Bitmap getBitmap(Path path) {
        return mImgCache.get(path);
    }

    public Bitmap getBitmap(String key) {
        return mImageCache.get(key);
    }

    public static DataManager getInstance() {
        return instance;
    }

    public Bitmap putInCache(Path path, Bitmap bitmap) {
        return mImgCache.put(path, bitmap);
    }

    public Bitmap putInCache(String key, Bitmap bitmap) {
        return mImageCache.put(key, bitmap);
    }

    public Object removeBitmap(Path path) {
        return mImgCache.remove(path);
    }

    public Object removeBitmap(String key) {
        return mImageCache.remove(key);
    }
}
