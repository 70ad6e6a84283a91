/*
 * Callback that only asks the HistoryFragment to refresh its user info. The error argument is
 * ignored.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.history.HistoryFragment;

/**
 * 历史记录项刷新异步任务
 */
public class HistoryEmptyUpdateTask extends AsyncCallback {

	final HistoryFragment fragment;

	/**
	 * 构造
	 * 
	 * @param fragment
	 */
	public HistoryEmptyUpdateTask(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void callback(Exception error) {
		HistoryFragment.refreshUserInfo(fragment);
	}
}
