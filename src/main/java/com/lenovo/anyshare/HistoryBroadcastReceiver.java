/*
 * Receiver bound to a HistoryFragment. Every intent it receives, whatever its action, queues a
 * HistoryReceiveTask, which deactivates sharing, starts the first service listener and then
 * reloads the adapter.
 */
package com.lenovo.anyshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.anyshare.history.HistoryFragment;

/**
 * 历史记录广播接收器
 */
public class HistoryBroadcastReceiver extends BroadcastReceiver {

	final HistoryFragment fragment;

	/**
	 * 构造
	 * 
	 * @param fragment
	 */
	public HistoryBroadcastReceiver(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 任务处理接收动作
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		TaskExecutor.execute(new HistoryReceiveTask(HistoryBroadcastReceiver.this));
	}

}
