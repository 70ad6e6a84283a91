/*
 * Maps item view actions onto the content view: primary opens the item, long primary toggles its
 * check, and secondary passes a media item to the item listener. Each action is ignored while the
 * view is not interactive or that item view is animating.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.content.base.BaseTabContentView;

public class ItemActionListener
  implements ViewActionListener
{
  final BaseTabContentView view;

  public ItemActionListener(BaseTabContentView contentView)
  {
    this.view = contentView;
  }

  public void onViewLongPrimary(View itemView)
  {
    if (BaseTabContentView.isInteractive(this.view))
      if (this.view.isAnimating(itemView))
        return;
      else
        BaseTabContentView.toggleChecked(this.view, itemView);
  }

  public void onViewPrimary(View itemView)
  {
    if (BaseTabContentView.isInteractive(this.view))
      if (this.view.isAnimating(itemView))
        return;
      else
        this.view.openItem(itemView);
  }

  public void onViewSecondary(View itemView)
  {
    if (BaseTabContentView.isInteractive(this.view)) {
      if (this.view.isAnimating(itemView)) {
        return;
      }
      // The holder in the view tag supplies the bound item. Containers, sections, a null item or a
      // missing listener end the action here.
      ContentItem item = ((ItemViewHolder)itemView.getTag()).item;
      if ((item == null) || ((item instanceof ContentContainer)) || ((item instanceof ContentSection)) || (this.view.itemListener == null))
        return;
      this.view.itemListener.onItemSecondary(itemView, (MediaItem)item, null);
    }
  }
}
