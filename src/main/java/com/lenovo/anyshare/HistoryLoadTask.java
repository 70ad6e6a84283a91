/*
 * Pages history into a HistoryListAdapter. The background step reads up to 500 rows from the
 * adapter's offset. The callback appends them as HistoryRecord objects and advances the offset.
 */
package com.lenovo.anyshare;

import java.util.List;

/**
 * 历史记录项加载异步任务
 */
class HistoryLoadTask extends AsyncTask2 {
	final HistoryListAdapter adapter;
	private List loadedItems;
	private boolean hasMorePages;

	HistoryLoadTask(HistoryListAdapter instance) {
		adapter = instance;
	}

	/**
	 * 查询历史记录表，
	 * 每次查询500条。
	 */
	@Override
	public void doInBackground() {
		List page = adapter.dataSource.loadItems(null, adapter.offset, 500, false);
		Preconditions.checkNotNull(page);

		int count = page.size();
		loadedItems = page;
		if (count > 0) {
			// A full page does not prove more rows exist, so one row is probed at offset plus
			// count. For example, exactly 500 remaining rows give a full page but an empty probe,
			// so hasMorePages stays false.
			hasMorePages = ((count >= 500) && !adapter.dataSource.loadItems(null, adapter.offset + count, 1, false)
					.isEmpty());
		}
	}

	/**
	 * 通知历史记录表数据发生变化，有必要时进行刷新
	 */
	@Override
	public void callback(Exception error) {
		int count = (loadedItems == null) ? 0 : loadedItems.size();
		if (count > 0) {
			adapter.offset += count;
			// The current last entry is dropped first. A HISTORY_MORE placeholder is re-added at
			// the end only when more pages remain.
			adapter.items.remove(adapter.items.size() - 1);
			for (int index = 0; index < count; index++) {
				adapter.items.add(new HistoryRecord((ContentSource2) loadedItems.get(index)));
			}
			if (hasMorePages) {
				adapter.items.add(new HistoryPlaceholderItem(null, HistoryItemType.HISTORY_MORE));
				adapter.hasMore = true;
			} else {
				adapter.hasMore = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

}
