/*
 * Confirmation dialog for clearing a HistoryActivity's history. On confirm it logs an analytics
 * event, queues a ClearHistoryCallback on TaskExecutor, broadcasts the clear-history intent and
 * disables the clear button.
 */
package com.lenovo.anyshare;

import android.content.Intent;

import com.lenovo.anyshare.history.HistoryActivity;

/**
 * 清除历史记录任务
 */
public class ClearHistoryTask extends BaseDialogFragment {

	/**
	 * Host activity. ClearHistoryCallback reaches it through its owner reference.
	 */
	final HistoryActivity activity;

	/**
	 * 构造
	 * 
	 * @param activity
	 */
	public ClearHistoryTask(HistoryActivity activity) {
		this.activity = activity;
	}

	/**
	 * 确认后，清除历史记录并发送清除历史记录广播。
	 */
	@Override
	public void onConfirm() {
		Analytics.getInstance().logEvent(activity, "HistoryClearAll");
		TaskExecutor.execute(new ClearHistoryCallback(this));
		
		// 清除记录
		Intent intent = new Intent("com.lenovo.anyshare.intent.CLEARHISTORY");
		activity.sendBroadcast(intent);
		// 将按钮设置为不可点击
		HistoryActivity.setClearEnabled(activity, false);
		// The button's enabled state is read back from the flag set just above, so it ends up
		// disabled.
		HistoryActivity.getClearButtonView(activity).setEnabled(HistoryActivity.isClearEnabled(activity));
	}

	/**
	 * 取消后，什么也不做。
	 */
	@Override
	public void onCancel() {
	}
}
