/*
 * Opens the media item bound to the clicked view through ContentActions, using the adapter's
 * context.
 */
package com.lenovo.anyshare;

import android.view.View;

class OpenFileClickListener
  implements View.OnClickListener
{
  final FileListAdapter adapter;

  OpenFileClickListener(FileListAdapter adapter)
  {
    this.adapter = adapter;
  }

  public void onClick(View view)
  {
    // The view tag must hold a holder whose item is a MediaItem; anything else fails these checks.
    ItemViewHolder holder = (ItemViewHolder)view.getTag();
    Preconditions.checkNotNull(holder);
    ContentItem item = holder.item;
    Preconditions.checkNotNull(item);
    Preconditions.checkArgument(item instanceof MediaItem);
    ContentActions.openItem(this.adapter.context, (MediaItem)item, null);
  }
}
