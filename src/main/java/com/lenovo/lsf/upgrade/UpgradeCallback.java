/*
 * Wraps the UpgradeCheckThread that starts a download as the DownloadListener passed to
 * UpgradeDownloadThread.
 */
package com.lenovo.lsf.upgrade;

class UpgradeCallback implements DownloadListener {
	final UpgradeCheckThread owner;

	UpgradeCallback(final UpgradeCheckThread upgradeCheckThread) {
		owner = upgradeCheckThread;
	}

	@Override
	public void onDownloadFinished() {

	}
}
