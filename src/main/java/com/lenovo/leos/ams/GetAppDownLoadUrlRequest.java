/*
 * Builds the GET request that asks the AMS server for the download address of one package version,
 * and parses the server's JSON reply. A caller creates the request with a Context and must call
 * setData before getUrl, because getUrl only reads the fields that setData fills. The network
 * layer then passes the reply bytes to GetAppDownLoadUrlResponse.parseFrom. The reply ends in one
 * of three outcomes: a download URL with app details, a payment body, or failure with an optional
 * detail message. The failure count given to setData decides which alternative download path the
 * URL asks for on retries.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlResponse;
import com.lenovo.leos.appstore.utils.LeException;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDownLoadUrlRequest implements AmsRequest {

	private Context mContext;
	private String mPackageName;
	private String mVersionCode;
	/**
	 * Sent as dp: 1 when setData was asked for an update-only download, otherwise 0.
	 */
	private int mDownloadUpdate = 0;
    /**
     * Count of earlier failed attempts; getUrl turns it into the dar parameter.
     */
    private int mFailNo = 0;

	public GetAppDownLoadUrlRequest(Context context) {
		super();
		mContext = context;
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getUrl() {
	    // The host comes from AmsSession for this endpoint key, and the path follows it. Values
	    // are appended as they are, so a field left null because setData was skipped appears as
	    // the text null.
	    StringBuilder bulider = new StringBuilder(AmsSession.getAmsRequestHost("3.0/appdownaddress.do"));
		bulider.append("ams/3.0/appdownaddress.do?l=");
		bulider.append(PsDeviceInfo.getLanguage(mContext));
		bulider.append("&pn=");
		bulider.append(mPackageName);
		bulider.append("&vc=");
		bulider.append(mVersionCode);
		bulider.append("&dp=");
		bulider.append(mDownloadUpdate);
		bulider.append("&pa=");
		bulider.append(AmsNetworkHandler.getPa());
		
		// cycle through alternative download paths on repeated failures
        int pathNo = mFailNo % 3;
        if(pathNo > 0){
        	bulider.append("&dar=").append(pathNo+1);
        }
		
		return bulider.toString();
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	/**
	 * Must run before getUrl. It throws LeException only for a null or empty package name; a bad
	 * version code is not rejected but blanked.
	 */
	public void setData(String packageName, String versionCode, boolean updateOnly, int failNo)throws LeException {

		if (TextUtils.isEmpty(packageName)) {
			throw new LeException("Try download empty pacakgeName or versionCode");
		}

		mPackageName = packageName;
		// A null version code, or one that ToolKit.convertInteger turns into zero or less, is sent
		// as an empty vc; for example "0" gives vc= with nothing after it.
		if(versionCode == null || ToolKit.convertInteger(versionCode) <= 0){
		    mVersionCode = "";
		}else{
		    mVersionCode = versionCode;
		}
		mDownloadUpdate = updateOnly ? 1 : 0;
        mFailNo = failNo;
	}

	public static class GetAppDownLoadUrlResponse implements AmsResponse, IGetAppDownLoadUrlResponse {
		/**
		 * -1 until parseFrom runs, then 1 for a usable reply or 0 for none; getIsSuccess is true
		 * only for 1.
		 */
		private int mResultCode = -1;
		private String mDownLoadUrl = "";
		private String mPayBody = "";
		private String iconAddr = "";
		private String appName = "";
		private String appSize = "";
		private String appVersionName = "";

		private String fState = "";
		private String hState = "";
		private String lState = "";
		private String vState = "";
		
		/**
		 * price and developerName stay null, not empty, when the reply lacks them.
		 */
		private String price;
		private String developerName;
		private String md5 = "";
		
	     /**
	      * parseFrom never sets this; only setSignatureError changes it.
	      */
	     private boolean isSignatureError = false;
		/**
		 * Filled from the detail key only when the reply has neither downurl nor body;
		 * isDataFlowError is true when it is non-empty.
		 */
		private String dataFlowErrorMessage = "";
		/**
		 * Starts true and changes only through setExist; parseFrom leaves it alone.
		 */
		private boolean mExist = true;
		
		 @Override
		/**
		 * 1:代表可用。
		 * 0:代表不可用。
		 * */
		public int getResultCode() {
			return mResultCode;
		}

		@Override
		public String getDownLoadUrl() {
			return mDownLoadUrl;
		}

		@Override
		public boolean getIsSuccess() {
			return mResultCode == 1;
		}

		@Override
		public String getPayBody() {
			return mPayBody;
		}

		@Override
		public String getIconAddr() {
			return iconAddr;
		}

		@Override
		public String getAppVersionName() {
			return appVersionName;
		}

		@Override
		public String getAppName() {
			return appName;
		}

		@Override
		public String getAppSize() {
			return appSize;
		}

		@Override
		public String getPrice() {
			return price;
		}
		
		@Override
		public String getDeveloperName() {
			return developerName;
		}
		
		public String getMD5() {
		    return md5;
		}
		
		@Override
		public boolean isDataFlowError() {
			return dataFlowErrorMessage.length() > 0;
		}

		@Override
		public String getDataFlowErrorMessage() {
			return dataFlowErrorMessage;
		}

		@Override
		public boolean isSignatureError() {
            return isSignatureError;
        }
		
		@Override
		public String getmDownLoadUrl() {
			return mDownLoadUrl;
		}

		@Override
		public String getfState() {
			return fState;
		}

		@Override
		public String gethState() {
			return hState;
		}

		@Override
		public String getlState() {
			return lState;
		}

		@Override
		public String getvState() {
			return vState;
		}
        @Override
		public boolean isExist() {
			return this.mExist;
		}
        @Override
        public void setExist(boolean exist) {
            this.mExist = exist;
        }
		@Override
		public void parseFrom(byte[] data) {
            // Null or empty data marks the reply unusable without touching the other fields.
            if (data == null || data.length == 0) {
                mResultCode = 0;//不可用
                return;
            }

            String jsonData = new String(data);
            LogHelper.d("response", "GetAppDownLoadUrlResponse.JsonData=" + jsonData);
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // downurl takes precedence over body, so a reply with both is read as a download
                // and mPayBody stays empty. Each optional key below keeps its default when absent.
                if (jsonObject.has("downurl")) {
                    mDownLoadUrl = jsonObject.getString("downurl").trim();
                    if (jsonObject.has("icon_addr")) {
                        iconAddr = jsonObject.getString("icon_addr");
                    }
                    if (jsonObject.has("app_name")) {
                        appName = jsonObject.getString("app_name");
                    }
                    if (jsonObject.has("app_size")) {
                        appSize = jsonObject.getString("app_size");
                    }
                    if(jsonObject.has("app_versionname")){
                    	appVersionName = jsonObject.getString("app_versionname");
                    }
					if (jsonObject.has("fState")) {
						fState = jsonObject.getString("fState");
					}
					if (jsonObject.has("hState")) {
						hState = jsonObject.getString("hState");
					}
					if (jsonObject.has("vState")) {
						vState = jsonObject.getString("vState");
					}
					if (jsonObject.has("lState")) {
						lState = jsonObject.getString("lState");
					}

					if (jsonObject.has("price")) {
						price = jsonObject.getString("price");
					}
					//开发者
					if (jsonObject.has("developerName")) {
						developerName = jsonObject.getString("developerName");
					}
                    // optString yields an empty string when signatureMd5 is missing.
                    md5 = jsonObject.optString("signatureMd5"); 
					mResultCode = 1;//可用
				} else if (jsonObject.has("body")) {
					mPayBody = jsonObject.getString("body");
					mResultCode = 1;//可用
				} else {
					mResultCode = 0;//不可用
					dataFlowErrorMessage = jsonObject.optString("detail");
				}
			} catch (JSONException e) {
				mResultCode = 0;//不可用
			}
		}
        
        public void setResultCode(int resultCode) {
			this.mResultCode = resultCode;
		}

        public void setSignatureError(boolean isSignatureError) {
            this.isSignatureError = isSignatureError;
        }
	}

}
