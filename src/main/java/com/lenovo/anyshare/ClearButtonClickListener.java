/*
 * Handles a tap on the gift box clear button by emptying the floating view, which also closes its
 * overlay window, and then telling its listener, if one is set, that the box closed.
 */
package com.lenovo.anyshare;

import android.view.View;

class ClearButtonClickListener implements android.view.View.OnClickListener
{
    final GiftBoxFloatingView floatingView;
    ClearButtonClickListener(GiftBoxFloatingView view)
    {
       floatingView = view;
    }

    @Override
    public void onClick(View v) {
        floatingView.clearItems();
        if(null != floatingView.listener)
            floatingView.listener.onGiftBoxClosed();
    }
}
