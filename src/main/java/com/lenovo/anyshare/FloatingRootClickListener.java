/*
 * Tapping the floating overlay's root view leaves selection mode, which removes the overlay window
 * from the screen.
 */
package com.lenovo.anyshare;

import android.view.View;

class FloatingRootClickListener implements android.view.View.OnClickListener {
  final GiftBoxFloatingView floatingView;
    FloatingRootClickListener(GiftBoxFloatingView view)
    {
        floatingView =view;
    }

    @Override
    public void onClick(View v) {
        floatingView.exitSelection();

    }
}
