package com.lenovo.lsf.push.ui;

import com.lenovo.lsf.push.ui.download.DownloadIntents;
import com.lenovo.lsf.push.ui.download.DownloadListener2;

final class DownloadCallback implements DownloadListener2 {
        
	final DownloadController owner;	
	
	DownloadCallback(DownloadController controller) {
		owner = controller;
	}

	@Override
	public final void onSuccess(String key, String fbid) {
		DownloadIntents.runTask(owner.context, new SuccessTask(this, fbid, key));
	}

	@Override
	public final void onFailed(String key, String fbid, String error) {
		DownloadIntents.runTask(owner.context, new FailedTask(this, fbid, key, error));
	}

	@Override
	public final void onFailedOnce(String key, String fbid, String error) {
		DownloadIntents.runTask(owner.context, new FailedOnceTask(this, fbid, key, error));
	}
}
