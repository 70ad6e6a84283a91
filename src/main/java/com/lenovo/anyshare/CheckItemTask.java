/*
 * Toggles one item's checked flag through the content view, then refreshes the views and reports a
 * primary action on that item, with no parent container, to the item listener.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.content.base.BaseTabContentView;

public class CheckItemTask extends BaseTask
{
  final ContentItem item;
  final View itemView;
  final BaseTabContentView view;

  public CheckItemTask(BaseTabContentView contentView, ContentItem item, View itemView)
  {
    this.view = contentView;
    this.item = item;
    this.itemView = itemView;
  }

  public void execute()
  {
    // A missing "checked" extra counts as false, so the first toggle checks the item.
    BaseTabContentView.setItemChecked(this.view, this.item, !this.item.getBooleanExtra("checked", false));
  }

  public void onFailure(Exception exception)
  {
    BaseTabContentView.refreshViews(this.view);
    if (this.view.itemListener != null)
      this.view.itemListener.onItemPrimary(this.itemView, this.item, null);
  }
}
