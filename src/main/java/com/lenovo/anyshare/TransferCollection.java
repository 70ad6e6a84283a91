package com.lenovo.anyshare;

/** A transfer of a collection, kept under one folder. */
public class TransferCollection extends ContentSource2 {
    private final ContentContainer collection;

    public TransferCollection(String id, TransferDirection direction, String peerId, ContentContainer collection,
            String path, long time) {
        super(id, direction, peerId, path, time);
        this.collection = collection;
    }

    public ContentKind getKind() {
        return ContentKind.COLLECTION;
    }

    public ContentContainer getCollection() {
        return collection;
    }

    public String getName() {
        return collection.getName();
    }

    public long getSize() {
        return collection.getSize();
    }

    public ContentType getContentType() {
        return collection.getContentType();
    }
}
