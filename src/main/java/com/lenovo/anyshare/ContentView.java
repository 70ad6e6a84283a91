/*
 * Contract for a view that shows a list of content items of one type, supporting add, remove,
 * replace and clear, a count and a thumbnail source.
 */
package com.lenovo.anyshare;

import java.util.List;

public interface ContentView {

	public abstract void addItem(ContentItem item);

	public abstract void setType(ContentType type);

	public abstract void setItems(List items);

	public abstract void removeItem(ContentItem item);

	public abstract void clearItems();

	public abstract int getCount();

	public abstract List getData();

	public abstract void setSource(ThumbnailLoader thumbnailLoader);

}
