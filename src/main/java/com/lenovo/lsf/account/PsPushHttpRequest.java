package com.lenovo.lsf.account;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The sign-in SDK's HTTP calls. A call that reaches no server answers code -1, which callers turn
 * into "USS-0-1".
 */
public class PsPushHttpRequest {
	private static final String TAG = "PsPushHttpRequest";
	private final boolean followRedirects;

	public PsPushHttpRequest(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	public PsPushHttpReturn executeHttpGet(Context context, String url) {
		return execute(url, null, null);
	}

	public PsPushHttpReturn executeHttpsGet(Context context, String url) {
		return execute(url, null, null);
	}

	public PsPushHttpReturn executeHttpPost(Context context, String url, String body, String contentType) {
		return execute(url, body, contentType);
	}

	public PsPushHttpReturn executeHttpsPost(Context context, String url, String body, String contentType) {
		return execute(url, body, contentType);
	}

	private PsPushHttpReturn execute(String url, String body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setInstanceFollowRedirects(followRedirects);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			return new PsPushHttpReturn(code, buf.toString("UTF-8"));
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + e);
			return new PsPushHttpReturn(-1, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
