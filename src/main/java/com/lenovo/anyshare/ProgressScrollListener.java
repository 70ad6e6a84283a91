/*
 * Passes each scroll state change of the progress list to the adapter as its mode; the per-frame
 * scroll positions are ignored.
 */
package com.lenovo.anyshare;

import android.widget.AbsListView;

class ProgressScrollListener implements AbsListView.OnScrollListener {
	final ProgressFragment fragment;
	
	ProgressScrollListener(ProgressFragment fragment) {
		this.fragment = fragment;
	}

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	fragment.adapter.setMode(scrollState);
    }
}
