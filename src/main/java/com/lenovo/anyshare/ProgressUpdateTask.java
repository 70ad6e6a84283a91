/*
 * Applies a progress value to a HistoryItemView2's progress bar. The background step notes whether
 * the view has moved to another position since construction. The callback hides the bar for
 * completed transfers and otherwise shows it with the new value.
 */
package com.lenovo.anyshare;

import android.view.View;

/**
 * 进度条更新异步任务
 */
class ProgressUpdateTask extends AsyncTask2 {
	final HistoryItemView2 owner;
	final int progress;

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

	ProgressUpdateTask(HistoryItemView2 instance, int progress) {
		owner = instance;
		this.progress = progress;
		startPosition = owner.position;
		itemView = owner;
	}

	/**
	 * 检查当前位置
	 * 
	 * <p>
	 * 对比开始位置和当前位置。
	 * 如果开始位置和当前位置不一致，则表示当前item可能已经回收
	 * </p>
	 */
	@Override
	public void doInBackground() {
		if (itemView.getPosition() != startPosition) {
			cancelled = true;
		}
	}

	/**
	 * 应用进度条
	 */
	@Override
	public void callback(Exception error) {
		final TransferState status = itemView.getShareItem().getTransferItem().getState();
		// A moved view is still updated unless its transfer is processing. For example, cancelled
		// with state COMPLETED still hides the bar.
		if (!cancelled || status != TransferState.PROCESSING) {
			if (status == TransferState.COMPLETED) {
				owner.progressBar.setVisibility(View.INVISIBLE);
			} else {
				owner.progressBar.setProgress(progress);
				owner.progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

}
