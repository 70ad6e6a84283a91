/*
 * Frees a row's drawing cache when the list moves it to the scrap heap; installed only on
 * low-memory devices.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.AbsListView;

class ScrapRecycleListener implements AbsListView.RecyclerListener {
	final ProgressFragment fragment;
	
	ScrapRecycleListener(ProgressFragment fragment) {
		this.fragment = fragment;
	}

    public void onMovedToScrapHeap(View view) {
        view.destroyDrawingCache();
    }
}
