/*
 * Carries an observer event from HistoryItemView.update to the view's dispatchUpdate and runs it
 * in the task's callback step. Any exception from dispatching is caught and only its message is
 * logged.
 */
package com.lenovo.anyshare;

import java.util.Observable;

class ItemUpdateTask
  extends AsyncCallback
{
  final HistoryItemView owner;
  final Observable observable;
  final Object data;
  
  ItemUpdateTask(HistoryItemView item, Observable observable, Object data)
  {
    this.owner = item;
    this.observable = observable;
    this.data = data;
  }
  
  @Override
  public void callback(Exception error)
  {
    try
    {
      HistoryItemView.callDispatchUpdate(this.owner, this.observable, this.data);
    }
    catch (Exception e)
    {
      Logger.v("ItemView", e.getMessage());
    }
  }
}
