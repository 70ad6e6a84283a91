/*
 * Listens to the fade of a removed history row. When it ends, a DelayedRemoveRunnable is posted on
 * the list view with a 5 ms delay to drop the record. Start and repeat events are ignored.
 */
package com.lenovo.anyshare;

import android.view.animation.Animation;

import com.lenovo.anyshare.history.HistoryFragment;

/**
 * 删除动画监听
 */
class RemoveAnimationListener2 implements Animation.AnimationListener {
	final HistoryRemoveAnimator owner;

	RemoveAnimationListener2(HistoryRemoveAnimator instance) {
		owner = instance;
	}

	/**
	 * 动画结束时，延时5毫秒后执行
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		HistoryFragment.getListView(owner.fragment).postDelayed(new DelayedRemoveRunnable(this), 5);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
