/*
 * Row delete handler for a GiftBox that removes the item from the box, then reports it as picked
 * to the box's listener, fetched through GiftBox.getListener, when one is set.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.widget.GiftBox;

public class GiftBoxItemListener implements ItemListener2
{

    public GiftBoxItemListener(GiftBox giftbox)
    {
        giftBox = giftbox;
    }

    @Override
    public void onItemDelete(ContentItem contentitem)
    {
        giftBox.removeItem(contentitem);
        if(GiftBox.getListener(giftBox) != null)
            GiftBox.getListener(giftBox).onGiftBoxItemPicked(contentitem);
    }

    final GiftBox giftBox;
}
