package com.lenovo.anyshare;

import android.os.Environment;

import java.io.File;

/**
 * Places for the sharing part's files on external storage.
 */
public class FileHelper {

    public static File getTempDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "QieZi/.tmp");
        dir.mkdirs();
        return dir;
    }

    /**
     * A new path in the temp folder; the file itself is not created. A null name takes a unique
     * one.
     */
    public static File createTempFile(String name) {
        return new File(getTempDir(), name != null ? name : "tmp_" + System.nanoTime());
    }
}
