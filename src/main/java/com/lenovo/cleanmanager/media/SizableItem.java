/*
 * Gives an item's size as a long, for the totals in SelectedItemSize.
 */
package com.lenovo.cleanmanager.media;

public interface SizableItem{
    public long getSize();
}
