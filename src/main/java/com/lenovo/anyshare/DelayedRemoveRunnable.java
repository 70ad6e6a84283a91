/*
 * Runs after a row's remove animation. It drops that row's record from the fragment's adapter,
 * then sets loading to true while rows remain and false once the adapter is empty.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.history.HistoryFragment;

/**
 * 延时删除记录
 */
class DelayedRemoveRunnable implements Runnable {
	final RemoveAnimationListener2 owner;

	DelayedRemoveRunnable(RemoveAnimationListener2 instance) {
		owner = instance;
	}

	/**
	 * 删除此项，并根据列表是否为空更新显示
	 */
	@Override
	public void run() {
		HistoryFragment.getHistoryAdapter(owner.owner.fragment).removeItem(owner.owner.itemView.getShareItem());
		owner.owner.fragment.setLoading(!HistoryFragment.getHistoryAdapter(owner.owner.fragment).isEmpty());
	}

}
