/*
 * Turns a long press on an item view into a secondary action on the builder's listener, and
 * reports the press as consumed even when no listener is set.
 */
package com.lenovo.anyshare;

import android.view.View;

class ActionLongClickListener
  implements View.OnLongClickListener
{
  final ItemViewBuilder holder;

  ActionLongClickListener(ItemViewBuilder holder)
  {
    this.holder = holder;
  }

  public boolean onLongClick(View view)
  {
    if (this.holder.actionListener == null) {
      return true;
    }

    this.holder.actionListener.onViewSecondary(view);
    return true;
  }
}
