/*
 * Refreshes a HistoryFragment's list. The background step picks a target position: the adapter's
 * last position when auto-refresh is on, otherwise its first. The callback refreshes the list,
 * scrolls only in the manual case, sets the loading state and hides the loading bar.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.history.HistoryFragment;

/**
 * 历史记录刷新任务
 */
public class HistoryRefreshTask extends AsyncTask2 {

	final HistoryFragment fragment;
	/**
	 * Stays 0 until doInBackground runs. A value of 0 skips refreshList.
	 */
	int selection = 0;

	/**
	 * 构造
	 * 
	 * @param fragment
	 */
	public HistoryRefreshTask(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 刷新历史记录时，计算要显示的位置：最后一条或第一条记录
	 */
	@Override
	public void doInBackground() {
		if (HistoryFragment.isAutoRefresh(fragment)) { // 自动刷新：最后一条记录处
			selection = HistoryFragment.getHistoryAdapter(fragment).getLastPosition();
		} else { // 第一条记录
			selection = HistoryFragment.getHistoryAdapter(fragment).getFirstPosition();
		}
	}

	/**
	 * 刷新完成后更新列表位置和显示状态
	 */
	@Override
	public void callback(Exception error) {
		// refreshList is called only when the computed selection is past position 0.
		if (selection > 0) {
			fragment.refreshList();
		}

		if (!HistoryFragment.isAutoRefresh(fragment)) {
			HistoryFragment.getListView(fragment).setSelection(selection);
		}

		// 获取发送和接收项的总数
		long sendTotal = ShareManager.getInstance().getTotal(TransferDirection.SEND);
		long recvTotal = ShareManager.getInstance().getTotal(TransferDirection.RECEIVE);
		// Loading stays on while any send or receive total is nonzero or the target is past 0. For
		// example, totals 0 and 0 with selection 3 still pass true.
		fragment.setLoading(sendTotal + recvTotal > 0 || selection > 0);

		HistoryFragment.getLoadingBar(fragment).setVisibility(View.GONE);
	}

}
