/*
 * Installs a received app package in the background, then reports through
 * ContentActions.notifyAppInstall whether the install returned 0; HistoryItemView.openItem starts
 * it after sending its own install notice.
 */
package com.lenovo.anyshare;

class AppOpenTask
  extends AsyncTask2
{
  final HistoryItemView owner;
  
  final AppContent appItem;
  
  private boolean granted = false;
  
  AppOpenTask(HistoryItemView item, AppContent app)
  {
    this.owner = item;
    this.appItem = app;
  }
  
  @Override
  public void doInBackground()
  {
    if (AppInstallUtils.install(this.owner.context, this.appItem.getFilePath()) == 0) {
      this.granted = true;
    }
  }
  
  @Override
  public void callback(Exception error)
  {
    ContentActions.notifyAppInstall(this.owner.context, this.appItem.getName(), this.appItem.getPackageName(), false, this.granted);
  }
}
