package com.lenovo.lsf.host;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics (reaper) server: keeps the events posted to reaper/server/post2 and
 * answers with the messages queued for the app.
 */
public class AnalyticsServer extends LocalServer {
	public final List<JSONObject> events = new ArrayList<>();
	public final List<JSONObject> uploadedMessages = new ArrayList<>();
	private final JSONArray outgoing = new JSONArray();

	public AnalyticsServer() throws IOException {
	}

	public synchronized void queueMessage(String type, String traceId, String msg) throws Exception {
		outgoing.put(new JSONObject().put("type", type).put("traceId", traceId).put("msg", msg).put("timestamp", System.currentTimeMillis()));
	}

	@Override
	protected synchronized String[] answer(String path, String query, String body, HttpExchange exchange) throws Exception {
		if (!path.endsWith("reaper/server/post2")) {
			return new String[] { "404", "" };
		}
		JSONObject upload = new JSONObject(body);
		JSONArray list = upload.getJSONArray("events");
		for (int i = 0; i < list.length(); i++) {
			events.add(list.getJSONObject(i));
		}
		JSONArray msgs = upload.optJSONArray("messages");
		for (int i = 0; msgs != null && i < msgs.length(); i++) {
			uploadedMessages.add(msgs.getJSONObject(i));
		}
		String reply = new JSONObject().put("messages", outgoing).toString();
		while (outgoing.length() > 0) {
			outgoing.remove(0);
		}
		notifyAll();
		return new String[] { "200", reply };
	}

	/** Waits up to ms for at least n events. */
	public synchronized boolean awaitEvents(int n, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (events.size() < n && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return events.size() >= n;
	}
}
