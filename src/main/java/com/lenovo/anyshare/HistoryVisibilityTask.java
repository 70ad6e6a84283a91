/*
 * Decides which of a HistoryFragment's views show. With no transfer items, only the placeholder
 * shows. Otherwise user info is refreshed, the info layout follows the clearing flag, and the
 * adapter's contents choose between the empty view and the list.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.history.HistoryFragment;

/**
 * 历史记录显示相关异步任务
 */
public class HistoryVisibilityTask extends AsyncCallback {

	final HistoryFragment fragment;
	/**
	 * Supplied by the caller. The callback does not check it against the adapter.
	 */
	final boolean hasItems;

	/**
	 * 构造
	 * 
	 * @param fragment
	 * @param hasItems
	 *            boolean
	 */
	public HistoryVisibilityTask(HistoryFragment fragment, boolean hasItems) {
		this.fragment = fragment;
		this.hasItems = hasItems;
	}

	/**
	 * 应用显示相关任务
	 */
	@Override
	public void callback(Exception error) {
		if (!hasItems) { // 当前没有收发项时
			HistoryFragment.getPlaceholderView(fragment).setVisibility(View.VISIBLE);
			HistoryFragment.getEmptyView(fragment).setVisibility(View.GONE);
			HistoryFragment.getHistoryInfoLayout(fragment).setVisibility(View.GONE);
			HistoryFragment.getListView(fragment).setVisibility(View.GONE);
		} else { // 当前有收发项时
			HistoryFragment.refreshUserInfo(fragment);
			HistoryFragment.getPlaceholderView(fragment).setVisibility(View.GONE);
			// The info layout is visible only while the fragment reports clearing.
			if (HistoryFragment.isClearing(fragment)) {
				HistoryFragment.getHistoryInfoLayout(fragment).setVisibility(View.VISIBLE);
			} else {
				HistoryFragment.getHistoryInfoLayout(fragment).setVisibility(View.GONE);
			}

			// If hasItems is true but the adapter has no rows, the empty view replaces the list.
			if (HistoryFragment.getHistoryAdapter(fragment).isEmpty()) { // 记录项为空
				HistoryFragment.getEmptyView(fragment).setVisibility(View.VISIBLE);
				HistoryFragment.getListView(fragment).setVisibility(View.GONE);
			} else { // 记录项非空
				HistoryFragment.getEmptyView(fragment).setVisibility(View.GONE);
				HistoryFragment.getListView(fragment).setVisibility(View.VISIBLE);
			}
		}
	}

}
