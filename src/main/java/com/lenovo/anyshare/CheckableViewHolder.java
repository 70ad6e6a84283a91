/*
 * Row holder with a title, a subtitle and a check area whose look depends on whether the bound
 * item is a container.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.TextView;

public class CheckableViewHolder extends ItemViewHolder
{
  public View checkView;
  public TextView subtitle;
  final ItemViewBuilder owner;
  public TextView title;

  public CheckableViewHolder(ItemViewBuilder builder)
  {
    this.owner = builder;
  }

  public void setCheckVisible(boolean visible) {
    // For containers, showing the check hides "pick_all" (8) and shows "check" (0). Hiding does
    // the reverse but makes "check" INVISIBLE (4), so its space is kept.
    if ((this.item instanceof ContentContainer)) {
      // A container row without a check view is left unchanged.
      if (this.checkView != null) {
        this.checkView.findViewById(ResourceHelper.getIdentifier(this.owner.context, "id", "pick_all")).setVisibility(visible ? 8 : 0);
        this.checkView.findViewById(ResourceHelper.getIdentifier(this.owner.context, "id", "check")).setVisibility(visible ? 0 : 4);
      }
    }
    else
      super.setCheckVisible(visible);
  }
}
