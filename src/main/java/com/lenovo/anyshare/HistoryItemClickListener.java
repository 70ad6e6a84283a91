/*
 * Click handler for a history row that logs a HistoryAction/View analytics event, then opens the
 * owner's record as it stands at click time through HistoryItemView.callOpenItem.
 */
package com.lenovo.anyshare;

import android.view.View;

class HistoryItemClickListener
  implements View.OnClickListener
{
  final HistoryItemView owner;
  
  HistoryItemClickListener(HistoryItemView owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    Analytics.getInstance().logEvent(this.owner.context, "HistoryAction", "View");
    HistoryItemView.callOpenItem(this.owner, this.owner.shareItem);
  }
}
