/*
 * Turns JSON "open" and "close" requests into calls on two remote reverse-tethering services and
 * reports each result as JSON through a LocationCallback. The first request of each kind only
 * starts and binds its service. StartServiceConnection or StopServiceConnection then makes the
 * call on connect and reports it, and later requests call the stored binder directly. Those
 * connection objects write startBinder, stopBinder and the bound flags, which is why these fields
 * are package-private.
 */
package com.lenovo.magicplus.device.tethering;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.magicplus.device.LocationCallback;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.reversetethering.IReverseTetheringStart;
import com.lenovo.reversetethering.IReverseTetheringStop;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseTetheringManager {

	LocationCallback callback = null;
	private Context context = null;

	/**
	 * Kept private so every instance gets a context, which handleAction and finalize use without a
	 * null check.
	 */
	private ReverseTetheringManager() {
	}

	public ReverseTetheringManager(Context context, LocationCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void handleAction(JSONObject jsonObject) {
		String action = "";
		Logger.debug("ReverseTethering", "msg_json=" + jsonObject);
		try {
			// If "action" is absent, action stays "" and none of the branches below runs.
			action = jsonObject.getString("action");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (action.equals("open")) {
			context.startService(new Intent(
					"com.lenovo.reversetetheringdeamon.IReverseTetheringStart"));
			Log.d("ReverseTethering", "mBoundStart is " + startBound);
			// Until bound, the result is reported by StartServiceConnection.onServiceConnected
			// instead of here.
			if (!startBound) {
				context.bindService(new Intent(
						"com.lenovo.reversetetheringdeamon.IReverseTetheringStart"),
						startConnection, Context.BIND_AUTO_CREATE);
			} else {
				try {
					String result;
					try {
						result = startBinder.start();
					} catch (RemoteException e) {
						e.printStackTrace();
						// A failed remote call is still reported, with the exception text as the
						// result.
						result = String.valueOf(e);
					}
					JSONObject obj = new JSONObject();
					obj.put("msg_type", "reverse_tethering");
					obj.put("action", "open");
					obj.put("result", result);
					if (callback != null) {
						Log.d("ReverseTethering", "open return " + obj);
						callback.onResult(obj.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else if (action.equals("close")) {
			context.startService(new Intent(
					"com.lenovo.reversetetheringdeamon.IReverseTetheringStop"));
			Log.d("ReverseTethering", "mBoundStop is " + stopBound);
			if (!stopBound) {
				context.bindService(new Intent(
						"com.lenovo.reversetetheringdeamon.IReverseTetheringStop"),
						stopConnection, Context.BIND_AUTO_CREATE);
			} else {
				try {
					String result = stopBinder.stop();
					JSONObject obj = new JSONObject();
					obj.put("msg_type", "reverse_tethering");
					obj.put("action", "close");
					obj.put("result", result);
					if (callback != null) {
						Log.d("ReverseTethering", "close return " + obj);
						callback.onResult(obj.toString());
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else if (action.equals("query")) {
			Log.d("ReverseTethering", "query is not supported currently");
		}
	}

	IReverseTetheringStart startBinder = null;
	IReverseTetheringStop stopBinder = null;
	boolean startBound = false; // 判断与远程Service是否建立了连接
	boolean stopBound = false; // 判断与远程Service是否建立了连接
	private ServiceConnection startConnection = new StartServiceConnection(this);

	private ServiceConnection stopConnection = new StopServiceConnection(this);

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Only connections whose bound flags are set are unbound.
		if (startBound)
			context.unbindService(startConnection);
		if (stopBound)
			context.unbindService(stopConnection);
	}
}
