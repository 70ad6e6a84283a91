package com.lenovo.cleanmanager.filesystem;

import java.io.File;

/**
 * File classifier handed to JunkFile. JunkFileHolder.addFileIfJunk(File) passes null in its place.
 */
public interface IJunkFileFilter {

    /*
     * Check if the file is an empty folder. return true if it is an empty folder.
     */
    boolean isEmptyDirectory(File file);

    /*
     * Check if the file is invalid. return true if it is an invalid file.
     */
    boolean isInvalidFile(File file);

    /*
     * Check if the file is a log file. return true if it is a log file.
     */
    boolean isLogFile(File file);

    /*
     * Check if the file is lost cluster file. return true if it is a lost
     * file.
     */
    boolean isLostFile(File file);
    
    /**
     * Unlike the other checks, this returns an int rather than a yes/no answer.
     */
    int isRemanentFile(File file);

    /*
     * Check if the file is a thumb file. return true if it is a thumb file.
     */
    boolean isThumbFile(File file);

    /*
     * Check if the file is a temp file. return true if it is a temp file.
     */
    boolean isTmpFile(File file);
}
