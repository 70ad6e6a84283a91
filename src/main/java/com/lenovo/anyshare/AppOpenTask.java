package com.lenovo.anyshare;

/**
 * Installs a received app silently, then reports the outcome through handleAppInstall.
 */
class AppOpenTask
  extends BaseTask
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
  public void execute()
  {
    // Only a return value of 0 counts as granted; any other result is reported as not granted.
    if (AppInstallUtils.silentInstall(this.owner.context, this.appItem.getFilePath()) == 0) {
      this.granted = true;
    }
  }
  
  @Override
  public void callback(Exception error)
  {
    ContentActions.handleAppInstall(this.owner.context, this.appItem.getName(), this.appItem.getPackageName(), false, this.granted);
  }
}
