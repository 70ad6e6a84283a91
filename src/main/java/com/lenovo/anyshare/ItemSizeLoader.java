/*
 * Background task that reads a file folder's size in run and hands it to the adapter for one row,
 * keyed by the position that row had when the task was created.
 */
package com.lenovo.anyshare;

class ItemSizeLoader extends BaseTask
{
    final GiftBoxAdapter adapter;
    final FileFolder item;
    final int position;
    final ItemViewHolder2 holder;

    ItemSizeLoader(GiftBoxAdapter adapter, FileFolder item, int position, ItemViewHolder2 holder)
    {
        super();
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.holder = holder;
        // Starts at 0, so showing it before run finishes shows a zero size.
        size = 0L;
    }

    @Override
    public void run()
    {
        size = item.getSize();
    }

    // Only shows the size if the holder has not been reused for another position
    @Override
    public void onError(Exception exception)
    {
        if(position == holder.position)
            adapter.showSize(holder, size);
    }

    long size;
}
