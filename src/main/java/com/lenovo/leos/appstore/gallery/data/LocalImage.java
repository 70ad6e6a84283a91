/*
 * Represents one image row from the device media store. The cursor constructor reads columns in
 * PROJECTION order into fields, builds an ALBUM-type Path for the file and looks up a cached
 * thumbnail by the row id. A second constructor builds an image from just a file path and a bucket
 * id. delete removes the row through the content resolver using mBaseUri and mWhereClause, then
 * tells the owning album through DataManager. Two images count as the same when their file paths
 * match.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class LocalImage extends ImageObject {

    /**
     * Default for latitude and longitude when they are not loaded from a cursor.
     */
    public static final double INVALID_LATLNG = 0f;

    /**
     * Each INDEX_ constant is a position in PROJECTION, so reordering that array requires changing
     * these constants to match.
     */
    private static final int INDEX_CAPTION = 1;

    private static final int INDEX_DATA = 8;

    private static final int INDEX_DATE_TAKEN = 5;

    private static final int INDEX_ID = 0;

    private static final int INDEX_LATITUDE = 3;

    private static final int INDEX_LONGITUDE = 4;

    private static final int INDEX_MIME_TYPE = 2;

    private static final int INDEX_ORIENTATION = 9;
    
    private static final int INDEX_BUCKET_ID = 10;
    
    private static final int INDEX_SIZE_ID = 11;
    
    /**
     * Positions 6 and 7 (date added, date modified) have no index constant and loadFromCursor does
     * not read them; those two fields are set only through their setters.
     */
    static final String[] PROJECTION = new String[] { // 图片查询字段
    	MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED,MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.SIZE };
    
    protected String filePath;

    protected long fileSize;
    
    protected Path path;
    
    protected String thumbnailPath;
    
    private int id;

    private String caption;

    protected String mimeType;

    protected Context mContext;

    private double latitude = INVALID_LATLNG;

    private double longitude = INVALID_LATLNG;

    private long dateTakenInMs;

    private long dateAddedInSec;
    
    private long dateModifiedInSec;
    
    private int rotation;
    
    protected int bucketId;
    
    /**
     * delete runs against this uri with mWhereClause and the id as the only argument, so a
     * replacement clause must contain exactly one placeholder.
     */
    private Uri mBaseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    
    private String mWhereClause = MediaStore.Images.Media._ID + " = ?";

    /**
     * The cursor must already be on a row and carry the PROJECTION columns in that order.
     */
    public LocalImage(Context context, Cursor cursor) {
        mContext = context;
        loadFromCursor(cursor);
        path = new Path(Path.PathType.ALBUM);
        path.setFilePath(filePath);
		final ThumbnailLoader.Thumbnail thumbnail = ThumbnailLoader.getInstance().getThumbnail(String.valueOf(id));
		// With no cached thumbnail, thumbnailPath stays null and getThumbnailFilePath falls back
		// to the full file.
		if(thumbnail != null){
			thumbnailPath = thumbnail.getThumbnailData();
		}
    }
    
	/**
	 * Only path receives the file here; the filePath field, the id and the other cursor-loaded
	 * fields keep their defaults, so id stays 0 and isSameObject never matches this instance.
	 */
	public LocalImage(Context context, String filePath, int bucketId) {
		path = new Path(Path.PathType.ALBUM);
		path.setFilePath(filePath);
		this.bucketId = bucketId;
		mContext = context;
	}

    private void loadFromCursor(Cursor cursor) {
        id = cursor.getInt(INDEX_ID);
        caption = cursor.getString(INDEX_CAPTION);
        mimeType = cursor.getString(INDEX_MIME_TYPE);
        latitude = cursor.getDouble(INDEX_LATITUDE);
        longitude = cursor.getDouble(INDEX_LONGITUDE);
        dateTakenInMs = cursor.getLong(INDEX_DATE_TAKEN);
        filePath = cursor.getString(INDEX_DATA);
        // Rotation comes from the media store orientation column, which is in degrees.
        rotation = cursor.getInt(INDEX_ORIENTATION);
        bucketId = cursor.getInt(INDEX_BUCKET_ID);
        // The media store size column, in bytes.
        fileSize = cursor.getLong(INDEX_SIZE_ID);
    }
    
    @Override
    public int delete() {
        int count = mContext.getContentResolver().delete(mBaseUri, mWhereClause, new String[] {
                String.valueOf(id)
        });
        // The album is notified only when at least one row was deleted, and it is looked up by the
        // bucket id converted to a string.
        if (count > 0) {
            DataManager.getInstance().getAlbum(String.valueOf(bucketId)).localImageRemoved(this);
        }
        return count;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getCaption() {
        return caption;
    }

    public Context getContext() {
        return mContext;
    }

    public long getDateAddedInSec() {
        return dateAddedInSec;
    }

    public long getDateModifiedInSec() {
        return dateModifiedInSec;
    }
    
    public long getDateTakenInMs() {
        return dateTakenInMs;
    }

    public String getFilePath() {
        return filePath;
    }
    
    public long getFileSize() {
        return fileSize;
    }
    
    public int getId() {
      return id;
    }
    
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
    
    public String getMimeType() {
        return mimeType;
    }

    public Path getPath() {
        return path;
    }

    public int getRotation() {
        return rotation;
    }
    
    public String getThumbnailFilePath(){
    	// A null thumbnail path and an empty one both fall back to filePath.
    	if(TextUtils.isEmpty(thumbnailPath)){
    		return filePath;
    	}else{
    		return thumbnailPath;
    	}
    }
    
    public Uri getmBaseUri() {
        return mBaseUri;
    }
    
    public String getmWhereClause() {
        return mWhereClause;
    }
    
    @Override
    public boolean isSameObject(ImageObject object) {
        if (object != null) {
            if (object instanceof LocalImage) {
                // A null filePath never matches, not even another null path, and an object of any
                // other type is never the same.
                return filePath != null && filePath.equals(((LocalImage) object).filePath);
            }
        }
        return false;
    }
    
    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDateAddedInSec(long dateAddedInSec) {
        this.dateAddedInSec = dateAddedInSec;
    }

    public void setDateModifiedInSec(long dateModifiedInSec) {
        this.dateModifiedInSec = dateModifiedInSec;
    }
    
    public void setDateTakenInMs(long dateTakenInMs) {
        this.dateTakenInMs = dateTakenInMs;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    public void setFileSize(long fileSize) {
    	this.fileSize = fileSize;
    }
    
    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setmBaseUri(Uri mBaseUri) {
        this.mBaseUri = mBaseUri;
    }

    public void setmWhereClause(String mWhereClause) {
        this.mWhereClause = mWhereClause;
    }
}
