/*
 * List item click listener that toggles the clicked row's check state, unless the content view is
 * not interactive or that row is animating.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.anyshare.content.base.BaseTabContentView;

public class ItemClickListener2
  implements AdapterView.OnItemClickListener
{
  final BaseTabContentView view;

  public ItemClickListener2(BaseTabContentView contentView)
  {
    this.view = contentView;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // position and id are not used; the row view alone identifies the item.
    if (BaseTabContentView.isInteractive(this.view))
      if (this.view.isAnimating(view))
        return;
      else
        BaseTabContentView.toggleChecked(this.view, view);
  }
}
