/*
 * Relays SendListener callbacks to a HistoryFragment: progress to updateProgress, results with
 * their isFull flag to onTransferResult, and added items to resendItems.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.history.HistoryFragment;

import java.util.Collection;

public class HistoryShareListener implements SendListener {

    final HistoryFragment fragment;

    /**
     * 构造
     *
     * @param fragment
     */
    public HistoryShareListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(ContentSource2 item, long current, long total) {
        HistoryFragment.updateProgress(fragment, item, current, total);
    }

    @Override
    public void onResult(ContentSource2 item, boolean success, TransferException error, boolean isFull) {
        // isFull is forwarded unchanged, whereas HistorySendListener passes false.
        HistoryFragment.onTransferResult(fragment, item, success, error, isFull);
    }

    @Override
    public void onItemsAdded(Collection items) {
        HistoryFragment.resendItems(fragment, items);
    }
}
