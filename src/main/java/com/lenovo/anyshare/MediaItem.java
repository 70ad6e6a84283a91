package com.lenovo.anyshare;

/** One piece of content: a file with its type. */
public class MediaItem {
    private final String name;
    private final String path;
    private final long size;
    private final ContentType contentType;

    public MediaItem(ContentType contentType, String name, String path, long size) {
        this.contentType = contentType;
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return path;
    }

    /** The item's key: its file path; an app's is its package name. */
    public String getId() {
        return path;
    }

    /** A thumbnail file made beforehand; none here, so rows ask the content source for one. */
    public String getThumbnailPath() {
        return null;
    }

    public long getSize() {
        return size;
    }

    public ContentType getContentType() {
        return contentType;
    }
}
