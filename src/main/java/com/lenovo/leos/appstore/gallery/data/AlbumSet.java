package com.lenovo.leos.appstore.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of the gallery: the store's wallpaper album, then one album per MediaStore image
 * bucket, each registered with DataManager by its bucket id.
 */
public class AlbumSet {
    private final Context context;
    private final List<Album> albums = new ArrayList<Album>();

    public AlbumSet(Context context) {
        this.context = context;
    }

    public synchronized void loadAlbums() {
        ThumbnailLoader.getInstance().loadData(context);
        List<Album> loaded = new ArrayList<Album>();
        StoreAlbum storeAlbum = new StoreAlbum(context);
        if (!storeAlbum.isEmpty()) {
            loaded.add(storeAlbum);
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA},
                null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (cursor != null) {
            try {
                List<String> buckets = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(0);
                    if (bucketId != null && !buckets.contains(bucketId)) {
                        buckets.add(bucketId);
                        Album album = new Album(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                cursor.getString(1), null, cursor.getString(2), bucketId, null);
                        DataManager.getInstance().addAlbum(bucketId, album);
                        loaded.add(album);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        albums.clear();
        albums.addAll(loaded);
    }

    public synchronized int getAlbumCount() {
        return albums.size();
    }

    public synchronized Album getAlbum(int index) {
        return albums.get(index);
    }

    public synchronized boolean remove(Album album) {
        return albums.remove(album);
    }
}
