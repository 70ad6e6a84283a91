/*
 * Hosts a ProgressFragment that shows the transfer list and creates it lazily in the
 * progress_content container the first time items are shown or added. Subclasses implement the
 * three abstract item callbacks, which the fragment reaches through a ProgressListenerAdapter
 * wrapping this activity. The hotspot flag is stored here so that a fragment created later starts
 * with the same scroll-pending setting.
 */
package com.lenovo.anyshare;

import android.support.v4.app.FragmentTransaction;

import java.util.List;

public abstract class BaseProgressActivity extends BaseDialogActivity {

    private ProgressFragment progressFragment;
    /**
     * Kept so that initFragment can apply the last value given to setHotspotMode, even when it was
     * set before any fragment existed.
     */
    private boolean hotspotMode = false;

    protected void setProgressMode(int progressMode) {
        if (progressFragment != null) {
            progressFragment.animateRemove(progressMode);
        }
    }

    public abstract void onItemClick(TransferItem item2);

    protected void showSendItems(List<TransferItem> items) {
        // Creates and attaches the fragment on first use, so callers need no separate setup call;
        // showReceiveItems and addItem use the same check.
        if (progressFragment == null) {
            initFragment();
        }
        progressFragment.updateItems(items);
    }

    protected void setHotspotMode(boolean hotspot) {
        hotspotMode = hotspot;
        if (progressFragment != null) {
            progressFragment.setScrollPending(hotspot);
        }
    }

    public abstract void onItemRetry(TransferItem item2);

    protected void showReceiveItems(List<TransferItem> items) {
        if (progressFragment == null) {
            initFragment();
        }
        progressFragment.setItems(items);
    }

    public abstract void onItemCancel(TransferItem item2);

    protected void initFragment() {
        progressFragment = new ProgressFragment();
        progressFragment.setListener(new ProgressListenerAdapter(this));
        progressFragment.setScrollPending(hotspotMode);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace takes out whatever fragment sits in the progress_content container, and commit
        // schedules the transaction instead of running it at once.
        transaction.replace(ResourceHelper.getResId(this, "id", "progress_content"), progressFragment);
        transaction.commit();
    }

    protected void addItem(TransferItem item2) {
        if (progressFragment == null) {
            initFragment();
        }

        progressFragment.addItem(item2);
    }

    protected void updateItem(TransferItem item2) {
        if (progressFragment != null) {
            progressFragment.removeItem(item2);
        }
    }

    protected void removeItem(TransferItem item2) {
        if (progressFragment != null){
            progressFragment.refreshItem(item2);
        }
    }
}
