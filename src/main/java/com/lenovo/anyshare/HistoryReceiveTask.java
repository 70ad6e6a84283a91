package com.lenovo.anyshare;

import com.lenovo.anyshare.history.HistoryFragment;

/**
 * 历史记录接收任务
 */
class HistoryReceiveTask extends AsyncTask2 {
	final HistoryBroadcastReceiver receiver;

	HistoryReceiveTask(HistoryBroadcastReceiver instance) {
		this.receiver = instance;
	}

	@Override
	public void doInBackground() {
		// The same sequence as ClearHistoryCallback: the service's first entry is cast to
		// ShareListener, sharing is deactivated, then onStart is called.
		ShareListener listener = (ShareListener) HistoryFragment.getService(receiver.fragment).get(0);
		ShareManager.getInstance().setActive(false);
		listener.onStart();
	}

	@Override
	public void callback(Exception error) {
		HistoryFragment.getHistoryAdapter(receiver.fragment).reload();
		long total = ShareManager.getInstance().getTotal(TransferDirection.SEND)
				+ ShareManager.getInstance().getTotal(TransferDirection.RECEIVE);
		// Loading reflects whether any sent or received totals remain after the reload.
		receiver.fragment.setLoading(total > 0);
	}

}
