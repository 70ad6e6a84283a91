package com.lenovo.anyshare;

import android.net.Uri;
import android.webkit.MimeTypeMap;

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

    public MediaItem getContentItem() {
        return getItem();
    }

    /** The file's MIME type, from its name's extension; null when unknown. */
    public String getMimeType() {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()).toLowerCase());
    }

    /** Text of a chat message; these records are files, so none. */
    public String getText() {
        return null;
    }

    /** Entries of a backup; only the transfer engine makes backups, so none. */
    public int getBackupCount() {
        return 0;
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

    public String getUserId() {
        return peerId;
    }

    /** The peer's name as the service knows it, else its id. */
    public String getUserName() {
        FileInfo user = SupportedTypes.getUserInfo(peerId);
        return user != null && user.name != null ? user.name : peerId;
    }

    public String getPath() {
        return path;
    }

    public String getContentPath() {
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
