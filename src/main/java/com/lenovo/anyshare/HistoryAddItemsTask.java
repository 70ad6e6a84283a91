/*
 * Merges a collection of transfer items into a HistoryFragment's list. If the adapter was empty,
 * the placeholder and empty views are first swapped for the list. Records already present are
 * updated and new ones are appended as HistoryRecord objects. Finally the list scrolls to the
 * bottom.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.history.HistoryFragment;

import java.util.Collection;
import java.util.Iterator;

/**
 * 历史记录项添加异步任务
 */
public class HistoryAddItemsTask extends AsyncCallback {

	final HistoryFragment fragment;
	final Collection items;

	/**
	 * 构造
	 * 
	 * @param fragment
	 * @param items
	 */
	public HistoryAddItemsTask(HistoryFragment fragment, Collection items) {
		this.fragment = fragment;
		this.items = items;
	}

	/**
	 * 应用添加项的任务，逐个将项添加到历史记录列表中，若已有对应的项，则更新该项，最后滚动到列表底部
	 */
	@Override
	public void callback(Exception error) {

		// Checked before anything is added, so the view switch happens only when the list goes
		// from empty to non-empty.
		boolean isEmpty = HistoryFragment.getHistoryAdapter(fragment).isEmpty();
		if (isEmpty) {
			HistoryFragment.getPlaceholderView(fragment).setVisibility(View.GONE);
			HistoryFragment.getEmptyView(fragment).setVisibility(View.GONE);
			HistoryFragment.getListView(fragment).setVisibility(View.VISIBLE);
		}
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			ContentSource2 transferItem = (ContentSource2) iterator.next();
			// A record found for this transfer item is updated in place instead of being added a
			// second time.
			HistoryRecord uiItem = HistoryFragment.getHistoryAdapter(fragment).getRecord(transferItem);
			if (uiItem != null) {
				uiItem.setTransferItem(transferItem);
			} else {
				uiItem = new HistoryRecord(transferItem);
				HistoryFragment.getHistoryAdapter(fragment).add(uiItem);
			}
		}

		// 滚动到列表底部
		HistoryFragment.getListView(fragment).setSelection(HistoryFragment.getHistoryAdapter(fragment).getCount());

	}
}
