/*
 * Forwards transfer events to static HistoryFragment hooks: progress to updateProgress, results to
 * onTransferResult, and added items to resendItems. The start event is only logged.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.history.HistoryFragment;

import java.util.Collection;

public class HistorySendListener implements ReceiveListener {

    final HistoryFragment fragment;

    /**
     * 构造
     * 
     * @param fragment
     */
    public HistorySendListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStarted(ContentSource2 device, long length) {
        Logger.d("HistoryFragment", "send listener on started:" + device);
    }

    @Override
    public void onProgress(ContentSource2 item, long currentSize, long totalSize) {
        HistoryFragment.updateProgress(fragment, item, currentSize, totalSize);
    }

    @Override
    public void onResult(ContentSource2 item, boolean success, TransferException error) {
        // False is passed as the last argument to onTransferResult. HistoryShareListener passes
        // its isFull flag there instead.
        HistoryFragment.onTransferResult(fragment, item, success, error, false);
    }

    @Override
    public void onItemsAdded(Collection items) {
    	HistoryFragment.resendItems(fragment, items);
    }
}
