package com.lenovo.anyshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;

/** Content on this phone's storage: folders are albums, and photos and videos give thumbnails. */
class LocalSource extends ThumbnailLoader {
    private static final int THUMBNAIL_SIZE = 96;

    @Override
    public String getName() {
        return "local";
    }

    /** A small picture of a photo or video; null for other content. */
    @Override
    public Bitmap loadBitmap(MediaItem item) throws ImageLoadException {
        try {
            if (item.getContentType() == ContentType.VIDEO) {
                return ThumbnailUtils.createVideoThumbnail(item.getFilePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
            }
            if (item.getContentType() != ContentType.PHOTO) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getFilePath(), options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(item.getFilePath(), options);
        } catch (RuntimeException e) {
            throw new ImageLoadException(e);
        }
    }

    @Override
    public ContentContainer getAlbum(ContentType type, String name) {
        return new FileFolder(new File(name));
    }

    @Override
    public MediaItem getMediaItem(ContentType type, String path) {
        File file = new File(path);
        return new MediaItem(type, file.getName(), path, file.length());
    }

    @Override
    public ContentContainer createAlbum(ContentType type, String name) throws ContentException {
        if (!new File(name).isDirectory()) {
            throw new ContentException("no folder " + name);
        }
        return getAlbum(type, name);
    }

    /** Deletes the album's files. */
    @Override
    public void removeAlbum(ContentContainer album) throws ContentException {
        for (MediaItem item : album.getItems()) {
            if (!new File(item.getFilePath()).delete()) {
                throw new ContentException("cannot delete " + item.getFilePath());
            }
        }
    }
}
