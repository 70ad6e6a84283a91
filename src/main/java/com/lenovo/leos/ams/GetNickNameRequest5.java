/*
 * Requests the user's nickname from AMS and reads it from the nn key of the JSON reply. setData
 * takes no arguments and does nothing, so the URL carries only the language and pa values. Success
 * is true only when the reply is a JSON object with an nn key.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNickNameRequest5 implements AmsRequest {

	/**
	 * Does nothing; getUrl needs no caller data.
	 */
	public void setData() {
	}

	private Context mContext;

	public GetNickNameRequest5(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getUrl() {
		StringBuilder builder = new StringBuilder(AmsSession.getAmsRequestHost("api/getnickname"));
		builder.append("ams/");
		builder.append("api/getnickname");
		builder.append("?");
		builder.append("l=");
		builder.append(PsDeviceInfo.getLanguage(mContext));
		builder.append("&");
		builder.append("pa=");
		builder.append(AmsNetworkHandler.getPa());

		return builder.toString();
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	public static final class GetNickNameResponse5 implements AmsResponse {


		/**
		 * Stays null unless a reply with an nn key has been parsed.
		 */
		private String nickName;
		private boolean mIsSuccess;


		public GetNickNameResponse5() {
			super();
			mIsSuccess = false;
		}

		public String getNickName() {
			return nickName;
		}

		public boolean ismIsSuccess() {
			return mIsSuccess;
		}

		/**
		 * Lets a caller override the flag that parseFrom sets.
		 */
		public void setmIsSuccess(boolean mIsSuccess) {
			this.mIsSuccess = mIsSuccess;
		}

		@Override
		public void parseFrom(byte[] data) {

			if (data == null || data.length == 0) {
				mIsSuccess = false;
				return;
			}

			String jsonData = new String(data);
			LogHelper.d("response", "GetNickNameResponse5.JsonData=" + jsonData);

			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// A reply without nn, or one that is not a JSON object, leaves nickName unchanged
				// and success false.
				if (jsonObject.has("nn")) {
					nickName = jsonObject.getString("nn");
			  		mIsSuccess = true;
				} else {
					mIsSuccess = false;
				}
			} catch (JSONException e) {
				mIsSuccess = false;
			}
		}
	}
}
