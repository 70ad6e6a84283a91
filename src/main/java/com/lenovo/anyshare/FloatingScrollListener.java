/*
 * Forwards each scroll state change of the floating list to the adapter's view mode, which getView
 * later passes to image loading; scroll position events are ignored.
 */
package com.lenovo.anyshare;

import android.widget.AbsListView;

class FloatingScrollListener implements android.widget.AbsListView.OnScrollListener
{
    final GiftBoxFloatingView floatingView;
    FloatingScrollListener(GiftBoxFloatingView view)
    {
        floatingView = view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        floatingView.adapter.setViewMode(scrollState);
    }
}
