package com.lenovo.cleanmanager.filesystem;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers for the junk scan and the delete paths.
 */
public class FileUtils {

    /** True for a directory with no entries (or one that cannot be listed). */
    public static boolean isEmptryDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        String[] names = dir.list();
        return names == null || names.length == 0;
    }

    /** Deletes a file, or a directory with everything under it. */
    public static boolean deleteDirectory(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return file.delete();
    }

    /** Size in bytes of a file, or of everything under a directory. */
    public static long getFileSize(File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static void closeIOCloseable(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
