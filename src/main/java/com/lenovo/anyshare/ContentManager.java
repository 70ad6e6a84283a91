package com.lenovo.anyshare;

/** The content the sharing part reads: this phone's storage. */
public class ContentManager {
    private static final ContentManager instance = new ContentManager();
    private final ThumbnailLoader source = new LocalSource();

    public static ContentManager getInstance() {
        return instance;
    }

    public ThumbnailLoader getSource() {
        return source;
    }
}
