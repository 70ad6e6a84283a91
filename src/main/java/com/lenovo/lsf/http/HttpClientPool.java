package com.lenovo.lsf.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** One HTTP client per named job; released clients close their connections. */
public class HttpClientPool {
	private static final Map<String, HttpClient> clients = new HashMap<String, HttpClient>();

	public static synchronized HttpClient getClient(String name) {
		HttpClient client = clients.get(name);
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			client = new DefaultHttpClient(params);
			clients.put(name, client);
		}
		return client;
	}

	public static synchronized void releaseClient(String name) {
		HttpClient client = clients.remove(name);
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}
}
