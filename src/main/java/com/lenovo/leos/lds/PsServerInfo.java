package com.lenovo.leos.lds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.lsf.address.ServerAddressManager;

public final class PsServerInfo {

	/**
	 * Runs one remote lookup. Its fields are volatile because the polling caller reads them from
	 * another thread while this one writes them.
	 */
	static class QueryServerThread extends Thread {
		private Context context;
		private String sid;
		private volatile String[] serverAddresses = null;
		private volatile boolean isFinish = false;
		
		public QueryServerThread(Context context, String sid) {
			this.context = context;
			this.sid = sid;
			setName("QueryServerUrl");
			setUncaughtExceptionHandler(new UncaughtExceptionHandler(){
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					Log.w("PsServerInfo", "lds.queryServerUrl", ex);
				}
			});
		}
		
		public String[] getServerAddresses() {
			return serverAddresses;
		}
		
		public boolean isFinish() {
			return isFinish;
		}
		
		@Override
		public void run() {
			try {
				serverAddresses = ServerAddressManager.getServerAddresses(context, sid);
				if (serverAddresses != null && serverAddresses.length > 0) {
					LogHelper.i("PsServerInfo", "getServerAddresses(sid:"+sid+", url:"+serverAddresses[0]);
					saveServerAddressesInLocal(context, sid, serverAddresses);
				} else {
					LogHelper.i("PsServerInfo", "getServerAddresses(sid:"+sid+", null:");
				}
			} catch (Exception e) {
				Log.w("PsServerInfo", "lds.queryServerUrl", e);
			} finally {
				// Set in finally so the poller stops waiting even when the lookup throws;
				// serverAddresses then holds whatever had been assigned before the failure,
				// possibly null.
				isFinish = true;
			}
		}
	}
	
	//serverAddresses with ';'
	private static void saveServerAddressesInLocal(Context context, String sid, String serverAddresses[]) {
		if (serverAddresses == null || serverAddresses.length == 0)
			return;
		StringBuffer sb = new StringBuffer();
		int j = serverAddresses.length;
		for (int i=0; i < j; i++) {
			if (i > 0) {
				sb.append(";");
			}
			sb.append(serverAddresses[i]);
		}
		String addresses = sb.toString();
		SharedPreferences sp = context.getSharedPreferences("Ams", Context.MODE_PRIVATE);
		sp.edit().putString(sid+".ServerAddresses", addresses).commit();
	}
	
	/**
	 * Splits the cached string back on ';'. An absent or empty value gives null, and String.split
	 * drops trailing empty pieces.
	 */
	public static String[] getServerAddressesFromLocal(Context context, String sid) {
		SharedPreferences sp = context.getSharedPreferences("Ams", Context.MODE_PRIVATE);
		String addresses = sp.getString(sid+".ServerAddresses", null);
		String serverAddresses[] = null;
		if (!TextUtils.isEmpty(addresses)) {
			serverAddresses = addresses.split(";");
		}
		return serverAddresses;
	}
	
	/**
	 * timeout counts 50 ms ticks, so 500 allows about 25 s. With timeout 0 or less the method
	 * returns at once, usually with null, while the started thread keeps running and may fill the
	 * cache afterwards.
	 */
	private static String[] queryServerAddressesFromRemote(Context context, String sid, int timeout) {
		LogHelper.i("PsServerInfo", "queryServerUrl(sid:" + sid + ", wait:" + timeout*50);
		QueryServerThread t = new QueryServerThread(context, sid);
		t.start();
		if (timeout > 0) {
			int count = 0;
			// poll every 50ms until the thread finishes or the wait runs out
			while (!t.isFinish()) {
				count++;
				if (count > timeout) {
					break;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
			// When time runs out the loop exits with count at timeout + 1. interrupt() only flags
			// the thread, so the returned value may be null while the lookup carries on in the
			// background.
			if (count >= timeout && t.isAlive()) {
				t.interrupt();
			}
			LogHelper.i("PsServerInfo", "queryServerUrl(sid:" + sid + ", wait:"
					+ count * 50);
		}
		return t.getServerAddresses();
	}
	
	/**
	 * The cached address only (no remote lookup), for start-up; null when none is cached.
	 */
	public static String queryServerUrlForInit(Context context, String sid, int index) {
		String serverAddresses[] = getServerAddressesFromLocal(context, sid);
		if (serverAddresses == null || serverAddresses.length == 0 || TextUtils.isEmpty(serverAddresses[0])) {
			return null;
		}
		String url = serverAddresses[index >= 0 && index < serverAddresses.length ? index : 0];
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		return url.endsWith("/") ? url : url + "/";
	}

	public static String queryServerUrl(Context context) {
		return queryServerUrl(context, "rapp002", 0);
	}
	
	public static String queryServerUrl(Context context, String sid, int index) {
		return queryServerUrl(context, sid, false, index);
	}
	
	public static String queryServerUrl(Context context, String sid, boolean forceRefresh, int shift) {
		String url = null;
		if (!forceRefresh) {
			String serverAddresses[] = getServerAddressesFromLocal(context, sid);
			if (serverAddresses != null && serverAddresses.length > 0) {
				// A negative shift gives a negative remainder and so picks the first address.
				// Otherwise shift wraps around the list: shift 5 over 3 addresses picks index 2.
				int index = shift % serverAddresses.length;
				if (index >= 0 && index < serverAddresses.length) {
					url = serverAddresses[index];
				} else {
					url = serverAddresses[0];
				}
			}
		}
		// The remote lookup runs when the cache gave nothing usable or a refresh is forced. Its
		// pick replaces the cached one only when it returns addresses.
		if (TextUtils.isEmpty(url) || forceRefresh) {
			String serverAddresses[] = queryServerAddressesFromRemote(context, sid, 500);
			if (serverAddresses != null && serverAddresses.length > 0) {
				int index = shift % serverAddresses.length;
				if (index >= 0 && index < serverAddresses.length) {
					url = serverAddresses[index];
				} else {
					url = serverAddresses[0];
				}
			}
		}
		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http")) {
				url = "http://" + url;
			}
			if (!url.endsWith("/")) {
				url = url + "/";
			}
		} else {
			// A fixed default is used only for "rapp002" on a forced refresh; every other failure
			// returns null.
			if("rapp002".equalsIgnoreCase(sid) && forceRefresh) {
				//default url
				LogHelper.i("PsServerInfo", "queryServerUrl(sid:" + sid + ", url:default");
				url="http://ams.store.example/";
			}
		}
		return url;
	}
}
