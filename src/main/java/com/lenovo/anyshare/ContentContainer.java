package com.lenovo.anyshare;

import java.util.List;

/** A named group of content items, such as an album or a folder. */
public class ContentContainer {
    private final String name;
    private final List<MediaItem> items;

    public ContentContainer(String name, List<MediaItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        long size = 0;
        for (MediaItem item : items) {
            size += item.getSize();
        }
        return size;
    }

    public ContentType getContentType() {
        return items.isEmpty() ? ContentType.FILE : items.get(0).getContentType();
    }
}
