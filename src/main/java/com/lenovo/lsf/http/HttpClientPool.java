package com.lenovo.lsf.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HTTP client per named job, shared by the threads that run the job at once; the last release
 * closes its connections.
 */
public class HttpClientPool {
	private static final Map<String, HttpClient> clients = new HashMap<String, HttpClient>();
	private static final Map<String, Integer> users = new HashMap<String, Integer>();

	public static synchronized HttpClient getClient(String name) {
		HttpClient client = clients.get(name);
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
			clients.put(name, client);
		}
		Integer count = users.get(name);
		users.put(name, count == null ? 1 : count + 1);
		return client;
	}

	public static synchronized void releaseClient(String name) {
		Integer count = users.get(name);
		if (count != null && count > 1) {
			users.put(name, count - 1);
			return;
		}
		users.remove(name);
		HttpClient client = clients.remove(name);
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}
}
