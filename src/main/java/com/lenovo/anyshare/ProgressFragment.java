/*
 * Fragment that shows transfer items in a list whose adapter is created only in onViewCreated, so
 * the item methods need that to have run; only updateItems returns quietly without it. Removal is
 * animated: the row fades while the rows below slide up, and the adapter drops the item shortly
 * after the fade ends. A pending-scroll flag makes the next update scroll to the list's end.
 */
package com.lenovo.anyshare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import java.util.List;

public class ProgressFragment extends Fragment {
    private ItemListener listener;
    /**
     * Cleared after the scroll it triggers, so one request gives one scroll.
     */
    private boolean scrollPending = false;
    /**
     * Read directly by the scroll listener and the removal runnable; null until onViewCreated.
     */
    ProgressAdapter adapter;

    // Fades out the row at itemIndex and slides the rows below it up; the item is removed when the fade ends.
    public void animateRemove(final int itemIndex) {
        Preconditions.checkNotNull(this.adapter);
        int fileCount = this.adapter.getCount();
        Preconditions.checkRange(itemIndex, 0, fileCount);
        // An index outside 0 to count minus one leaves the list untouched.
        if ((fileCount >= 0) && (itemIndex >= 0) && (itemIndex < fileCount)) {
            ListView listView = (ListView) getView().findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "express_progress_listview"));
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setAnimationListener(new RemoveAnimationListener(this, listView, itemIndex));
            // Each row below the removed one moves up by one row height, taken from the first
            // visible child for all rows.
            TranslateAnimation itemAlphaAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, -(listView.getChildAt(0)).getHeight());
            itemAlphaAnim.setDuration(530L);
            // Animations still running from an earlier removal are cleared so the new ones do not
            // stack on them.
            for (int j = 0; j < listView.getChildCount(); ++j) {
                View itemView = listView.getChildAt(j);
                itemView.clearAnimation();
            }
            int firstVisibleItem = listView.getFirstVisiblePosition();
            // Child views cover only the visible rows, so the item index is shifted by the first
            // visible position; for example, item 7 with item 5 at the top is child 2.
            View currentRemoveView = listView.getChildAt(itemIndex - firstVisibleItem);
            // An off-screen row has no view to fade, so the end handler runs at once and the item
            // is still removed.
            if (currentRemoveView == null) {
                new RemoveAnimationListener(this, listView, itemIndex).onAnimationEnd(alphaAnimation);
                return;
            }
            currentRemoveView.startAnimation(alphaAnimation);
            // Only the children after the removed one slide; with item 7 and first visible 5,
            // children 3 to the last move.
            for (int k = itemIndex + 1 - firstVisibleItem; k < listView.getChildCount(); ++k) {
                View itemView = listView.getChildAt(k);
                itemView.startAnimation(itemAlphaAnim);
            }
        }
    }

    public void addItem(TransferItem item) {
    	this.adapter.refreshItem(item);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        Preconditions.checkNotNull(this.adapter);
        this.adapter.setItems(items);
    }

    public void setScrollPending(boolean pending) {
        this.scrollPending = pending;
    }

	public void removeItem(TransferItem item) {
		this.adapter.refreshIcon(item);
	}

    public void updateItems(List items) {
        // The other item methods use the adapter directly; this one logs and returns when it is
        // missing.
        if (this.adapter == null) {
            Logger.debug("UI.Progress.ProgressFragment", "adapter is not ready");
            return;
        }

        /**
         * 1.更新列表内容
         */
        setItems(items);

        /**
         * 2.变换滚动条位置
         */
        if (this.scrollPending) {
            ListView listView = (ListView) getView().findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "express_progress_listview"));
            // Targets the count, one past the last index, so the list scrolls to its end.
            listView.smoothScrollToPosition(this.adapter.getCount(), this.adapter.getCount());
            this.scrollPending = false;
        }
    }

    public void refreshItem(TransferItem item) {
    	adapter.updateItemState(item);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "layout", "express_progress_list"), container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "express_progress_listview"));
        this.adapter = new ProgressAdapter(getActivity(), listView);
        listView.setAdapter(this.adapter);
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(new ProgressScrollListener(this));
        // Below 750 as DeviceMemory reports it, the list's drawing caches are turned off and each
        // row sent to the scrap heap drops its own.
        if (DeviceMemory.getTotalMemory() < 750L) {
            listView.setDrawingCacheEnabled(false);
            listView.setAlwaysDrawnWithCacheEnabled(false);
            listView.setPersistentDrawingCache(0);
            listView.setRecyclerListener(new ScrapRecycleListener(this));
        }
        // A listener set after this point does not reach this adapter.
        this.adapter.setListener(this.listener);
    }
}
