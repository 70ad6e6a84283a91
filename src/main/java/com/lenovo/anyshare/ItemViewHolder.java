/*
 * Per-row state attached to an item view: the bound item, position, state and flag ints, an
 * optional thumbnail and check box, and a name.
 */
package com.lenovo.anyshare;

import android.widget.ImageView;

public class ItemViewHolder
  implements ItemStateProvider
{
  public ImageView checkBox;
  public int flags;
  public ContentItem item;
  protected String name;
  public int position;
  public int state;
  public ImageView thumbnail;

  public ItemViewHolder()
  {
    // Position is -1 until a row position is set.
    this.position = -1;
    this.state = 0;
    this.flags = 0;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setCheckVisible(boolean visible) {
    // Rows without a check box ignore the request.
    if (this.checkBox == null)
      return;
    // Hiding uses GONE (8), so the row reflows without the box.
    this.checkBox.setVisibility(visible ? 0 : 8);
  }

  public ImageView getThumbnail() {
    return this.thumbnail;
  }

  public int getPosition() {
    return this.position;
  }

  public int getState()
  {
    return this.state;
  }

  public int getFlags()
  {
    return this.flags;
  }
}
