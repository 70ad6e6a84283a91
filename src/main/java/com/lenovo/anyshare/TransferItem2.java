package com.lenovo.anyshare;

/** A transfer of a single item. */
public class TransferItem2 extends ContentSource2 {
    private final MediaItem item;

    public TransferItem2(String id, TransferDirection direction, String peerId, MediaItem item, long time) {
        super(id, direction, peerId, item.getFilePath(), time);
        this.item = item;
    }

    public ContentKind getKind() {
        return ContentKind.ITEM;
    }

    public MediaItem getItem() {
        return item;
    }

    public String getName() {
        return item.getName();
    }

    public long getSize() {
        return item.getSize();
    }

    public ContentType getContentType() {
        return item.getContentType();
    }
}
