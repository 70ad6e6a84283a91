/*
 * Reacts to a grid inside the recommendation list finishing its data load by scrolling the
 * fragment's list so that the row that grew is not cut off at the bottom. The check is posted to
 * the list view, so it runs later on the UI thread rather than inside the load callback.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.view.View;
import android.widget.ListView;

import com.lenovo.leos.appstore.activities.view.LeRecommendAppGridView;

class RecommendDataLoadListener implements LeRecommendAppGridView.DataLoadListener {
	
	final private Recommend_Fragment fragment;
	
	public RecommendDataLoadListener(Recommend_Fragment recommend_Fragment){
		this.fragment = recommend_Fragment;
	}
	@Override
		public void dataLoaded(final int argPosition) {
		postReselectList(argPosition);
	}

	// scrolls the list so that an expanded item at the given position is fully visible
	private void postReselectList(final int position) {
		final ListView listView = fragment.listView;
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();
				// Adapter positions exclude header views, so the header count is added to get the
				// list index; with the fragment's single spacer header, position 0 becomes index
				// 1, and if the first visible index is 0 the row is child 1.
				int selection = position + listView.getHeaderViewsCount();
				if(selection >= first && selection <= last) {
					View child = listView.getChildAt(selection - first);
					if(child != null && child.getBottom() > listView.getHeight()) {
						// Puts the row's top at list height minus row height, so its bottom meets
						// the list's bottom edge; for example, with a list height of 800 and a row
						// height of 300, the top sits at 500.
						listView.setSelectionFromTop(selection, listView.getHeight() - child.getHeight());
					}
				}
			}
		});
	}
}
