/*
 * Builds the GET request for the AMS smart download address and parses its JSON reply. Besides
 * package and version, the request sends the lmd5 and tmd5 values and the patch file extension
 * from LeStorePatchUtil. setData must run before getUrl, and it rejects any empty input, so a sent
 * request carries all four caller values. GetAppDownLoadUrlSmartResponse.parseFrom turns the reply
 * into a download URL with app details, a payment body, or a failure with an optional detail
 * message, and also reads an isSmart flag. As in the plain download request, the failure count
 * picks an alternative download path on retries.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlSmartResponse;
import com.lenovo.leos.appstore.utils.LeException;
import com.lenovo.leos.appstore.utils.LeStorePatchUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDownLoadUrlSmartRequest implements AmsRequest {

	private Context mContext;
	private String mPackageName;
	private String mVersionCode;
	/**
	 * Fixed at 1; no method here changes it.
	 */
	private int downloadUpdate = 1;
	private String mLmd5;
    private String mTmd5;
    /**
     * Count of earlier failed attempts; getUrl maps it to dar.
     */
    private int mFailNo = 0;

	public GetAppDownLoadUrlSmartRequest(Context context) {
		super();
		mContext = context;
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getUrl() {
		// Read again on every getUrl call and sent as palg.
		String ver = LeStorePatchUtil.getPatchFileExt();
	    // The host comes from AmsSession for this endpoint key. Values are appended unmodified, so
	    // a null field appears as the text null.
	    StringBuilder builder = new StringBuilder(AmsSession.getAmsRequestHost("api/appdownaddressSmart.do"));
		builder.append("ams/");
		builder.append("api/appdownaddressSmart.do");
		builder.append("?");
		builder.append("l=");
		builder.append(PsDeviceInfo.getLanguage(mContext));
		builder.append("&");
		builder.append("pn=");
		builder.append(mPackageName);
		builder.append("&");
		builder.append("vc=");
		builder.append(mVersionCode);
		builder.append("&");
		builder.append("dp=");
		builder.append("1");
		builder.append(downloadUpdate);
		builder.append("&");
		builder.append("lmd5=");
		builder.append(mLmd5);
		builder.append("&");
		builder.append("tmd5=");
		builder.append(mTmd5);
		builder.append("&");
		builder.append("palg=");
		builder.append(ver);
		builder.append("&");
		builder.append("pa=");
		builder.append(AmsNetworkHandler.getPa());
		
		// cycle through alternative download paths on repeated failures
        int pathNo = mFailNo % 3;
        if(pathNo > 0){
        	builder.append("&dar=").append(pathNo+1);
        }
		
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

	/**
	 * Throws LeException if any of the four strings is null or empty. Unlike the plain request,
	 * the version code is stored as given, with no numeric check.
	 */
	public void setData(String packageName, String versionCode,String lmd5,String tmd5, int failNo)throws LeException {

		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode) || TextUtils.isEmpty(lmd5) ||TextUtils.isEmpty(tmd5)) {
			throw new LeException("Try download empty pacakgeName or versionCode");
		}

		mPackageName = packageName;
		mVersionCode = versionCode;
		mLmd5 = lmd5;
		mTmd5 = tmd5;
        mFailNo = failNo;
	}

	public static class GetAppDownLoadUrlSmartResponse implements AmsResponse, IGetAppDownLoadUrlSmartResponse {
		/**
		 * -1 before parsing, 1 for a usable reply, 0 otherwise; getIsSuccess is true only for 1.
		 */
		private int mResultCode = -1;
		private String mDownLoadUrl = "";
		private String mPayBody = "";
		private String iconAddr = "";
		private String appName = "";
		private String appVersionName = "";
		private String appSize = "";
		private String price;
		private String fState = "";
		private String hState = "";
		private String lState = "";
		private String vState = "";
		private String developerName;
		/**
		 * Stays -1 unless a reply containing both downurl and isSmart is parsed; the server's
		 * integer is then stored as is.
		 */
		private int isSmart = -1;
		
		/**
		 * Changed only through setSignatureError.
		 */
		private boolean isSignatureError = false;
		private String dataFlowErrorMessage = "";
		
		private String md5 = "";
		/**
		 * Starts true and changes only through setExist.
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
		public int isSmart() {
			return isSmart;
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
            // Null or empty data marks the reply unusable and leaves all other fields at their
            // defaults.
            if (data == null || data.length == 0) {
                mResultCode = 0;//不可用
                return;
            }

            String jsonData = new String(data);
            LogHelper.d("response", "GetAppDownLoadUrlSmartResponse.JsonData=" + jsonData);
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // A downurl key wins over body; only when neither is present is detail read as the
                // data-flow error message.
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
                    if (jsonObject.has("app_versionname")) {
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
					// 开发者
					if (jsonObject.has("developerName")) {
						developerName = jsonObject.getString("developerName");
					}
                    // getInt throws when isSmart is not a number, which lands in the catch. The
                    // result then becomes 0 even though mDownLoadUrl and the fields above were
                    // already filled.
                    if (jsonObject.has("isSmart")) {
                        isSmart = jsonObject.getInt("isSmart");
                    }
                    // optString gives an empty string when signatureMd5 is absent.
                    md5 = jsonObject.optString("signatureMd5"); 
					mResultCode = 1;//可用
				} else if (jsonObject.has("body")) {
					mPayBody = jsonObject.getString("body");
					mResultCode = 1;//可用
				} else {
					// A reply such as {"detail":"x"} ends here with result 0 and isDataFlowError
					// true; {} gives result 0 with an empty message and isDataFlowError false.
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
