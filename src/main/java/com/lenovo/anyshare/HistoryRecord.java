package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Observable;

/**
 * One row of the history list: a transfer with its progress and error as the row shows them.
 * Rows observe it and are told of every change.
 */
public class HistoryRecord extends Observable {
    private ContentSource2 content;
    private Drawable thumbnail;
    private boolean pending;
    private boolean divided;
    private boolean selectable;
    private boolean error;
    private TransferException errorType;
    private long current;
    private long total;

    public HistoryRecord(ContentSource2 content) {
        this.content = content;
    }

    private void changed() {
        setChanged();
        notifyObservers();
    }

    public ContentSource2 getContent() {
        return content;
    }

    public ContentSource2 getTransferItem() {
        return content;
    }

    public void setTransferItem(ContentSource2 content) {
        this.content = content;
        changed();
    }

    /** The avatar of whoever sent it: the user's own for sends, the first icon for a peer. */
    public Drawable getIcon(Context context) {
        return UserIconUtil.getUserIcon(context,
                content.getDirection() == TransferDirection.SEND ? AccountStore.getAvatarIndex(context) : 1);
    }

    public void setThumbnail(Drawable thumbnail) {
        this.thumbnail = thumbnail;
        changed();
    }

    public Drawable getThumbnail() {
        return thumbnail;
    }

    public long getFileSize() {
        return content.getSize();
    }

    public boolean isCompleted() {
        return content.getState() == TransferState.COMPLETED;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
        changed();
    }


    /** True for the first row of a group, which shows the group's separator. */
    public boolean isDivided() {
        return divided;
    }

    void setDivided(boolean divided) {
        this.divided = divided;
    }

    public void setSelectable(boolean isSelectable) {
        this.selectable = isSelectable;
    }


    public void updateProgress(long current, long total) {
        this.current = current;
        this.total = total;
        changed();
    }

    public void setProgress(long current, long total) {
        updateProgress(current, total);
    }


    public void setError(boolean error, TransferException type) {
        this.error = error;
        this.errorType = type;
        changed();
    }

    public TransferException getError() {
        return error ? errorType : null;
    }

    public String getNickname() {
        return content.getTypeName();
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public String getFileName() {
        return content.getFileName();
    }

    public void onCompleted(boolean fromRequest) {
        setError(false, null);
    }

    public void onFailed(boolean fromRequest, TransferException e) {
        setError(true, e);
    }
}
