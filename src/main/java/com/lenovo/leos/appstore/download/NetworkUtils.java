package com.lenovo.leos.appstore.download;

import android.content.Context;

import com.lenovo.leos.ams.AmsRequest;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.net.HttpReturn;

import org.json.JSONObject;

/**
 * Asks the store server for the MD5 of a downloaded file: GET ams/api/appmd5?lcid=&pn= answers
 * {"md5":"..."} (the code names no path for it; this build chose this one). The result comes on
 * the main thread: onSuccess with the MD5, onFail for a server error, onError when nothing came.
 */
public class NetworkUtils {

	public static void getMD5(final Context context, final String lcid, final String packageName,
			final INetworkResult result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String md5 = null;
				int code = -1;
				try {
					HttpReturn ret = AmsSession.execute(context, new AmsRequest() {
						public String getUrl() {
							return AmsSession.getAmsRequestHost() + PATH + "api/appmd5?lcid=" + lcid + "&pn=" + packageName;
						}
						public String getPriority() {
							return "high";
						}
						public int getHttpMode() {
							return 0;
						}
						public String getPost() {
							return null;
						}
					});
					code = ret.code;
					if (code == 200) {
						md5 = new JSONObject(new String(ret.bytes, "UTF-8")).optString("md5");
					}
				} catch (Exception e) {
					code = -1;
				}
				final String value = md5;
				final int status = code;
				LeApp.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						if (value != null) {
							result.onSuccess(value);
						} else if (status > 0) {
							result.onFail(String.valueOf(status));
						} else {
							result.onError(String.valueOf(status));
						}
					}
				});
			}
		}).start();
	}
}
