package com.lenovo.anyshare;

/**
 * Connects the adapter's ItemListener callbacks to the hosting activity. onItemAdded calls
 * onItemClick, onItemRemoved calls onItemRetry and onItemUpdated calls onItemCancel, each with the
 * same item.
 */
class ProgressListenerAdapter implements ItemListener {

    final BaseProgressActivity activity;

    ProgressListenerAdapter(BaseProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAdded(TransferItem item2) {
        activity.onItemClick(item2);
    }

    @Override
    public void onItemRemoved(TransferItem item2) {
        activity.onItemRetry(item2);
    }

    @Override
    public void onItemUpdated(TransferItem item2) {
        activity.onItemCancel(item2);
    }
}
