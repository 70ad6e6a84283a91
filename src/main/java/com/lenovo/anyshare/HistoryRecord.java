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
    /** Bytes done so far; rows compare it with getTotalSize. */
    public long completedSize;
    /** True while the row shows the type icon because no thumbnail could be made. */
    public boolean usingDefaultIcon;

    public HistoryRecord(ContentSource2 content) {
        this.content = content;
    }

    private void changed(ItemEvent event) {
        setChanged();
        notifyObservers(event);
    }

    public ContentSource2 getContent() {
        return content;
    }

    public ContentSource2 getRecord() {
        return content;
    }

    public ContentSource2 getTransferItem() {
        return content;
    }

    public void setTransferItem(ContentSource2 content) {
        this.content = content;
        changed(content.getState() == TransferState.COMPLETED ? ItemEvent.COMPLETE : ItemEvent.PROGRESS);
    }

    /** The avatar of whoever sent it: the user's own for sends, the first icon for a peer. */
    public Drawable getIcon(Context context) {
        return UserIconUtil.getUserIcon(context,
                content.getDirection() == TransferDirection.SEND ? AccountStore.getAvatarIndex(context) : 1);
    }

    public void setThumbnail(Drawable thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Drawable getThumbnail() {
        return thumbnail;
    }

    public long getFileSize() {
        return content.getSize();
    }

    public long getTotalSize() {
        return content.getSize();
    }

    public String getFilePath() {
        return content.getPath();
    }

    public CharSequence getDisplayName() {
        return content.getDisplayName();
    }

    /** The small type badge drawn over a real thumbnail. */
    public Drawable getFootnoteDrawable(Context context) {
        ContentType type = getContentType();
        String name = type == ContentType.APP ? "apk" : type == ContentType.MUSIC || type == ContentType.VIDEO
                || type == ContentType.PHOTO || type == ContentType.CONTACT ? type.toString() : "file";
        return context.getResources().getDrawable(ResourceHelper.getId(context, "drawable", "anyshare_history_footnote_" + name));
    }

    public boolean isCompleted() {
        return content.getState() == TransferState.COMPLETED;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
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
        this.completedSize = current;
        changed(ItemEvent.PROGRESS);
    }

    public void setProgress(long current, long total) {
        updateProgress(current, total);
    }


    public void setError(boolean error, TransferException type) {
        this.error = error;
        this.errorType = type;
        changed(error ? ItemEvent.ERROR : ItemEvent.COMPLETE);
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
