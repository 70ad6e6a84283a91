/*
 * Callbacks the content pagers raise when a page's select-all toggles, passing that page's items,
 * or when an item is clicked or long-clicked.
 */
package com.lenovo.anyshare;

import android.view.View;

import java.util.List;

public abstract interface ContentPagersListener {
	public abstract void onCheckedChanged(boolean checked, List items);

	public abstract void onItemClick(View view, ContentItem item, ContentContainer container);

	public abstract void onItemLongClick(View view, ContentItem item, ContentContainer container);
}
