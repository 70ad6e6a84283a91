/*
 * Captures the row position when created and, in the background step, flags itself stale if the
 * view has since moved to another position; the callback then reads the record's transfer state
 * and direction from the view's current share item.
 */
package com.lenovo.anyshare;

class ItemStateTask
  extends AsyncTask2
{
  final HistoryItemView owner;
  int startPosition;
  HistoryItemView view;
  boolean stale = false;
  
  ItemStateTask(HistoryItemView item)
  {
    this.owner = item;
    this.startPosition = item.position;
    this.view = item;
  }
  
  @Override
  public void doInBackground()
  {
    if (this.view.position != this.startPosition) {
      this.stale = true;
    }
  }
  
  @Override
  public void callback(Exception error)
  {
    ContentSource2 source = this.view.getShareItem().getRecord();
    TransferState state = source.getState();
    if (((this.stale) && (state == TransferState.PROCESSING)) || 
      (state != TransferState.COMPLETED) || 
      (source.getDirection() != TransferDirection.RECEIVE)) {
    }
  }
}
