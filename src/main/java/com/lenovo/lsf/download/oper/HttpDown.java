package com.lenovo.lsf.download.oper;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP access to one file: its name and size, and a stream of a byte range of it. */
public class HttpDown {
	private static final String TAG = "PAY_SDK";
	private final String url;
	private HttpURLConnection conn;

	public HttpDown(String url) {
		this.url = url;
	}

	/** The last path segment of the url, without a query. */
	public String getFileName() {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Opens the connection if needed; true when the server answered with a success code. */
	public boolean connect() {
		try {
			if (conn == null) {
				conn = open();
			}
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (IOException e) {
			Log.w(TAG, "connect " + url + ": " + e);
			return false;
		}
	}

	public int getFileSize() {
		if (!connect()) {
			throw new IllegalStateException("not connected: " + url);
		}
		return conn.getContentLength();
	}

	/** A fresh request for bytes start..end-1 (start > 0 asks for a range); null on failure. */
	public InputStream getInStream(int start, int end) {
		cancelConn();
		try {
			conn = open();
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-" + (end > 0 ? String.valueOf(end - 1) : ""));
			}
			return conn.getInputStream();
		} catch (IOException e) {
			Log.w(TAG, "getInStream " + url + ": " + e);
			return null;
		}
	}

	public void closeInputStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void cancelConn() {
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(20000);
		c.setReadTimeout(20000);
		return c;
	}
}
