/*
 * Requests the AMS getstaticdatainfo endpoint with no query parameters. Its nested response parses
 * the static-data configuration into an API URL prefix, a non-API prefix and a set of API list
 * entries. setData does nothing, and the host comes from the no-argument form of
 * getAmsRequestHost. Until a parse succeeds, the getters return empty defaults.
 */
package com.lenovo.leos.ams;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStaticDataInfoRequest5 implements AmsRequest {

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	@Override
	public String getUrl() {
		return AmsSession.getAmsRequestHost() + "ams/api/getstaticdatainfo";
	}

	public void setData() {
	}

	public static final class GetStaticDataInfoResponse5 implements
			AmsResponse {

		public boolean isSuccess() {
			return mIsSuccess;
		}

		private boolean mIsSuccess = false;

		public String getApiPrefix() {
			return mApiPrefix;
		}

		public String getNonApiPrefix() {
			return mNonApiPrefix;
		}

		/**
		 * A HashSet drops duplicates, so the array ["a","a","b"] yields two entries. The set is
		 * never cleared, so repeated parseFrom calls on one instance accumulate entries.
		 */
		private Set<String> mUrls = new HashSet<String>();

		public Set<String> getUrls() {
			return mUrls;
		}

		private String mApiPrefix = "";
		private String mNonApiPrefix = "";

		@Override
		public void parseFrom(byte[] byteArr) {
			if (byteArr == null || byteArr.length == 0) {
				mIsSuccess = false;
			} else {
				String s = new String(byteArr);
				LogHelper.d("response",
						"GetStaticDataInfoResponse5.JsonData=" + s);
				try {
					JSONObject jObject = new JSONObject(s);
					// This key marks a usable reply. Once it is present, the non-API prefix and
					// the "staticdata_api_list" array are also required: a missing one throws into
					// the catch, leaving mApiPrefix already overwritten while mIsSuccess is false.
					if (!jObject.has("staticdata_api_list_url_prefix")) {
						mIsSuccess = false;
					} else {
						mApiPrefix = jObject
								.getString("staticdata_api_list_url_prefix");
						mNonApiPrefix = jObject
								.getString("staticdata_non_api_list_url_prefix");

						JSONArray arr = jObject
								.getJSONArray("staticdata_api_list");
						if (arr != null && arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								mUrls.add(arr.getString(i));
							}
						}
						mIsSuccess = true;
					}
				} catch (JSONException e) {
					mIsSuccess = false;
				}
			}
		}

	}

}
