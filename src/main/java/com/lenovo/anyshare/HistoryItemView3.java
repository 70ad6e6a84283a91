package com.lenovo.anyshare;

import android.view.View;

import java.util.Observer;

/**
 * 历史记录项视图接口
 */
public interface HistoryItemView3 extends Observer {

	/**
	 * 设置历史记录分享项，
	 * 
	 * @param item
	 */
    void setShareItem(HistoryRecord item);
    
	/**
	 * 设置视图，
	 * 
	 * @param isReceive
	 *            boolean
	 * @param isMessage
	 *            boolean
	 * @param listener
	 *            {@link ItemActionListener2}
	 */
    void setup(boolean isReceive, boolean isMessage, ItemActionListener2 listener);

	/**
	 * 返回当前项所需要的高度
	 * 
	 * @return float
	 */
	float getLayoutHeight();

	/**
	 * 返回当前view的位置
	 * 
	 * @return int
	 */
	int getPosition();

	/**
	 * 返回当前view
	 * 
	 * @return View
	 */
	View getRootView();

	/**
	 * 返回记录项
	 * 
	 * @return HistoryRecord
	 */
	HistoryRecord getShareItem();

	/**
	 * 返回当前记录项分割线的高度
	 * 
	 * @return float
	 */
	float getSpliterHeight();

	/**
	 * 设置当前view的位置
	 * 
	 * @param position
	 *            int
	 */
	void setPosition(int position);
}
