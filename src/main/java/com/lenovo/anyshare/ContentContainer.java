package com.lenovo.anyshare;

import java.util.ArrayList;
import java.util.List;

/** A named group of content items, such as an album or a folder. */
public class ContentContainer {
    private final String name;
    private final List<MediaItem> items;

    public ContentContainer(String name, List<MediaItem> items) {
        this.name = name;
        this.items = items;
    }

    /** The sub-containers, such as the folders inside a folder. */
    public List<ContentContainer> getContainers() {
        return new ArrayList<ContentContainer>();
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int getItemCount() {
        return getItems().size();
    }

    /** The container to browse; its items carry the paths of this phone's files either way. */
    public ContentContainer getFolder(boolean local) {
        return this;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        long size = 0;
        for (MediaItem item : getItems()) {
            size += item.getSize();
        }
        return size;
    }

    public ContentType getContentType() {
        return items.isEmpty() ? ContentType.FILE : items.get(0).getContentType();
    }
}
