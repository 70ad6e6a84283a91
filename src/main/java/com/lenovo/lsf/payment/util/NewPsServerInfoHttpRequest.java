/*
 * Performs one blocking HTTP GET while holding a partial wake lock, so the CPU stays awake for the
 * request. It logs the URL, status and body, and returns them in a NewPsServerInfoHttpReturn
 * together with a reader over the body. On any exception the code stays -1 and the body is empty.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NewPsServerInfoHttpRequest {

	private static final String TAG = "PAY_SDK";
	/**
	 * Milliseconds, applied to both the connect and the read timeout.
	 */
	private static final int DEFAULTTIMEOUT = 10000;

	/**
	 * The flag is ignored.
	 */
	public NewPsServerInfoHttpRequest(boolean isEncode) {

	}

	public NewPsServerInfoHttpReturn executeHttpGet(Context context, String url) {

		NewPsServerInfoHttpReturn httpReturn = new NewPsServerInfoHttpReturn();
		Log.i(TAG, "URL: " + url);

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Acquiring needs the WAKE_LOCK permission; the lock is released after both the success
		// and the exception path.
		WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushSetting");
		wl.acquire();
		DefaultHttpClient httpClient = null;

		try {

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpParams, true);
			httpClient = new DefaultHttpClient(httpParams);
			HttpGet httpRequest = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpRequest);
			int responseCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, "ResponseCode: " + responseCode);
			// The whole body is read into memory before the connection manager shuts down, so the
			// reader below stays usable afterwards.
			String responseBody = EntityUtils.toString(response.getEntity());
			Log.i(TAG, "Responsebody: " + responseBody);
			httpClient.getConnectionManager().shutdown();

			httpReturn.code = responseCode;
			httpReturn.body = responseBody;
			httpReturn.reader = new StringReader(responseBody);

		} catch (Exception e) {

			// code is left at -1 here, which callers treat as a failed attempt.
			Log.i(TAG, "PsPushHttpRequest.executeHttpGet() Exception");
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}

			httpReturn.body = "";
			httpReturn.reader = new StringReader(httpReturn.body);

		}

		wl.release();

		return httpReturn;
	}
}
