/*
 * Loads a history row's thumbnail in the background step and puts it into the row's image view,
 * dropping the result if the view was rebound to another position in the meantime. Received items
 * use loadThumbnail and sent items loadThumbnailSync.
 */
package com.lenovo.anyshare;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

class ThumbnailLoadTask
  extends AsyncTask2
{
  final HistoryItemView owner;
  Drawable thumbnail = null;
  int startPosition;
  HistoryItemView3 itemView;
  boolean stale = false;
  
  ThumbnailLoadTask(HistoryItemView item)
  {
    this.owner = item;
    this.startPosition = item.position;
    this.itemView = item;
  }
  
  @Override
  public void doInBackground()
  {
    if (this.itemView.getPosition() != this.startPosition)
    {
      this.stale = true;
    }
    else
    {
      // The image view's layout width is used for both dimensions; the cast requires
      // RelativeLayout params.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.owner.imageView.getLayoutParams();
      int size = params.width;
      if (this.owner.shareItem.getRecord().getDirection() == TransferDirection.RECEIVE) {
        this.thumbnail = this.owner.loadThumbnail(this.owner.context, this.owner.shareItem, size, size);
      } else {
        this.thumbnail = this.owner.loadThumbnailSync(this.owner.context, this.owner.shareItem, size, size);
      }
    }
  }
  
  @Override
  public void callback(Exception error)
  {
    if (!this.stale)
    {
      if (this.thumbnail != null) {
        this.owner.shareItem.setThumbnail(this.thumbnail);
      }
      // When loading produced nothing, the record's previously stored thumbnail, possibly null, is
      // shown.
      this.owner.imageView.setImageDrawable(this.owner.shareItem.getThumbnail());
    }
  }
}
