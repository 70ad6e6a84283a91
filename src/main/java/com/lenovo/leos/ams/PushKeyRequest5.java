/*
 * Posts a push key registration built from three values that setData supplies. pt, expired and sid
 * are sent under the keys pt, et and sid. PushKeyResponse5 ignores the content of the reply.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.uss.PsDeviceInfo;

public class PushKeyRequest5 implements AmsRequest {
	private Context mContext;

	private String pt;
	private String expired;
	private String sid;

	public PushKeyRequest5(Context context) {
		mContext = context;
	}

	public void setData(final String pt, final String expired, final String sid) {
		this.pt = pt;
		this.expired = expired;
		this.sid = sid;
	}

	@Override
	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/pushkey")
				+ "ams/api/pushkey?l="
				+ PsDeviceInfo.getLanguage(mContext) 
				+ "&pa="+AmsNetworkHandler.getPa();
	}

	@Override
	public String getPost() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Each value is placed in quotes without escaping. A null value becomes the text "null".
		sb.append("\"pt\":\"").append(pt).append("\"");
		sb.append(",\"et\":\"").append(expired).append("\"");
		sb.append(",\"sid\":\"").append(sid).append("\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public int getHttpMode() {
		return 1;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	public static final class PushKeyResponse5 implements AmsResponse {
		private boolean mIsSuccess = false;


		@Override
		public void parseFrom(byte[] data) {
			// Success is set on every call, even when data is null or empty.
			mIsSuccess = true;
		}

		public boolean getIsSuccess() {
			return mIsSuccess;
		}
	}

}
