/*
 * Caches MediaStore image thumbnails in a map keyed by image id, filled from the external
 * thumbnails table. getInstance returns one lazily created shared loader. loadData queries only
 * while the map is empty, so callers must call clear() before loadData to pick up new thumbnails.
 * exist and getThumbnail then answer from the cache without a query.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ThumbnailLoader {

    private static final String[] PROJECTION_THUMBNAIL = new String[] {
            "_id",
            "image_id",
            "_data" };

    /**
     * Column positions in PROJECTION_THUMBNAIL; they must follow its order.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_IMAGE_ID = 1;
    private static final int INDEX_IMAGE_DATA = 2;

    private static ThumbnailLoader mLoader = null;

    /**
     * Public and shared by every user of the singleton; a later row with the same image id
     * replaces the earlier one.
     */
    public Map<String /* imageId */, Thumbnail> thumbnailMap = null;

    private ThumbnailLoader() {
        thumbnailMap = new HashMap<String, Thumbnail>();
    }

    /**
     * Created on the first call without locking; later calls return the same instance and its map.
     */
    public static ThumbnailLoader getInstance() {
        if (mLoader == null) {
            mLoader = new ThumbnailLoader();
        }

        return mLoader;
    }

    private void loadThumbnails(Context context) {

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                PROJECTION_THUMBNAIL, null, null, null);

        try {
            // A null cursor or a cursor with no rows leaves the map as it is; the finally block
            // still closes a non-null cursor.
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            cursor.moveToFirst();
            do {
                String id = cursor.getString(INDEX_ID);
                String image_id = cursor.getString(INDEX_IMAGE_ID);
                String img_data = cursor.getString(INDEX_IMAGE_DATA);
                // Rows whose thumbnail file no longer exists on disk are skipped.
                File temp = new File(img_data);
                if (temp.exists())
                    thumbnailMap.put(image_id, new Thumbnail(id, image_id,
                            img_data));
            } while (cursor.moveToNext());

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public void clear() {
        thumbnailMap.clear();
    }

    public boolean exist(String imageId) {
        return thumbnailMap.containsKey(imageId);
    }

    public Thumbnail getThumbnail(String imageId) {
        return thumbnailMap.get(imageId);
    }

    /**
     * Recreates the map if it was set to null, then loads only when the map holds nothing, so this
     * never refreshes a filled cache.
     */
    public void loadData(Context context) {
        if (thumbnailMap == null) {
            thumbnailMap = new HashMap<String, ThumbnailLoader.Thumbnail>();
        }
        if (thumbnailMap.size() <= 0) {
            loadThumbnails(context);
        }
    }

    /**
     * Holds one thumbnail row: its own id, the id of the image it belongs to, and the thumbnail
     * file path.
     */
    public static class Thumbnail {
        private String id;
        private String imageId;
        private String thumbnailData;

        public Thumbnail() {
        }

        public Thumbnail(String id, String imageId, String thubmnialData) {
            this.id = id;
            this.imageId = imageId;
            this.thumbnailData = thubmnialData;
        }

        public String getId() {
            return id;
        }

        public String getImageId() {
            return imageId;
        }

        public String getThumbnailData() {
            return thumbnailData;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImageId(String imageId) {
            this.imageId = imageId;
        }

        public void setThumbnailData(String thumbnailData) {
            this.thumbnailData = thumbnailData;
        }

    }
}
