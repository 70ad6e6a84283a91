package com.lenovo.anyshare;

/**
 * Picks the listener callback for a clicked row when TaskExecutor runs it. A selected send item
 * gets onItemUpdated, and anything else gets onItemAdded.
 */
class ItemClickTask implements Runnable {

    final ProgressAdapter adapter;
    final ProgressItemHolder holder;

    ItemClickTask(ProgressAdapter adapter, ProgressItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.item2.selected && holder.item2.source.getDirection() == TransferDirection.SEND) {
            adapter.listener.onItemUpdated(holder.item2);
        } else {
            adapter.listener.onItemAdded(holder.item2);
        }
    }
}
