/*
 * Click handler bound to one row's delete button and item; on tap it hands that item to the
 * adapter's item listener, or does nothing if none is set.
 */
package com.lenovo.anyshare;

import android.view.View;

class ItemDeleteClickListener implements android.view.View.OnClickListener
{
    final GiftBoxAdapter adapter;
    final ContentItem item;

    ItemDeleteClickListener(GiftBoxAdapter adapter2, ContentItem item2)
    {
        adapter = adapter2;
        item = item2;
    }

    @Override
    public void onClick(View v) {
        if(adapter.itemListener != null)
            adapter.itemListener.onItemDelete(item);
    }
}
