/*
 * Accepts a path only when it exists and is a directory or a regular file, so listFiles calls that
 * use this filter drop every other kind of entry.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import java.io.File;
import java.io.FileFilter;

class ExistingFileFilter implements FileFilter {
    final AppRequestHandler handler;

    ExistingFileFilter(AppRequestHandler appRequestHandler) {
        this.handler = appRequestHandler;
    }

    @Override
    public boolean accept(File file) {
        return file.exists() && (file.isDirectory() || file.isFile());
    }
}
