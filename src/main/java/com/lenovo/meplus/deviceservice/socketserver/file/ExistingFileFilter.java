/*
 * Directory-listing filter that accepts only entries that exist and are either a directory or a
 * regular file.
 */
package com.lenovo.meplus.deviceservice.socketserver.file;

import java.io.File;
import java.io.FileFilter;

class ExistingFileFilter implements FileFilter {
    final ContentCopyTask task;

    ExistingFileFilter(ContentCopyTask task) {
        this.task = task;
    }

    @Override
    public boolean accept(File file) {
        return file.exists() && (file.isDirectory() || file.isFile());
    }
}
