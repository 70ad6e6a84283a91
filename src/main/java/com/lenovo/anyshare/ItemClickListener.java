package com.lenovo.anyshare;

import android.view.View;

/**
 * Sends row clicks on by view id: the send or receive operation button goes to the adapter's
 * operation handler, and the entity icon goes to its open handler. Any other id does nothing.
 */
class ItemClickListener implements View.OnClickListener {

    final ProgressAdapter adapter;

    ItemClickListener(ProgressAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Ids are resolved by name through ResourceHelper on each click, not read from compiled
        // constants.
        if (id == ResourceHelper.getResId(adapter.context, "id", "operation_send_icon")
                || id == ResourceHelper.getResId(adapter.context, "id", "operation_receive_icon")) {
            ProgressAdapter.onOperationClick(adapter, v);
        }

        if (id == ResourceHelper.getResId(adapter.context, "id", "entity_icon")) {
            ProgressAdapter.onEntityIconClick(adapter, v);
        }
    }
}
