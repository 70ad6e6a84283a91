/*
 * Receives gift box events: an item picked from it, and the box closing.
 */
package com.lenovo.anyshare;

public abstract interface GiftBoxListener
{
  public abstract void onGiftBoxClosed();

  public abstract void onGiftBoxItemPicked(ContentItem item);
}
