package com.lenovo.anyshare;

import java.io.File;

/**
 * One transfer in the history: what was sent to or received from which peer, where it lies and
 * how it ended. getTypeName gives the peer's id.
 */
public abstract class ContentSource2 {
    private final String id;
    private final TransferDirection direction;
    private final String peerId;
    private final String path;
    private final long time;
    private TransferState state = TransferState.WAITING;

    protected ContentSource2(String id, TransferDirection direction, String peerId, String path, long time) {
        this.id = id;
        this.direction = direction;
        this.peerId = peerId;
        this.path = path;
        this.time = time;
    }

    public abstract ContentKind getKind();

    public abstract String getName();

    public abstract long getSize();

    public abstract ContentType getContentType();

    public MediaItem getItem() {
        return null;
    }

    public ContentContainer getCollection() {
        return null;
    }

    public String getId() {
        return id;
    }

    public TransferDirection getDirection() {
        return direction;
    }

    public String getTypeName() {
        return peerId;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public String getFileName() {
        return new File(path).getName();
    }

    public String getDisplayName() {
        return getName();
    }

    public TransferState getState() {
        return state;
    }

    public void setState(TransferState state) {
        this.state = state;
    }
}
