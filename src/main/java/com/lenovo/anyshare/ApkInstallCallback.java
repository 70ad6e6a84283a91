/*
 * Installs a received APK and reports the result: doInBackground calls AppInstallUtils.install
 * with the owner's context and the app's file path and sets installed only when it returns 0, then
 * callback posts ContentActions.notifyAppInstall with that flag.
 */
package com.lenovo.anyshare;

class ApkInstallCallback extends AsyncTask2 {

	final HistoryItemView2 owner;
	final AppContent app;
	private boolean installed;
	
	ApkInstallCallback(HistoryItemView2 owner,
			AppContent app) {
		super();
		this.owner = owner;
		this.app = app;
		
		this.installed = false;
	}
	
	@Override
	public void doInBackground() {
		int result = AppInstallUtils.install(owner.context,
				app.getFilePath());
		if (result == 0) {
			this.installed = true;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lenovo.anyshare.BaseTask#onError(java.lang.Exception)
	 */
	@Override
	public void callback(Exception e) {
		ContentActions.notifyAppInstall(owner.context,
				app.getName(),
				app.getPackageName(), false, this.installed);
	}
}
