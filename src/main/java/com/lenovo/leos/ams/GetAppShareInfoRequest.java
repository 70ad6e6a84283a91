/*
 * Requests share text for one app from AMS and parses the reply into a ShareMessage. setData
 * supplies the package name, version code, type and source, and it must run before getUrl, which
 * only reads those fields. GetAppShareInfoResponse decides success from an optional code key and
 * then requires title, text and url.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.appstore.data.ShareMessage;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppShareInfoRequest implements AmsRequest{
	private String mPkgName;
	private String mVersionCode;
	private String mType;
	private String mFrom;
	private Context mContext;
	
	
	public GetAppShareInfoRequest(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Any argument may be null, in which case getUrl sends the text null for it.
	 */
	public void setData(String pkgName,String versionCode,String type,String from){
		this.mPkgName = pkgName;
		this.mVersionCode = versionCode;
		this.mType = type;
		this.mFrom = from;
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getUrl() {
	    StringBuilder builder = new StringBuilder(AmsSession.getAmsRequestHost("3.0/appshare.htm"));
		builder.append("ams/");
		builder.append("3.0/appshare.htm");
		builder.append("?");
		builder.append("l=");
		builder.append(PsDeviceInfo.getLanguage(mContext));
		builder.append("&");
		builder.append("pn=");
		builder.append(mPkgName);
		builder.append("&");
		builder.append("type");
		builder.append("=");
		builder.append(mType);
		builder.append("&");
		builder.append("vc=");
		builder.append(mVersionCode);
		builder.append("&");
		builder.append("f=");
		builder.append(mFrom);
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
	public static final class GetAppShareInfoResponse implements AmsResponse{
		private ShareMessage mShareMessage;
		private boolean mIsSuccess = false;
		public GetAppShareInfoResponse() {
			// Created up front, so getShareMessage is non-null before parsing and after an empty
			// reply.
			mShareMessage = new ShareMessage();
		}
		
		public ShareMessage getShareMessage() {
			return mShareMessage;
		}
		
		public boolean getIsSuccess() {
			return mIsSuccess;
		}
		
		@Override
		public void parseFrom(byte[] data) {
			// Empty data only clears the success flag; the ShareMessage from the constructor is
			// kept.
			if (data == null || data.length == 0) {
				mIsSuccess = false;
				return;
			}
			
			String jsonData = new String(data);
			Log.i("response", "GetAppShareInfoResponse.JsonData="
					+ jsonData);
			
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// A missing code counts as success; when code is present, only the string 200,
				// compared ignoring case, does.
				if (jsonObject.has("code")){
					if("200".equalsIgnoreCase(jsonObject.getString("code"))){
						mIsSuccess = true;
					}else{
						mIsSuccess = false;
					}
				}
				else{
					mIsSuccess = true;
				}
				
				// On failure the message is dropped, so callers must check getIsSuccess before
				// using getShareMessage.
				if (!mIsSuccess) {
					mShareMessage = null;
				}else{
					// getString throws when title, text or url is missing. Control then goes to
					// the catch, which discards the message.
					mShareMessage.setTitle(jsonObject.getString("title"));
					mShareMessage.setText(jsonObject.getString("text"));
					mShareMessage.setUrl(jsonObject.getString("url"));
					mIsSuccess = true;
				}
			} catch (JSONException e) {
				mShareMessage = null;
				mIsSuccess = false;
			}
			
		}
	}
}
