/*
 * Forwards a click to the builder's action listener as a long-primary action; nothing happens when
 * no listener is set.
 */
package com.lenovo.anyshare;

import android.view.View;

class SecondaryClickListener
  implements View.OnClickListener
{
  final ItemViewBuilder holder;

  SecondaryClickListener(ItemViewBuilder holder)
  {
    this.holder = holder;
  }

  public void onClick(View view)
  {
    if (this.holder.actionListener == null)
      return;
    this.holder.actionListener.onViewLongPrimary(view);
  }
}
