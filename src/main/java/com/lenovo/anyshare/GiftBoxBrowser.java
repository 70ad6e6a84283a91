/*
 * Content view with selection mode that can also show and hide a gift box and report its events to
 * a listener.
 */
package com.lenovo.anyshare;

public abstract interface GiftBoxBrowser extends ContentView, SelectionMode
{
  public abstract void hideGiftBox();

  public abstract void setGiftBoxListener(GiftBoxListener listener);

  public abstract void showGiftBox();
}
