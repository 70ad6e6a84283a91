/*
 * Handles a row's delete tap by removing the item from the floating view, then reporting it as
 * picked to the view's listener if one is set.
 */
package com.lenovo.anyshare;

class ItemClickForwarder implements ItemListener2 {
    final GiftBoxFloatingView floatingView;
    ItemClickForwarder(GiftBoxFloatingView view)
    {
        floatingView = view;
    }

    @Override
    public void onItemDelete(ContentItem item) {
        floatingView.removeItem(item);
        if(floatingView.listener != null)
            floatingView.listener.onGiftBoxItemPicked(item);
    }
}
