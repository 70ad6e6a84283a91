/*
 * Builds one gallery album from wallpaper files found on device storage. The constructor collects
 * storage roots whose wallpaper directory holds entries, always adds the internal storage root,
 * and registers the album with DataManager under a fixed bucket id. getLocalImageList rescans
 * those roots on each call, keeps one file per wallpaper id, sorts the images newest first and
 * refreshes the count, the total size and the cover path in mData. Deleting the album deletes each
 * listed image in turn, and each image reports back to the album registered under that same bucket
 * id.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.leos.appstore.gallery.R;
import com.lenovo.leos.appstore.gallery.util.ToolKit;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.StorageUtil;
import com.lenovo.leos.appstore.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Album of the wallpapers kept in the store's wallpaper folders.
 * 
 */
public class StoreAlbum extends Album {
    /**
     * Appended to external roots only; internal storage roots are scanned as they stand.
     */
    private static final String WALLPAPER_FOLDER = "LeStore" + File.separator
            + "wallpapers" + File.separator;
    private Context mContext;
    /**
     * Holds storage root paths, not the wallpaper directories; the directory to scan is rebuilt
     * from each root with the same internal/external rule.
     */
    private HashSet<String> wallpaperFolders;

    public StoreAlbum(Context context) {
        mContext = context;
        // StoreLocalImage instances are built with the same id, so their delete() finds this album
        // in DataManager under this key.
        mBucketId = "-9999";
        // On a new instance the set is still null here, so the first branch creates it and scans
        // the roots.
        if (wallpaperFolders == null) {
            wallpaperFolders = new HashSet<>();
            getRootList();
        } else if (wallpaperFolders.size() == 0) {
            getRootList();
        }
        super.setName(
                StringUtils.getFormatedNamePlateStr(mContext, R.string.str_appstore_wallpaper_folder));
        // Registers this instance so deletions of its images can reach it through DataManager.
        DataManager.getInstance().addAlbum(mBucketId, this);
    }

    public StoreAlbum(Context context, Uri baseUri, String baseName,
            String name, String firstPhotoPath, String bucketId) {
        super(context, baseUri, baseName, name, firstPhotoPath, bucketId, null);
    }

    /**
     * Adds a root only when its wallpaper directory exists and lists at least one entry; the first
     * listed entry becomes the cover path if mData is still empty. Returns whether the root was
     * added.
     */
    private boolean existFolderAdd(String path) {
        boolean isFile = false;
        boolean internal = false;
        // An internal root is itself the directory; for other roots WALLPAPER_FOLDER is appended,
        // so the path should end with a separator.
        internal = isInternalStoragePath(path);
        String folder = path;
        if (!internal) {
            folder += WALLPAPER_FOLDER;
        }
        File file = new File(folder);
        if (file.exists() && file.isDirectory()) {
            String[] names = file.list();
            if (names != null && names.length > 0) {
                wallpaperFolders.add(path);
                isFile = true;
                if (TextUtils.isEmpty(mData)) {
                    mData = folder + names[0];
                }
            }
        }

        return isFile;
    }

    /**
     * Once this has run, the set holds at least the internal storage root, which is added even
     * when it has no images, so isEmpty() is false from then on.
     */
    private void getRootList() {
        List<String> folders = AppUtil
                .localFileRootFolderList(WALLPAPER_FOLDER);
        for (String folder : folders) {
            existFolderAdd(folder);
        }
        wallpaperFolders
                .add(StorageUtil.getInternalStorageDirectory() + File.separator);
    }

    /**
     * Strips everything up to the first slash (only when that slash is not the first character)
     * and then the last extension. Example: "a/b/123.jpg" gives "b/123", "123.big.jpg" gives
     * "123.big", and ".jpg" stays as it is because its dot is at index 0.
     */
    public static String getWallPaperIdByFileName(String fileName) {
        int slashIndex = fileName.indexOf('/');
        if (slashIndex > 0) {
            fileName = fileName.substring(slashIndex + 1);
        }
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex >= 1) {
            fileName = fileName.substring(0, dotIndex);
        }
        return fileName;
    }

    /**
     * Any exception from the check is swallowed and the path counts as external, so
     * WALLPAPER_FOLDER gets appended to it.
     */
    private boolean isInternalStoragePath(String path) {
        boolean internal = false;
        try {
            internal = StorageUtil.isInternalStoragePath(path);
        } catch (Exception e) {
        }
        return internal;
    }

    @Override
    public int delete() {
        // Walks from the end so indices stay valid if deleting an image also removes it from
        // mLocalList. Needs getLocalImageList to have filled the list first; returns 1 whatever
        // each image returns.
        for (int i = mLocalList.size() - 1; i >= 0; i--) {
            mLocalList.get(i).delete();
        }
        return 1;
    }

    @Override
    public Intent getAddTutorIntent() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("magicplus://ptn/wallpaper.do"));
        return intent;
    }

    /**
     * Paging arguments are ignored; every call rescans and returns the whole list.
     */
    @Override
    public List<LocalImage> getLocalImage(int page, int pagesize) {
        return getLocalImageList();
    }

    @Override
    public List<LocalImage> getLocalImageList() {
        // The same list object is cleared and refilled, so callers holding it see the new
        // contents.
        if (mLocalList == null) {
            mLocalList = new ArrayList<LocalImage>();
        } else {
            mLocalList.clear();
        }
        // An emptied folder set triggers a fresh root scan before listing.
        if (wallpaperFolders != null && wallpaperFolders.size() == 0) {
            getRootList();
        }
        if (wallpaperFolders == null || wallpaperFolders.size() == 0) {
            return mLocalList;
        }
        // map holds the file kept for each wallpaper id and entries holds its sort wrapper, so a
        // replaced image can be taken out of localImages and its size subtracted from totalSize.
        Map<String, File> map = new HashMap<String, File>();
        Map<String, StoreLocalImageComparable> entries = new HashMap<String, StoreLocalImageComparable>();
        List<StoreLocalImageComparable> localImages = new ArrayList<StoreLocalImageComparable>();
        long totalSize = 0;
        for (String folder : wallpaperFolders) {
            boolean internal = isInternalStoragePath(folder);
            String shortpath = folder;
            if (!internal) {
                shortpath += WALLPAPER_FOLDER;
            }
            File root = new File(shortpath);
            File[] files = root.listFiles();
            if (files == null || files.length <= 0) {
                continue;
            }
            for (File localFile : files) {
                // On internal storage, only names ending in lowercase .jpg or .jpeg are taken;
                // external wallpaper directories are listed without a filter.
                if (internal && !localFile.getName().endsWith(".jpg")
                        && !localFile.getName().endsWith(".jpeg")) {
                    continue;
                }
                // Ids ignore the extension and the root, so files with the same base name collide
                // across all roots. Example: a 2 MB 100.jpg kept first wins over a 1 MB 100.png
                // found later; with equal sizes the later file replaces the earlier one.
                String fileId = getWallPaperIdByFileName(localFile.getName());
                // keep only the largest file for each wallpaper id
                File file = map.get(fileId);
                if (file != null && file.exists()
                        && file.length() > localFile.length()) {
                    continue;
                }
                StoreLocalImageComparable previous = entries.get(fileId);
                if (previous != null) {
                    localImages.remove(previous);
                    totalSize -= previous.getWallpaper().fileSize;
                }
                StoreLocalImage localImage = new StoreLocalImage(mContext,
                        shortpath + localFile.getName(),
                        -9999);
                localImage.setLastModified(localFile.lastModified());
                totalSize += localImage.getFileSize();
                StoreLocalImageComparable entry = new StoreLocalImageComparable(localImage);
                localImages.add(entry);
                entries.put(fileId, entry);
                map.put(fileId, localFile);
            }
        }
        // Sorts newest first by last-modified time through StoreLocalImageComparable.
        Collections.sort(localImages);
        for (StoreLocalImageComparable comparator : localImages) {
            mLocalList.add(comparator.getWallpaper());
        }
        localImages.clear();
        // totalSize is a byte count passed as text to ToolKit.convertToSize; for example, 3145728
        // becomes "3M".
        mTotalSize = ToolKit.convertToSize(String.valueOf(totalSize));
        mCount = mLocalList.size();
        // The cover falls back to the newest image when no earlier scan set one.
        if (mCount > 0 && TextUtils.isEmpty(mData)) {
            mData = mLocalList.get(0).getFilePath();
        }
        return mLocalList;
    }

    @Override
    public boolean isEditAble() {
        return false;
    }

    /**
     * Checks only the folder set, not whether any image was found.
     */
    public boolean isEmpty() {
        if (wallpaperFolders == null || wallpaperFolders.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void loadCountSize() {
        if (mLocalList != null && mLocalList.size() > 0) {
            long totalSize = 0;
            for (LocalImage localImage : mLocalList) {
                totalSize += localImage.fileSize;
            }
            mTotalSize = ToolKit.convertToSize(String.valueOf(totalSize));
            mCount = mLocalList.size();
        } else {
            getLocalImageList();
        }
    }

}
