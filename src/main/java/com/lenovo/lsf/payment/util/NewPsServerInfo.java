/*
 * Resolves the base server URL for a service id and caches it in the "ldsCache" preferences.
 * queryServerUrl picks a lookup server: an override read from another package's files, otherwise
 * the stored or default one. Whenever that choice is new or changes, it clears the cache. It
 * returns the cached URL while its TTL holds; otherwise it queries the lookup server up to three
 * times, and parseServerUrl stores the returned Address, TTL and a timestamp. mErrorCode keeps the
 * latest HTTP status for getLastError.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewPsServerInfo {

	/**
	 * Latest status as text, "-1" when the request threw; null until queryServerUrl first reaches
	 * the network.
	 */
	private static String mErrorCode = null;

	/**
	 * The query path is appended straight after this base, so it must end with a slash.
	 */
	private static String defLds = "http://lds.example/";// 默认LDS地址
	private static NewPsServerInfoHttpRequest mRequest = new NewPsServerInfoHttpRequest(
			false);

	/**
	 * Removes every key in one commit. An empty cache returns true without committing; an
	 * exception or a failed commit returns false.
	 */
	private static boolean delAllValues(Context context) {
		boolean bResult = true;
		try {
			SharedPreferences p = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = p.edit();
			Map<String, ?> all = p.getAll();
			if (all != null && !all.isEmpty()) {
				Set<Map.Entry<String, ?>> entries = (Set<Map.Entry<String, ?>>) (Set<?>) all.entrySet();
				for (Map.Entry<String, ?> items : entries) {
					mEditor.remove(items.getKey().toString());
				}
				bResult = mEditor.commit();
			}
		} catch (Exception e) {
			bResult = false;
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * Returns the untrimmed first line of files/lds.cfg in that package's data directory. Null
	 * when the package is missing, the file is absent or empty, or reading fails.
	 */
	private static String getChangeServerAddress(Context context) {
		String strProxies = null;
		BufferedReader mReader = null;
		try {
			PackageManager pm = context.getPackageManager();
			String strFilePath = pm.getApplicationInfo("com.lenovo.pay.ChangeServerAddress",
					PackageManager.GET_META_DATA).dataDir + "/files/lds.cfg";
			File filePath = new File(strFilePath);
			if (filePath.exists()) {
				mReader = new BufferedReader(new FileReader(filePath));
				String strtmp = mReader.readLine();
				if (strtmp != null) {
					strProxies = strtmp;
				}
			}
		} catch (Exception e) {
			strProxies = null;
		} finally {
			try {
				if (mReader != null) {
					mReader.close();
				}
			} catch (Exception e) {
			}
		}
		return strProxies;
	}

	/**
	 * Only "rpay001" has a fallback; any other sid gives null.
	 */
	private static String getDefalutUrl(String sid) {
		String halfUrl = null;
		if ("rpay001".equals(sid)) {
			halfUrl = "https://pay.example/";
		}
		return halfUrl;
	}

	public static String getLastError() {
		return mErrorCode;
	}

	/**
	 * Returns Url while the current time in seconds is below time + ttl − 60. Example: time 1000
	 * and ttl 3600 keep it valid until second 4540. A null or non-numeric time or ttl throws
	 * inside the try and yields null.
	 */
	public static String getOldUrl(Context context, String sid, String Url, String time, String ttl) {
		String halfUrl = null;
		try {
			if (Url != null && !"".equals(Url)) {
				long leftover = (Long.valueOf(time) + Long.valueOf(ttl) - 60);
				Time timer = new Time();
				timer.setToNow();
				if (timer.toMillis(false) / 1000 < leftover) {
					halfUrl = Url;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return halfUrl;
	}

	private static String getSid(String sid) {
		String ret = sid;
		if ("pay".equals(sid)) {
			ret = "rpay001";
		}
		return ret;
	}

	public static String getValue(Context context, String mName) {

		SharedPreferences p = null;
		String mResult = null;
		try {
			p = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			if (p.contains(mName)) {
				mResult = p.getString(mName, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mResult;
	}

	/**
	 * Names match case-insensitively at any depth, and a later Address or TTL overwrites an
	 * earlier one. The keys are written only when both were found; with no Address, the previously
	 * cached URL is returned.
	 */
	private static String parseServerUrl(Context context, Reader iSet, String sid) {
		String halfUrl = null;
		String ttl = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(iSet);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// ignoring START_DOCUMENT event, which is always the first
				// event
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("Address")) {
						halfUrl = xpp.nextText();
					} else if (xpp.getName().equalsIgnoreCase("TTL")) {
						ttl = xpp.nextText();
					}
				}
				eventType = xpp.next();
			}
			if (halfUrl != null && ttl != null) {
				Time timer = new Time();
				timer.setToNow();
				setValue(context, sid + "url", halfUrl);
				setValue(context, sid + "ttl", ttl);
				setValue(context, sid + "time", String.valueOf(timer.toMillis(false) / 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (halfUrl == null) {
			halfUrl = getValue(context, sid + "url");
		}
		return halfUrl;
	}

	public static String queryServerUrl(Context context, String sid) {
		String tempurl = getChangeServerAddress(context);
		String mLds = getValue(context, "lds");
		if (mLds == null) {
			mLds = defLds;
			// With no stored server the cache's origin is unknown, so every entry is dropped
			// before the default is recorded.
			delAllValues(context);
			setValue(context, "lds", mLds);
		}
		// A different override discards URLs learned from the old server. The stored value then
		// equals the override, so later calls don't clear again.
		if (tempurl != null && !tempurl.equals(mLds)) {
			delAllValues(context);
			setValue(context, "lds", tempurl);
		}
		// Normalised before the keys are built, so "pay" and "rpay001" share cache entries.
		sid = getSid(sid);
		String oldUrl = getValue(context, sid + "url");
		String oldTime = getValue(context, sid + "time");
		String oldTtl = getValue(context, sid + "ttl");
		String result = getOldUrl(context, sid, oldUrl, oldTime, oldTtl);
		if (result != null) {
			return result;
		}
		String url = "addr/1.0/query?sid=" + sid;
		String didt = "unknown";
		String did = "unknown";
		// If either call throws, both values are sent as "unknown".
		try {
			didt = PsDeviceInfo.getDeviceidType(context);
			did = PsDeviceInfo.getDeviceId(context);
		} catch (Exception e) {
			didt = "unknown";
		}
		url += "&didt=" + didt;
		url += "&did=" + did;
		url = getValue(context, "lds") + url;
		// Waits 1 s after the first failure and 2 s after the second; an interrupt only cuts that
		// wait short.
		for (int tryCount = 0; tryCount < 3; tryCount++) {
			NewPsServerInfoHttpReturn httpReturn = mRequest.executeHttpGet(context, url);
			mErrorCode = String.valueOf(httpReturn.code);
			// Any other status, including -1, is retried. After a 200 the parse result is returned
			// even when null.
			if (httpReturn.code == 200) {
				return parseServerUrl(context, httpReturn.reader, sid);
			}
			if (tryCount != 3-1) {
				try {
					Thread.sleep((tryCount+1) * 1000);
				} catch (InterruptedException e) {
				}
			}
		}
		// A stale cached URL is not returned here, only the hard-coded default.
		return getDefalutUrl(sid);
	}

	public static boolean setValue(Context context, String key, String value) {
		boolean result = false;
		try {
			SharedPreferences p = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = p.edit();
			editor.putString(key, value);
			result = editor.commit();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

}
