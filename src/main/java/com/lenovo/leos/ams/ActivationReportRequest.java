/*
 * Sends an activation report for one package and reads the server's verdict. setData must be
 * called before getUrl, which places the package name, version code, user id and business type
 * into the query. ActivationReportResponse.parseFrom then takes the success flag and an optional
 * error message from the JSON reply.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活报到请求
 */

public class ActivationReportRequest implements AmsRequest {

	private Context mContext;
	private String mPkgName;
	private String mVersionCode;
	private String mUserId;
	private String mBizType;

    public ActivationReportRequest(Context context) {
        mContext = context;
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
    	// Values are concatenated without URL encoding, and any field not set by setData appears
    	// as the text null.
    	String url=AmsSession.getAmsRequestHost("api/activationReport")+
                "ams/api/activationReport?" +
                "l="+ PsDeviceInfo.getLanguage(mContext)+
                "&pn="+mPkgName+
                "&vc="+mVersionCode+
                "&uid="+mUserId+
                "&bizType="+mBizType+
                "&pa="+AmsNetworkHandler.getPa();
    	return url;
    }

    public void setData(String pkgName,String versionCode, String userId,String bizType){
    	mPkgName=pkgName;
    	mVersionCode=versionCode;
    	mUserId = userId;
    	mBizType = bizType;
    }

    //success: boolean
    //errorMsg: string
    public static final class ActivationReportResponse implements AmsResponse{
    	private boolean mIsSuccess;
        private String errorMsg;

        public ActivationReportResponse(){
        	mIsSuccess =false;
        }
        
		@Override
		public void parseFrom(byte[] data) {
			// An empty body, a reply without the success key, or malformed JSON leaves
			// getIsSuccess false.
			if(data == null || data.length == 0){
                mIsSuccess =false;
                return;
            }
            String strData=new String(data);
            LogHelper.d("response", "ActivationReportResponse.JsonData="+strData);
            try {
                JSONObject jsonObject=new JSONObject(strData);
                if(!jsonObject.has("success")){
                    mIsSuccess =false;
                    return;
                }
                mIsSuccess=jsonObject.getBoolean("success");
                // errorMsg is optional; without it getErrorMsg keeps returning null or whatever
                // was last set.
                if(jsonObject.has("errorMsg")){
                    errorMsg = jsonObject.getString("errorMsg");
                }
            } catch (JSONException e) {
                mIsSuccess =false;
            }
		}
		
		
	    public boolean getIsSuccess() {
	        return mIsSuccess;
	    }

	    public String getErrorMsg() {
			return errorMsg;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}
    }

}
