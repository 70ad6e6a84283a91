/*
 * Fetches the sysparams endpoint, whose reply is a JSON array of objects with "key" and "value",
 * and collects them into a string map. The request sends no post body and returns null as its
 * priority. The response's getIsSuccess tells whether getSystemParamsMap holds parsed data.
 */
package com.lenovo.leos.ams;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemParamsRequest implements AmsRequest {

	private static final String TAG = "GetSystemParamsRequest";
	private String boonUrl = "";

	@Override
	public int getHttpMode() {
		return 0;
	}

	public String getMyBoonUrl() {
		return this.boonUrl;
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public String getPriority() {
		return null;
	}

	@Override
	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/sysparams")
				+ "ams/api/sysparams";
	}

	public static class SystemParamsResponse implements AmsResponse {
		private boolean mIsSuccess = false;

		private Map<String, String> sysParamsMap = new HashMap<String, String>();

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public Map<String, String> getSystemParamsMap() {
			return this.sysParamsMap;
		}

		@Override
		public void parseFrom(byte[] byteArr) {
			if (byteArr == null || byteArr.length == 0) {
				mIsSuccess = false;
				LogHelper.w(TAG, "GetSystemParamsResponse error!");
			} else {
				String s = new String(byteArr);
				LogHelper.d(TAG, "GetSystemParamsResponse.JsonData:" + s);
				try {
					// The top-level reply must be a JSON array, not an object. An empty array
					// still counts as success and leaves the map empty.
					JSONArray arr = new JSONArray(s);
					if (arr.length() != 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject sysParam = arr.getJSONObject(i);
							// Entries without "key" are skipped. An entry with a key but no
							// "value" throws and fails the whole parse, yet pairs stored before it
							// stay in the map. Duplicate keys keep the later value: a, 1 then a, 2
							// gives a=2.
							if (sysParam.has("key")) {
								String key = sysParam.getString("key");
								String value = sysParam.getString("value");
								sysParamsMap.put(key, value);
							}

						}
					}
					mIsSuccess = true;
				} catch (JSONException e) {
					mIsSuccess = false;
				}
			}
		}
	}
}
