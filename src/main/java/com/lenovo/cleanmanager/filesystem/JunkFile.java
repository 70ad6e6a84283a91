package com.lenovo.cleanmanager.filesystem;

import java.io.File;

/**
 * One file found by the junk scan, with its type: given by the scanner, or found through the
 * filter (isRemanentFile: 1 remnant folder, 2 folder still in use).
 */
public class JunkFile {

    public enum JunkFileType {
        UNKNOWN, APK_FILE, TEMP_FILE, LOG_FILE, THUMB_FILE, LOST_FILE, EMPTY_DIR, REMANENT_FILE,
        STILL_USED_FOLDER, INVALID_FILE
    }

    private final File mFile;
    private final JunkFileType mType;

    public JunkFile(File file, IJunkFileFilter filter) {
        this(file, filter, classify(file, filter));
    }

    public JunkFile(File file, IJunkFileFilter filter, JunkFileType type) {
        mFile = file;
        mType = type;
    }

    private static JunkFileType classify(File file, IJunkFileFilter filter) {
        if (filter == null) {
            return JunkFileType.UNKNOWN;
        }
        int remanent = filter.isRemanentFile(file);
        if (remanent == 1) {
            return JunkFileType.REMANENT_FILE;
        } else if (remanent == 2) {
            return JunkFileType.STILL_USED_FOLDER;
        } else if (filter.isEmptyDirectory(file)) {
            return JunkFileType.EMPTY_DIR;
        } else if (filter.isTmpFile(file)) {
            return JunkFileType.TEMP_FILE;
        } else if (filter.isLogFile(file)) {
            return JunkFileType.LOG_FILE;
        } else if (filter.isThumbFile(file)) {
            return JunkFileType.THUMB_FILE;
        } else if (filter.isLostFile(file)) {
            return JunkFileType.LOST_FILE;
        } else if (filter.isInvalidFile(file)) {
            return JunkFileType.INVALID_FILE;
        }
        return JunkFileType.UNKNOWN;
    }

    public File getFile() {
        return mFile;
    }

    public JunkFileType getFileType() {
        return mType;
    }
}
