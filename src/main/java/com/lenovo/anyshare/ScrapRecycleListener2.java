/*
 * When the list moves a row to its scrap heap, this frees the row's drawing cache.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.AbsListView;

import com.lenovo.anyshare.content.base.BaseTabContentView;

public class ScrapRecycleListener2
  implements AbsListView.RecyclerListener
{
  final BaseTabContentView view;

  public ScrapRecycleListener2(BaseTabContentView contentView)
  {
    this.view = contentView;
  }

  public void onMovedToScrapHeap(View scrapView)
  {
    scrapView.destroyDrawingCache();
  }
}
