/*
 * Resolves the server addresses for a service ID in three steps: a per-service SharedPreferences
 * cache, a live query to an address lookup server, and a built-in default URL. The lookup server's
 * base URL is kept in "lds.cache". That cache is first filled from a config file of a separate
 * helper package, and when neither exists the request's own default is used. getServerAddresses
 * does the work, and getServerAddress returns its first entry.
 */
package com.lenovo.lsf.address;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

import org.apache.http.client.HttpClient;

import com.lenovo.lsf.http.HttpClientPool;
import com.lenovo.lsf.http.HttpRequestException;

public class ServerAddressManager {
	private static final String CACHED_LDS_FILE = "lds.cache";

	/**
	 * Try to read the cached LDS server address
	 */
	public static String getCachedLds(Context context) {
		// Returns null when no LDS has been cached or the preferences cannot be read.
		String cachedLds = null;
		try {
			SharedPreferences pref = context.getSharedPreferences(CACHED_LDS_FILE, Context.MODE_PRIVATE);
			if (pref.contains("lds")) {
				cachedLds = pref.getString("lds", null);
				if (cachedLds != null)
					Log.d("ServerAddressManager", "Cached LDS server:" + cachedLds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cachedLds;
	}

	public static String getServerAddress(Context context, String sid) {
		String[] serverAddresses = getServerAddresses(context, sid, null);

		// getServerAddresses returns either null or at least one entry, so index 0 is present.
		return (serverAddresses != null) ? serverAddresses[0] : null;
	}

	private static String resolveServiceName(String sid) {
		// Maps short aliases to the IDs that the lookup service and getDefaultUrl use. Any other
		// value, including null, is returned unchanged.
		if ("rfw0001".equals(sid))
			sid = "rfus001";
		else if ("pay".equals(sid))
			sid = "rpay001";
		else if ("psb".equals(sid))
			sid = "rpsb001";
		else if ("prw".equals(sid))
			sid = "rpsbrow";
		else if ("uss".equals(sid))
			sid = "russ001";
		else if ("wth".equals(sid))
			sid = "rwthr01";
		else if ("rwebdsk".equals(sid)) {
			sid = "rpbs001";
		}
		return sid;
	}

	public static String[] getServerAddresses(Context context, String sid) {
		return getServerAddresses(context, sid, null);
	}

	public static String[] getServerAddresses(Context context, String sid, Locale locale) {
		String locStr = "";
		Log.d("ServerAddressManager.getServerAddresses", "sid=" + sid + ", locale=" + locale);
		// The cache key uses the caller's sid, not the resolved one. When a locale is given, its
		// toString is added, e.g. "pay-address.cache.en_US".
		String cacheFile = sid + "-address.cache";
		if (locale != null) {
			locStr = locale.toString();
			cacheFile = cacheFile + "." + locStr;
		}
		HttpClient httpClient = null;
		ServerAddressInfo serverAddr = ServerAddressInfo.load(context, cacheFile);
		Log.d("ServerAddressManager.getServerAddresses", "restore serverAddr=" + serverAddr);
		// A missing or expired cache triggers a query. If that query fails, an expired entry that
		// was loaded is still returned below.
		if ((serverAddr == null) || serverAddr.isExpired()) {
			try {
				httpClient = HttpClientPool.getClient("RequestServerAddress");
				QueryAddressRequest request = new QueryAddressRequest(httpClient, context, resolveServiceName(sid), locStr);
				String ldsUrl = getCachedLds(context);
				Log.d("ServerAddressManager.getServerAddresses", "getCachedLds=" + ldsUrl);
				// A cached LDS is used first, so the helper package's file is read only until a
				// value has been saved.
				if (ldsUrl == null) {
					ldsUrl = getChangedLds(context);
					Log.d("ServerAddressManager.getServerAddresses", "getChangeServerAddress=" + ldsUrl);
					if (ldsUrl != null) {
						saveCachedLds(context, ldsUrl);
					}
				}
				if (ldsUrl != null) {
					request.setBaseUrl(ldsUrl);
				}
				Log.d("ServerAddressManager.getServerAddresses", "stRequest.execute : ldsServer=" + ldsUrl);
				if (request.execute(false)) {
					serverAddr = request.getResult();
					// Only a non-empty result overwrites the cache, so an empty response keeps the
					// old entry.
					if ((serverAddr != null) && (serverAddr.getAddresses().size() > 0))
						serverAddr.save(context, cacheFile);
				}
			} catch (Exception e) {
				// HttpRequestException is checked but thrown undeclared by the request
				if (!(e instanceof HttpRequestException))
					throw e;
				Log.e("ServerAddressManager.getServerAddresses", e.getMessage());
			} finally {
				// Runs on every path, including rethrown exceptions, so the pooled client is
				// released.
				HttpClientPool.releaseClient("RequestServerAddress");
			}
		}
		String[] addresses = null;
		// With no usable addresses, the built-in URL for the resolved ID is returned as a
		// one-entry array, or null if that ID has none.
		if ((serverAddr == null) || (serverAddr.getAddresses().size() <= 0)) {
			String url = getDefaultUrl(resolveServiceName(sid));
			Log.d("ServerAddressManager.getServerAddresses", "getDefalutUrl=" + url);
			if (url != null)
				addresses = new String[] { url };
		} else {
			Log.d("ServerAddressManager.getServerAddresses", "return server address=" + serverAddr);
			addresses = serverAddr.getAddressArray();
		}
		return addresses;
	}

	private static String getChangedLds(Context ctx) {
		BufferedReader reader = null;
		try {
			// Reads the first line of files/lds.cfg under the helper package's data directory.
			// This happens only if that package shares this app's signature or is a system app. An
			// uninstalled package throws NameNotFoundException, which ends in null.
			PackageManager manager = ctx.getPackageManager();
			ApplicationInfo appInfo = manager.getApplicationInfo("com.lenovo.ChangeServerAddress", PackageManager.GET_META_DATA);
			if ((manager.checkSignatures(ctx.getPackageName(), appInfo.packageName) != PackageManager.SIGNATURE_MATCH)
					&& ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0))
				return null;
			String filePath = appInfo.dataDir + "/files/lds.cfg";
			File cfg = new File(filePath);
			if (cfg.exists()) {
				reader = new BufferedReader(new FileReader(cfg));
				String url = reader.readLine();
				if (url != null) {
					Log.d("ServerAddressManager", "Changed to LDS server:" + url);
					return url;
				}
			}
		} catch (Exception e) {
			// Any failure, before or after the file is opened, yields null. The reader is closed
			// in finally.
			if (reader == null)
				return null;
		}
		finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception ignored) {
				}
		}
		return null;
	}

	private static String getDefaultUrl(String sid) {
		// Built-in fallback keyed by the resolved service ID. Unknown IDs give null.
		String url = null;
		if ("rpbs001".equals(sid))
			url = "http://pbs.service.example/";
		else if ("rfus001".equals(sid))
			url = "http://fus.service.example/";
		else if ("rpay001".equals(sid))
			url = "https://pay.service.example/";
		else if ("rpsb001".equals(sid))
			url = "http://psb.service.example/";
		else if ("rpsbrow".equals(sid))
			url = "http://prw.service.example/";
		else if ("russ001".equals(sid))
			url = "https://uss.service.example/";
		else if ("rwthr01".equals(sid))
			url = "http://wth.service.example/";
		else if ("rapp001".equals(sid))
			url = "http://ams.service.example/";
		else if ("russpid".equals(sid))
			url = "http://uss-pid.service.example/";
		return url;

	}

	public static boolean saveCachedLds(Context ctx, String lds) {
		// Returns whether the commit succeeded, or false if the preferences could not be written.
		boolean toReturn = false;
		try {
			SharedPreferences pref = ctx.getSharedPreferences(CACHED_LDS_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("lds", lds);
			toReturn = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

}
