package com.lenovo.anyshare;

import com.lenovo.anyshare.history.HistoryActivity;

/**
 * 清除历史记录的回调任务
 */
class ClearHistoryCallback extends AsyncTask2 {

	final ClearHistoryTask owner;

	ClearHistoryCallback(ClearHistoryTask instance) {
		owner = instance;
	}

	@Override
	public void doInBackground() {
		// The service's first entry must be a ShareListener or the cast fails. Sharing is
		// deactivated before onStart is called.
		ShareListener listener = (ShareListener) HistoryActivity.getService(owner.activity).get(0);
		ShareManager.getInstance().setActive(false);
		listener.onStart();
	}

	@Override
	public void callback(Exception error) {
	}

}
