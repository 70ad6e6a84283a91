package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records the app's events and posts them, with the device facts, to the analytics server that
 * ConfigManager names (meta-data lenovo:customReaperServer, else the saved ServerUrl).
 */
public final class AnalyticsTracker {
	private static final String TAG = "AnalyticsTracker";
	private static final AnalyticsTracker instance = new AnalyticsTracker();

	/** Messages the server hands back with an upload. */
	public interface OnMsgListener {
		void onReceive(Context context, String type, long timestamp, String traceId, String msg);
	}

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	private final List<JSONObject> uploadMsgs = new ArrayList<JSONObject>();
	private final Map<String, Long> timedEvents = new HashMap<String, Long>();
	private final Map<String, Long> pages = new HashMap<String, Long>();
	private Context context;
	private boolean initialized;
	private boolean reportEnabled = true;
	private String userId;
	private OnMsgListener msgListener;

	private AnalyticsTracker() {
	}

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public synchronized void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		ConfigManager.getInstance().init(context);
		initialized = true;
	}

	/** Initializes once; later calls keep the first set-up. */
	public synchronized void smartInitialize(Context ctx) {
		if (!initialized) {
			initialize(ctx);
		}
	}

	public synchronized boolean isTrackerInitialized() {
		return initialized;
	}

	public synchronized boolean isPermitReportData() {
		return initialized && reportEnabled && ConfigManager.getInstance().isEnabled();
	}

	public synchronized void enableReport() {
		reportEnabled = true;
	}

	public synchronized void disableReport() {
		reportEnabled = false;
	}

	public synchronized void setUserId(String id) {
		userId = id;
	}

	public String getApplicationToken() {
		return initialized ? ConfigManager.getInstance().getApplicationToken() : null;
	}

	public DeviceInfo getDeviceInfo(Context ctx) {
		return ConfigManager.getInstance().buildDeviceInfo(ctx);
	}

	public void setOnMsgListener(OnMsgListener listener) {
		msgListener = listener;
	}

	public void trackEvent(String category, String action, String label, int value) {
		trackEvent(category, action, label, value, null);
	}

	public void trackEvent(String category, String action, String label, int value, ParamMap paramMap) {
		JSONObject event = new JSONObject();
		try {
			event.put("category", category);
			event.put("action", action);
			event.put("label", label == null ? "" : label);
			event.put("value", value);
			event.put("time", System.currentTimeMillis());
			if (userId != null) {
				event.put("userId", userId);
			}
			if (paramMap != null) {
				JSONObject params = new JSONObject();
				for (Map.Entry<Integer, String[]> p : paramMap.getParams().entrySet()) {
					params.put(String.valueOf(p.getKey()), new JSONArray().put(p.getValue()[0]).put(p.getValue()[1]));
				}
				event.put("params", params);
				event.put("extras", new JSONObject(paramMap.getExtras()));
			}
		} catch (Exception e) {
			Log.w(TAG, "bad event " + category + "/" + action, e);
			return;
		}
		synchronized (this) {
			events.add(event);
		}
	}

	public synchronized void trackEventBegin(String action) {
		timedEvents.put(action, SystemClock.elapsedRealtime());
	}

	/** Tracks the time since trackEventBegin of the same action; without a begin, nothing. */
	public void trackEventEnd(String action) {
		Long begin;
		synchronized (this) {
			begin = timedEvents.remove(action);
		}
		if (begin != null) {
			trackEvent("__TIMED__", action, "", (int) (SystemClock.elapsedRealtime() - begin));
		}
	}

	public synchronized void trackResume(Context page) {
		pages.put(page.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public void trackPause(Context page) {
		Long resumed;
		synchronized (this) {
			resumed = pages.remove(page.getClass().getName());
		}
		if (resumed != null) {
			trackEvent("__PAGE__", page.getClass().getName(), "", (int) (SystemClock.elapsedRealtime() - resumed));
		}
	}

	public void addUploadMsg(String type, String msg) {
		JSONObject m = new JSONObject();
		try {
			m.put("type", type).put("msg", msg).put("time", System.currentTimeMillis());
		} catch (Exception e) {
			return;
		}
		synchronized (this) {
			uploadMsgs.add(m);
		}
	}

	/** Resolves the host and tracks the result ("ok" and the address, or the error). */
	public void trackDomainDetectEvent(final String host) {
		worker.execute(new Runnable() {
			public void run() {
				long start = SystemClock.elapsedRealtime();
				String result;
				try {
					result = "ok:" + InetAddress.getByName(host).getHostAddress();
				} catch (Exception e) {
					result = "error:" + e.getClass().getSimpleName();
				}
				trackEvent("__DETECT__", "domain", host + "|" + result, (int) (SystemClock.elapsedRealtime() - start));
			}
		});
	}

	/** Requests the url and tracks its response code (-1 when unreachable) and time. */
	public void trackHttpDetectEvent(final String url) {
		worker.execute(new Runnable() {
			public void run() {
				long start = SystemClock.elapsedRealtime();
				int code = -1;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					code = conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					Log.d(TAG, "http detect " + url + ": " + e.getMessage());
				}
				trackEvent("__DETECT__", "http", url + "|" + code, (int) (SystemClock.elapsedRealtime() - start));
			}
		});
	}

	/** Posts the events recorded so far in the background; kept for a later try if it fails. */
	public void dispatchNow() {
		worker.execute(new Runnable() {
			public void run() {
				upload();
			}
		});
	}

	private void upload() {
		List<JSONObject> sending;
		List<JSONObject> msgs;
		synchronized (this) {
			if (!isPermitReportData() || (events.isEmpty() && uploadMsgs.isEmpty())) {
				return;
			}
			sending = new ArrayList<JSONObject>(events);
			msgs = new ArrayList<JSONObject>(uploadMsgs);
			events.clear();
			uploadMsgs.clear();
		}
		ConfigManager cm = ConfigManager.getInstance();
		HttpURLConnection conn = null;
		try {
			JSONObject body = new JSONObject();
			body.put("device", getDeviceInfo(context).toJson());
			body.put("sdkVersion", cm.getSdkVersion());
			body.put("events", new JSONArray(sending));
			body.put("messages", new JSONArray(msgs));
			conn = (HttpURLConnection) cm.getPostUri().toURL().openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != 200) {
				throw new java.io.IOException("HTTP " + code);
			}
			String reply = read(conn.getInputStream());
			conn.disconnect();
			try {
				deliverMessages(reply);
			} catch (Exception e) {
				Log.w(TAG, "reply messages not delivered: " + e);
			}
		} catch (Exception e) {
			Log.w(TAG, "upload failed: " + e);
			synchronized (this) {
				events.addAll(0, sending);
				uploadMsgs.addAll(0, msgs);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void deliverMessages(String reply) throws Exception {
		OnMsgListener listener = msgListener;
		if (listener == null || reply.trim().length() == 0) {
			return;
		}
		JSONArray msgs = new JSONObject(reply).optJSONArray("messages");
		for (int i = 0; msgs != null && i < msgs.length(); i++) {
			JSONObject m = msgs.getJSONObject(i);
			listener.onReceive(context, m.optString("type"), m.optLong("timestamp"), m.optString("traceId"), m.optString("msg"));
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
