/*
 * List footer holder that satisfies HistoryItemView3 but carries no record. It only toggles a
 * footer view inside its root layout and stores the position the list assigns to it.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;

import java.util.Observable;

public class FooterViewHolder implements HistoryItemView3 {

	private View rootView;
	private View footerView;
	/**
	 * 开始时的位置
	 */
	private int position;

	public FooterViewHolder(Context context, View root) {
		this.rootView = root;
		// The root layout must contain a view with the id name "footer_view", looked up through
		// ResourceHelper.
		footerView = rootView.findViewById(ResourceHelper.getResourceId(context, "id", "footer_view"));
	}

	/**
	 * 设置footerView的状态
	 * 
	 * @param visibility
	 *            View.VISIBLE,View.INVISIBLE,View.GONE
	 */
	public void setFooterVisibility(int visibility) {
		// Takes one of View.VISIBLE, View.INVISIBLE or View.GONE.
		footerView.setVisibility(visibility);
	}

	@Override
	public void setShareItem(HistoryRecord item) {
	}

	@Override
	public void setup(boolean isReceive, boolean isMessage, ItemActionListener2 listener) {
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(int value) {
		position = value;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * Zero row height, zero divider height and a null record from getShareItem mean callers that
	 * measure or remove items get nothing from a footer.
	 */
	@Override
	public float getLayoutHeight() {
		return 0;
	}

	@Override
	public float getSpliterHeight() {
		return 0;
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public HistoryRecord getShareItem() {
		return null;
	}

}
