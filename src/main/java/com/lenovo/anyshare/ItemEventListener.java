/*
 * Receives primary and secondary actions on an item, with its view and its parent container, which
 * may be null.
 */
package com.lenovo.anyshare;

import android.view.View;

public abstract interface ItemEventListener
{
  public abstract void onItemPrimary(View view, ContentItem item, ContentContainer container);

  public abstract void onItemSecondary(View view, ContentItem item, ContentContainer container);
}
