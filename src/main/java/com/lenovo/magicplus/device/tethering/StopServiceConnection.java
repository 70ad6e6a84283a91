/*
 * Does the same for the stop service as StartServiceConnection does for the start service: on
 * connect it stores the binder, sets stopBound, calls stop() and reports a "close" result. On
 * disconnect it clears both fields so the next close request binds again.
 */
package com.lenovo.magicplus.device.tethering;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.reversetethering.IReverseTetheringStop;

import org.json.JSONException;
import org.json.JSONObject;

class StopServiceConnection
implements ServiceConnection {
	final ReverseTetheringManager owner;

	StopServiceConnection(ReverseTetheringManager manager) {
		owner = manager;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		owner.stopBinder = IReverseTetheringStop.Stub.asInterface(service);
		owner.stopBound = true;
		try {
			String result = owner.stopBinder.stop();
			JSONObject obj = new JSONObject();
			obj.put("msg_type", "reverse_tethering");
			obj.put("action", "close");
			obj.put("result", result);
			if (owner.callback != null)
				owner.callback.onResult(obj.toString());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		owner.stopBinder = null;
		owner.stopBound = false;
	}
}
