/*
 * Loads a thumbnail for a HistoryItemView2 and applies it. The view's position is captured at
 * construction, and the work is skipped if the view has moved since. The loader is chosen by
 * transfer direction, then the image and footnote are set.
 */
package com.lenovo.anyshare;

import android.graphics.drawable.Drawable;

/**
 * 缩略图加载异步任务
 */
class ThumbnailLoadTask2 extends AsyncTask2 {
	final HistoryItemView2 owner;
	Drawable loadThumbnail = null;

	/**
	 * 开始位置
	 */
	int startPosition;

	/**
	 * 当前itemView
	 */
	HistoryItemView3 itemView;

	/**
	 * 是否取消
	 */
	boolean cancelled = false;

	ThumbnailLoadTask2(HistoryItemView2 instance) {
		owner = instance;
		startPosition = owner.position;
		itemView = owner;
	}

	/**
	 * 异步任务加载缩略图
	 * 
	 * <p>
	 * 加载前先对比开始位置和当前位置。
	 * 如果开始位置和当前位置不一致，则表示当前item可能已经回收，不再继续加载
	 * </p>
	 */
	@Override
	public void doInBackground() {
		if (itemView.getPosition() != startPosition) {
			cancelled = true;
			return;
		}

		// Received items use loadThumbnail and others use loadThumbnailDirect. Both get
		// thumbnailWidth as width and height, so the thumbnail is square.
		if (owner.shareItem.getTransferItem().getDirection() == TransferDirection.RECEIVE) {
			loadThumbnail = owner.loadThumbnail(owner.context, owner.shareItem, owner.thumbnailWidth,
					owner.thumbnailWidth);
		} else {
			loadThumbnail = owner.loadThumbnailDirect(owner.context, owner.shareItem, owner.thumbnailWidth,
					owner.thumbnailWidth);
		}
	}

	/**
	 * 应用缩略图
	 */
	@Override
	public void callback(Exception error) {
		if (cancelled) {
			return;
		}

		// A null result keeps the item's existing thumbnail, which is still pushed to the view.
		if (loadThumbnail != null) {
			owner.shareItem.setThumbnail(loadThumbnail);
		}
		owner.thumbnailView.setImageDrawable(owner.shareItem.getThumbnail());
		owner.setThumbnailImage(owner.context, owner.footnoteView, owner.shareItem);
	}

}
