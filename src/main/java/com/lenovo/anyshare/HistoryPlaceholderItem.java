/*
 * A HistoryRecord used for non-transfer rows such as more, tip or padding entries. It keeps only a
 * HistoryItemType. Every overridden getter returns null, 0 or false, and every other override does
 * nothing, so these rows expose no icon, size, progress, error or transfer item.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.drawable.Drawable;

class HistoryPlaceholderItem extends HistoryRecord {

	private HistoryItemType type;

	public HistoryPlaceholderItem(ContentSource2 item, HistoryItemType type) {
		// The wrapped item goes to the parent constructor, yet getTransferItem here returns null
		// regardless. HistoryLoadTask passes null.
		super(item);
		this.type = type;
	}

	@Override
    public Drawable getIcon(Context context) {
		return null;
	}

	@Override
	public void setThumbnail(Drawable thumbnail) {

	}

	@Override
    public Drawable getThumbnail() {
		return null;
	}

	@Override
	public long getFileSize() {
		return 0;
	}

	@Override
	public boolean isCompleted() {
		return false;
	}

	@Override
	public void setPending(boolean pending) {
	}

	@Override
	public boolean isDivided() {
		return false;
	}

	@Override
	public void setSelectable(boolean isSelectable) {

	}

	@Override
	public void updateProgress(long current, long total) {
	}

	@Override
	public void setError(boolean error, TransferException type) {
	}

	@Override
    public TransferException getError() {
		return null;
	}

	@Override
    public String getNickname() {
		return null;
	}

	@Override
	public ContentType getContentType() {
		return null;
	}

	/**
	 * get transfer item
	 * 
	 * @return {@link ContentSource2}
	 */
	@Override
    public ContentSource2 getTransferItem() {
		return null;
	}
	
	@Override
	public String getFileName() {
		return null;
	}

    /**
     * Returned type for placeholder item
     * @return {@link HistoryItemType}
     */
    public HistoryItemType getType() {
        // Lets list code tell placeholder kinds apart.
        return type;
    }
}
