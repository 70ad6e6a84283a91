package com.lenovo.meplus.deviceservice.socketserver.utils;

import java.net.URLConnection;

/**
 * MIME type of a file, told by its name.
 */
public class FileTypeInfo {
    public final String mimeType;

    private FileTypeInfo(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * A name the table does not know gives application/octet-stream.
     */
    public static FileTypeInfo fromPath(String path) {
        String type = URLConnection.guessContentTypeFromName(path.toLowerCase());
        return new FileTypeInfo(type == null ? "application/octet-stream" : type);
    }
}
