/*
 * Base list adapter over a replaceable item list. Positions double as item ids, and subclasses
 * build the rows using the inflater, the thumbnail source and the view mode.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ContentAdapter
  extends BaseAdapter
{
  protected Context context;
  protected List items;
  protected LayoutInflater inflater;
  protected ThumbnailLoader source;
  protected int viewMode = 0;

  public ContentAdapter(Context context, List items)
  {
    this.context = context;
    this.items = items;

    this.inflater = LayoutInflater.from(this.context);
  }

  public final List getItems() {
    return this.items;
  }

  public void setViewMode(int mode) {
    this.viewMode = mode;
  }

  public final void setSource(ThumbnailLoader source) {
    this.source = source;
  }

  /**
   * Only swaps the reference; it does not call notifyDataSetChanged, so callers must do that for
   * the list to redraw.
   */
  public final void setItems(List items) {
    this.items = items;
  }

  /**
   * The list must be non-null whenever the list view asks for the count.
   */
  public int getCount() {
    return this.items.size();
  }

  public final Object getItem(int position) {
    return this.items.get(position);
  }

  /**
   * Ids are positions, so an id follows a row's place, not its item, when the list changes.
   */
  public final long getItemId(int position) {
    return position;
  }
}
