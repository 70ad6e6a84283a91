package com.lenovo.anyshare;

import android.view.View;

/**
 * Receives primary, long-primary and secondary actions on an item view; the view identifies the
 * item.
 */
public abstract interface ViewActionListener
{
  public abstract void onViewLongPrimary(View view);

  public abstract void onViewPrimary(View view);

  public abstract void onViewSecondary(View view);
}
