/*
 * Builds the GET address that asks whether a given package at a given version code counts as
 * downloaded, and reads the answer through AmsBaseResponse's parsing. setData supplies both values
 * before getUrl is read.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.uss.PsDeviceInfo;

public class HasDownloadAppRequest implements AmsRequest {
	private Context mContext;
	private String mPkgName;
	private String mVersionCode;

	public HasDownloadAppRequest(Context context) {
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
		String actionPath = "3.0/hasdownloadapp.do";
		return AmsSession.getAmsRequestHost(actionPath) + "ams/" + actionPath + "?l=" + PsDeviceInfo.getLanguage(mContext)+"&pn="+mPkgName+"&vc="+mVersionCode + "&pa=" + AmsNetworkHandler.getPa();
	}

	public static final class HasDownloadAppResponse extends AmsBaseResponse {
		public void parseFrom(byte[] data) {
			// Parsing and the success flag come wholly from the base class; this override only
			// logs the outcome.
			super.parseFrom(data);
			Log.i("HasDownloadAppResponse", "isSuccess" + isSuccess());
		}
	}
}
