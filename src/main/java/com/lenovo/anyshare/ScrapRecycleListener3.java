/*
 * Hands every row that the ListView moves to its scrap heap to the HistoryFragment's adapter
 * through recycleView.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.AbsListView;

import com.lenovo.anyshare.history.HistoryFragment;

public class ScrapRecycleListener3 implements AbsListView.RecyclerListener {

	final HistoryFragment fragment;

	public ScrapRecycleListener3(HistoryFragment owner) {
		fragment = owner;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		HistoryFragment.getHistoryAdapter(fragment).recycleView(view);
	}
}
