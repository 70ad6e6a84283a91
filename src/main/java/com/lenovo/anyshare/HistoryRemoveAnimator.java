/*
 * Removes one history row with an animation. The background step refreshes the item in the
 * fragment and deletes its record from ShareManager, optionally with its file. The callback fades
 * the row and slides the visible rows below it up. When the fade ends, RemoveAnimationListener2
 * posts the removal from the adapter.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import com.lenovo.anyshare.history.HistoryFragment;

/**
 * 删除记录的动画和异步任务
 */
public class HistoryRemoveAnimator extends AsyncTask2 {

	final HistoryFragment fragment;
	final HistoryItemView3 itemView;
	/**
	 * Forwarded unchanged to ShareManager.removeRecord.
	 */
	final boolean removeFile;

	/**
	 * 构造
	 * 
	 * @param fragment
	 * @param itemView
	 * @param removeFile
	 */
	public HistoryRemoveAnimator(HistoryFragment fragment, HistoryItemView3 itemView, boolean removeFile) {
		this.fragment = fragment;
		this.itemView = itemView;
		this.removeFile = removeFile;
	}

	/**
	 * 异步任务删除记录
	 */
	@Override
	public void doInBackground() {
		HistoryRecord item = itemView.getShareItem();
		// refreshItem runs before the record is removed from ShareManager. removeFile is passed
		// through to removeRecord unchanged.
		fragment.refreshItem(item);

		ContentSource2 transferItem = item.getTransferItem();
		ShareManager.getInstance().removeRecord(transferItem.getDirection(), transferItem.getPath(),
				transferItem.getName(), removeFile);
	}

	/**
	 * 删除记录的动画
	 */
	@Override
	public void callback(Exception error) {
		// 删除历史记录动画
		// 选择当前被点中的item
		int itemIdx = HistoryFragment.getListView(fragment).indexOfChild(itemView.getRootView());
		// The row must be a visible child of the list. indexOfChild returns -1 otherwise, and the
		// slide loop below starts from this index.
		Preconditions.checkArgument(itemIdx >= 0);

		float removeHeight = itemView.getLayoutHeight();
		// The last record slides the rows below by its full height. Any other record may need its
		// divider subtracted.
		if (itemView.getShareItem() != HistoryFragment.getHistoryAdapter(fragment).getItemAt(
				HistoryFragment.getHistoryAdapter(fragment).getCount() - 1)) {// 如果不是最后一个元素
			int sepPosition = itemView.getPosition();
			// 获取当前位置的后一个记录项
			HistoryRecord afterItem = HistoryFragment.getHistoryAdapter(fragment).getItemAt(sepPosition + 1);
			// 获取当前位置的前一个记录项
			HistoryRecord priorItem = sepPosition == 0 ? null : HistoryFragment.getHistoryAdapter(fragment).getItemAt(
					sepPosition - 1);
			// 前后记录属于同一组
			boolean isSameGroup = HistoryListAdapter.isSameGroup(afterItem, priorItem);
			// 当前记录项存在分隔条，且前后记录属于同一组，返回true
			boolean isDivided = itemView.getShareItem().isDivided() && isSameGroup;
			// 当前记录项存在分隔条，删除记录的高度减去分割线的高度
			if (isDivided) {
				// A divided row whose neighbours belong to the same group slides the rows by its
				// height minus the divider. For example, a 120-pixel row with a 2-pixel divider
				// gives a slide of 118.
				removeHeight -= itemView.getSpliterHeight();
			}
		}

		// 当前被点击项的透明度动画，动画时长为600毫秒
		AlphaAnimation removeAnimation = new AlphaAnimation(0.0f, 0.0f);
		// Alpha runs from 0 to 0, so the row stays fully transparent for the same 600 ms as the
		// slide.
		removeAnimation.setDuration(600);
		// The record leaves the adapter only when this fade ends.
		removeAnimation.setAnimationListener(new RemoveAnimationListener2(this));

		// 列表中当前可见子项的个数
		int afterItemCount = HistoryFragment.getListView(fragment).getChildCount();
		// 当前被点击项后面的其它出现在当前屏幕上的记录项整体上移的动画，竖直方向移动removeHeight距离，动画时长为600毫秒
		TranslateAnimation afterItemRemoveAnimation = new TranslateAnimation(0, 0, 0, 0 - removeHeight);
		afterItemRemoveAnimation.setDuration(600);

		// 清除所有子项的动画
		for (int i = 0; i < afterItemCount; ++i) {
			View view = HistoryFragment.getListView(fragment).getChildAt(i);
			// Animations on every visible row are cleared first, so the new ones start from a
			// clean state.
			view.clearAnimation();
		}

		// 动画启动
		itemView.getRootView().startAnimation(removeAnimation);
		// Only rows after the removed one slide, and they all share one TranslateAnimation
		// instance.
		for (int index = itemIdx + 1; index < afterItemCount; ++index) {
			View view = HistoryFragment.getListView(fragment).getChildAt(index);
			view.startAnimation(afterItemRemoveAnimation);
		}
	}

}
