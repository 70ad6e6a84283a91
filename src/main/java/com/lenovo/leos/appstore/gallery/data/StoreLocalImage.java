/*
 * Wraps one wallpaper file as a LocalImage, recording its size, a MIME type taken from its
 * extension and a last-modified time that the caller sets for sorting; deleting it removes the
 * file and notifies the owning album.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.content.Context;
import android.database.Cursor;

import com.lenovo.leos.appstore.gallery.util.ToolKit;

import java.io.File;

/**
 * A wallpaper image stored as a local file.
 * 
 */
public class StoreLocalImage extends LocalImage {
    /**
     * Set by StoreAlbum from File.lastModified and read when sorting; 0 until set.
     */
    private long lastModified;

    public StoreLocalImage(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public StoreLocalImage(Context context, String filePath, int bucketId) {
        super(context, filePath, bucketId);
        mContext = context;
        this.filePath = filePath;
        this.bucketId = bucketId;
        mimeType = ToolKit.getMimeType(filePath);
        File file = new File(filePath);
        // A missing file leaves fileSize as the super constructor set it.
        if (file.exists()) {
            fileSize = file.length();
        }
    }

    /**
     * Returns 0 only when an existing file fails to delete; a file already gone counts as success
     * and the album is not notified. The album is looked up by the bucket id as text, so -9999
     * gives "-9999".
     */
    @Override
    public int delete() {
        File file = new File(filePath);
        if (file.exists()) {
            if (!file.delete()) {
                return 0;
            }
            DataManager.getInstance()
                    .getAlbum(String.valueOf(bucketId))
                    .localImageRemoved(this);
        }
        return 1;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

}
