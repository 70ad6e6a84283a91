package com.lenovo.leos.appstore.gallery.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lenovo.leos.appstore.gallery.util.ToolKit;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures: the MediaStore images of one bucket, newest first. Its cover is the
 * first photo.
 */
public class Album extends ImageObject {
    protected String mBucketId;
    protected String mData;
    protected String mTotalSize;
    protected int mCount;
    protected List<LocalImage> mLocalList;
    private Context context;
    private Uri baseUri;
    private String name;
    private boolean sizeChecked;

    public Album() {
    }

    /**
     * baseName is the bucket's folder name; localList, when not null, is taken as the album's
     * photos instead of asking MediaStore.
     */
    public Album(Context context, Uri baseUri, String baseName, String name, String firstPhotoPath,
            String bucketId, List<LocalImage> localList) {
        this.context = context;
        this.baseUri = baseUri;
        this.name = name != null ? name : baseName;
        this.mData = firstPhotoPath;
        this.mBucketId = bucketId;
        this.mLocalList = localList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return mCount;
    }

    public String getBucketId() {
        return mBucketId;
    }

    /** The cover photo's path. */
    public String getData() {
        return mData;
    }

    public String getThumnailData() {
        return mData;
    }

    public int getRotation() {
        return mLocalList != null && !mLocalList.isEmpty() ? mLocalList.get(0).getRotation() : 0;
    }

    public String getTotalSize() {
        return mTotalSize;
    }

    /** Reads the bucket's photos from MediaStore again. */
    public List<LocalImage> getLocalImageList() {
        List<LocalImage> list = new ArrayList<LocalImage>();
        Cursor cursor = context.getContentResolver().query(baseUri, LocalImage.PROJECTION,
                MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[] {mBucketId},
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(new LocalImage(context, cursor));
                }
            } finally {
                cursor.close();
            }
        }
        mLocalList = list;
        count();
        return mLocalList;
    }

    /** pagesize photos from page * pagesize on. */
    public List getLocalImage(int page, int pagesize) {
        List<LocalImage> all = getLocalImageList();
        int from = Math.min(page * pagesize, all.size());
        return new ArrayList<LocalImage>(all.subList(from, Math.min(from + pagesize, all.size())));
    }

    private void count() {
        long totalSize = 0;
        for (LocalImage image : mLocalList) {
            totalSize += image.getFileSize();
        }
        mCount = mLocalList.size();
        mTotalSize = ToolKit.convertToSize(String.valueOf(totalSize));
        if (mCount > 0) {
            mData = mLocalList.get(0).getFilePath();
        }
    }

    public void loadCountSize() {
        if (mLocalList == null) {
            getLocalImageList();
        } else {
            count();
        }
    }

    /** An intent that adds photos to this album from elsewhere; none for a plain folder. */
    public Intent getAddTutorIntent() {
        return null;
    }

    public boolean hasAddTutorPhoto() {
        return getAddTutorIntent() != null;
    }

    /** Called by a photo of this album once it was deleted. */
    public void localImageRemoved(LocalImage image) {
        if (mLocalList != null && mLocalList.remove(image)) {
            count();
        }
    }

    public boolean isSizeChecked() {
        return sizeChecked;
    }

    public void setSizeChecked(boolean sizeChecked) {
        this.sizeChecked = sizeChecked;
    }

    @Override
    public boolean isSameObject(ImageObject obj) {
        return obj instanceof Album && mBucketId != null && mBucketId.equals(((Album) obj).mBucketId);
    }

    /** Deletes every photo of the album; returns how many went. */
    @Override
    public int delete() {
        int deleted = 0;
        for (LocalImage image : new ArrayList<LocalImage>(getLocalImageList())) {
            deleted += image.delete();
        }
        return deleted;
    }
}
