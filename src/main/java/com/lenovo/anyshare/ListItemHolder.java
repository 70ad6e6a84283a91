/*
 * Row holder for the file list adapter that adds title and subtitle text views.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

class ListItemHolder extends ItemViewHolder
{
  final FileListAdapter adapter;
  TextView subtitle;
  TextView title;

  ListItemHolder(FileListAdapter adapter)
  {
    this.adapter = adapter;
  }
}
