/*
 * Receives the start service's binder for ReverseTetheringManager, stores it and marks it bound so
 * later open requests call it directly, then performs the pending open at once and reports it as
 * an "open" result. On disconnect it clears both fields, so the next open request binds again.
 */
package com.lenovo.magicplus.device.tethering;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.reversetethering.IReverseTetheringStart;

import org.json.JSONException;
import org.json.JSONObject;

class StartServiceConnection
implements ServiceConnection {
	final ReverseTetheringManager owner;

	StartServiceConnection(ReverseTetheringManager manager) {
		owner = manager;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		owner.startBinder = IReverseTetheringStart.Stub.asInterface(service);
		owner.startBound = true;
		try {
			String result;
			try {
				result = owner.startBinder.start();
			} catch (RemoteException e) {
				e.printStackTrace();
				// A remote failure is still reported, with the exception text as the result.
				result = String.valueOf(e);
			}
			JSONObject obj = new JSONObject();
			obj.put("msg_type", "reverse_tethering");
			obj.put("action", "open");
			obj.put("result", result);
			if (owner.callback != null)
				owner.callback.onResult(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		owner.startBinder = null;
		owner.startBound = false;
	}
}
