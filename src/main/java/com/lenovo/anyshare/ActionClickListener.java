/*
 * Forwards a click on an item view to the builder's action listener as a primary action, and does
 * nothing when no listener is set.
 */
package com.lenovo.anyshare;

import android.view.View;

class ActionClickListener
  implements View.OnClickListener
{
  final ItemViewBuilder holder;

  ActionClickListener(ItemViewBuilder holder)
  {
    this.holder = holder;
  }

  public void onClick(View view) {
    if (this.holder.actionListener == null) {
      return;
    }

    this.holder.actionListener.onViewPrimary(view);
  }
}
