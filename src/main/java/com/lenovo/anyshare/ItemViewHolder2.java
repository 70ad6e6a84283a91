/*
 * Row view holder for the gift box list, adding name, size and delete views to the base holder.
 */
package com.lenovo.anyshare;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder2 extends ItemViewHolder {
    final GiftBoxAdapter adapter;
    ItemViewHolder2(GiftBoxAdapter adapter1)
    {
       adapter = adapter1;
    }

    TextView nameView;
    TextView sizeView;
    ImageView deleteView;
}
