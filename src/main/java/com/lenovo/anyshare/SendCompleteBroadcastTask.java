/*
 * Timer task that, while the activity still has a session, removes the activity from the first
 * finish connection's listeners and broadcasts the SENDCOMPLETE intent. Without a session it does
 * nothing.
 */
package com.lenovo.anyshare;

import android.content.Intent;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

import java.util.TimerTask;

public class SendCompleteBroadcastTask extends TimerTask{


	final SendProgressActivity activity;
	
	public SendCompleteBroadcastTask(SendProgressActivity activity) {
		
		this.activity = activity;
		
	}

	@Override
	public void run() {

		if (SendProgressActivity.getSession(activity) != null) {
			
			((ShareListener) SendProgressActivity.getFinishConnection(activity).get(0))
			.removeListener(activity);

			activity.sendBroadcast(new Intent(
					"com.lenovo.anyshare.intent.SENDCOMPLETE"));

		}
	
	}

}
