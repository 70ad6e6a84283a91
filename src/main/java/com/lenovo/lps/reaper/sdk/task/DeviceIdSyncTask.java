/*
 * Posts the device's identifiers and app details to the device-id sync URL and stores the id the
 * server returns. execute() does nothing once a sync has succeeded: the synced flag is set after
 * any 200 response and never cleared, so later calls on the same instance skip the network. Each
 * attempt builds a fresh HttpClient with the timeout from the settings. Its connection manager is
 * shut down in finally, so no connection outlives the call.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.setting.SettingManager;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class DeviceIdSyncTask extends BaseTask
{
	/**
	 * Zero retries and no resending of a request already sent, so a failed post is repeated only
	 * by a later execute() call.
	 */
	private DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
	/**
	 * Set only after a 200 response; it stays false after any error, so the next execute() tries
	 * again.
	 */
	private boolean synced;

	@Override
	public final void execute()
	{
		if (true == this.synced)
		{
			return;
		}

		ConfigManager configManager = ConfigManager.getInstance();
		Logger.debug("DeviceIdSyncWithServerTask", "add device id sync task.");
		Logger.debug("DeviceIdSyncWithServerTask", configManager.getDidSyncUrl());
		
		DefaultHttpClient httpClient = null;
		try
		{
			HttpParams params = new BasicHttpParams();
			final int timeoutTemp = SettingManager.getInstance().getTimeout();
			// The same setting serves as both the socket read timeout and the connect timeout, in
			// milliseconds as HttpConnectionParams expects.
			HttpConnectionParams.setSoTimeout(params, timeoutTemp);
			HttpConnectionParams.setConnectionTimeout(params, timeoutTemp);
			
			httpClient = new DefaultHttpClient(params);
			httpClient.setHttpRequestRetryHandler(retryHandler);

			HttpPost httpPostEx = new HttpPost();
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			formParams.add(new BasicNameValuePair("sv", configManager.getSdkVersion()));
			formParams.add(new BasicNameValuePair("did", configManager.getPrimaryDeviceId()));
			formParams.add(new BasicNameValuePair("didt", configManager.getSecondaryDeviceId()));
			formParams.add(new BasicNameValuePair("appkey", configManager.getApplicationToken()));
			formParams.add(new BasicNameValuePair("vname", configManager.getVersionName()));
			formParams.add(new BasicNameValuePair("vcode", String.valueOf(configManager.getVersionCode())));
			formParams.add(new BasicNameValuePair("channel", configManager.getChannel()));
			formParams.add(new BasicNameValuePair("osv", configManager.getOsVersion()));
			formParams.add(new BasicNameValuePair("lang", configManager.getLanguage()));
			formParams.add(new BasicNameValuePair("country", configManager.getCountry()));
			formParams.add(new BasicNameValuePair("dm", configManager.getModel()));
			formParams.add(new BasicNameValuePair("manu", configManager.getManufacturer()));
			formParams.add(new BasicNameValuePair("reso", configManager.getResolution()));
			
		    // The fields are form-encoded as UTF-8, so non-ASCII values such as the language or
		    // model survive the post.
		    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(formParams, HTTP.UTF_8);
		    httpPostEx.setEntity(formEntity);
			httpPostEx.setURI(URI.create(configManager.getDidSyncUrl()));
			httpPostEx.addHeader("Connection", "close");

			final HttpResponse resp = httpClient.execute(httpPostEx);
			final int statusCode = resp.getStatusLine().getStatusCode();
			// Any status other than 200 is only logged and leaves synced false, so the sync is
			// retried on the next call.
			if (200 == statusCode)
			{
				String s = EntityUtils.toString(resp.getEntity());
				try
				{
					JSONObject obj = new JSONObject(s);
					// A body that is not JSON, or that lacks a did field, is only logged, and the
					// stored id is left as it was.
					ConfigManager.getInstance().saveDeviceId(obj.getString("did"));
				}
				catch (Exception e)
				{
					Log.e("DeviceIdSyncWithServerTask", "process response fail. " + e.getMessage());
				}

				// The task is marked synced even when parsing failed above, because the server
				// answered 200.
				this.synced = true;

				Logger.info("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask Success: " + s);
			}
			else
			{
				Logger.warn("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask fail, status code: " + statusCode);
			}
		}
		catch (Exception e)
		{
			// Network, URI and I/O failures end here and leave synced false.
			Logger.error("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask fail.", e);
		}
		finally
		{
			if (httpClient != null)
			{
				// Releases the client's connections whether the post succeeded or failed.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

}
