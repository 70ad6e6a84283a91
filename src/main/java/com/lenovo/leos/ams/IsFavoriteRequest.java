/*
 * Builds the GET address that asks whether a package at a given version code is a favorite, and
 * turns the JSON reply into one boolean. setData must run before getUrl, and the response exposes
 * only the parsed flag.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class IsFavoriteRequest implements AmsRequest {
	private Context mContext;
	private String mPkgName;
	private String mVersionCode;

	public IsFavoriteRequest(Context context) {
		mContext = context;
	}

	public void setData(String pkgName, String versionCode) {
		this.mPkgName = pkgName;
		this.mVersionCode = versionCode;
	}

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
		String actionPath = "3.0/isfavorite.do";
		return AmsSession.getAmsRequestHost(actionPath) + "ams/" + actionPath + "?l=" + PsDeviceInfo.getLanguage(mContext)+"&pn="+mPkgName+"&vc="+mVersionCode + "&pa=" + AmsNetworkHandler.getPa();
	}

	public static final class IsFavoriteResponse implements AmsResponse {
		private boolean mIsSuccess = false;

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public void parseFrom(byte[] data) {
			JSONObject kuaiguoJson;
			String jsondata = new String(data);
			try {
				Log.i("response", "IsFavoriteResponse.JsonData="+jsondata);
				kuaiguoJson = new JSONObject(jsondata);
				if (kuaiguoJson.has("result")) {
					// getString turns a JSON boolean into its text, and Boolean.valueOf accepts
					// only true in any letter case. So result true or "true" gives true, while "1"
					// or "yes" gives false.
					mIsSuccess = Boolean.valueOf(kuaiguoJson.getString("result"));
				} else {
					mIsSuccess = false;
				}
			} catch (JSONException e) {
				// Malformed JSON reads as not a favorite rather than as an error.
				mIsSuccess = false;
			}
		}
	}
}
