package com.lenovo.anyshare;

import android.graphics.Bitmap;

/** Provides albums and media items, and loads their thumbnails. */
public abstract class ThumbnailLoader {

    public abstract String getName();

    /**
     * Loads a thumbnail for the given content item.
     *
     * @param item Content item to load bitmap for
     * @return Bitmap represented by the content item
     * @throws ImageLoadException
     */
    public abstract Bitmap loadBitmap(MediaItem item) throws ImageLoadException;

    /**
     * By default maxWidth and maxHeight are ignored and the full loadBitmap result is returned.
     * Subclasses override this to bound the size.
     */
    public Bitmap loadBitmapSized(MediaItem item, int maxWidth, int maxHeight)
        throws ImageLoadException
    {
        return loadBitmap(item);
    }

    public static String albumPath(String albumName) {
        // For example, albumPath("Trip") gives "albums/Trip".
        return String.format("albums/%s", albumName);
    }

    /**
     * For example, indexedKey("photos", 3) gives "photos/3".
     */
    public static String indexedKey(String folderName, int index) {
        return folderName + "/" + index;
    }

    public abstract ContentContainer getAlbum(ContentType type, String name);

    public abstract MediaItem getMediaItem(ContentType type, String path);

    public abstract ContentContainer createAlbum(ContentType type, String name) throws ContentException;

    public abstract void removeAlbum(ContentContainer album) throws ContentException;
}
