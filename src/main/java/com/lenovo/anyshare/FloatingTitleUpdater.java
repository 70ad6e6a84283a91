/*
 * Task that sums the gift box's total size in run and, in onError, writes the item count and
 * formatted size into the floating title while the title view still exists.
 */
package com.lenovo.anyshare;

import android.app.Activity;

class FloatingTitleUpdater extends BaseTask
{
    final GiftBoxFloatingView floatingView;
    FloatingTitleUpdater(GiftBoxFloatingView view)
    {
        super();
        this.floatingView = view;
    }

    @Override
    public void run() {
        // Kept in a field because onError reads it; if onError runs before run has set it, the
        // title shows a size of zero.
        size = floatingView.adapter.getTotalSize();
    }

    @Override
    public void onError(Exception e) {
        // titleView is cleared when the overlay is removed, so an update that arrives late is
        // skipped.
        if(floatingView.titleView != null)
        {
            Activity activity = floatingView.activity;
            int stringId = ResourceHelper.getResourceId(floatingView.activity, "string", "anyshare_share_items_info_count_size");
            Object args[] = new Object[2];
            args[0] = Integer.valueOf(floatingView.adapter.getCount());
            args[1] = SizeFormatter.format(size);
            CharSequence charsequence = activity.getString(stringId, args);
            floatingView.titleView.setText(charsequence);
        }
    }

    private long size;
}
