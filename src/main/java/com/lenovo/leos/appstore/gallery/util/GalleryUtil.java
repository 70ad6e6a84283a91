/*
 * Reports the free bytes on two fixed mount points, returning 0 when the directory is absent.
 */
package com.lenovo.leos.appstore.gallery.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class GalleryUtil {

    /**
     * @return the eMMC allocated storage available space
     */
    public static long getEMMCStorageAvailableSpace() {
        final String emmcStoragePath = getEMMCStorageDirectory();
        File file = new File(emmcStoragePath);
        if(!file.exists()){
            return 0;
        }
        StatFs stat = new StatFs(emmcStoragePath);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free space is available blocks times block size; for example, 1000 blocks of 4096 bytes
        // give 4096000.
        return availableBlocks * blockSize;
    }

    public static final String getEMMCStorageDirectory() {
        return "/mnt/emmc";
    }

    /**
     * @return the SD2  card available space
     */
    public static long getSdcard2StorageAvailableSpace() {
        // Checks the state of the primary external storage, not the second card's, before it looks
        // at the fixed path.
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return 0;
        }
        final String sdcard2StoragePath = getSdcard2StorageDirectory();
        File file = new File(sdcard2StoragePath);
        if(!file.exists()){
            return 0;
        }
        StatFs stat = new StatFs(sdcard2StoragePath);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    public static final String getSdcard2StorageDirectory() {
        return "/mnt/sdcard2";
    }

}
