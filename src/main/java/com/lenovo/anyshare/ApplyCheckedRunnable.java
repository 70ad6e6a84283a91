/*
 * Applies one checked state to every item in the content view, and for container items other than
 * file folders it also calls the view's container-level checked step.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.base.BaseTabContentView;

import java.util.List;

public class ApplyCheckedRunnable
  implements Runnable
{
  final boolean checked;
  final BaseTabContentView view;

  public ApplyCheckedRunnable(BaseTabContentView contentView, boolean checked)
  {
    this.view = contentView;
    this.checked = checked;
  }

  public void run()
  {
    for (ContentItem item : (List<ContentItem>) this.view.getAllData()) {
      BaseTabContentView.setItemChecked(this.view, item, this.checked);
      // File folders get only the item-level change and skip the container step.
      if ((item instanceof FileFolder))
        continue;
      // App folders and all other containers receive the same container-level update.
      if ((item instanceof AppFolder))
        BaseTabContentView.setContainerChecked(this.view, (ContentContainer)item, this.checked);
      else if ((item instanceof ContentContainer))
        BaseTabContentView.setContainerChecked(this.view, (ContentContainer)item, this.checked);
    }
  }
}
