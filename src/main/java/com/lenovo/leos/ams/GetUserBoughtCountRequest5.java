/*
 * Asks the getuserboughtappscount endpoint how many apps have been bought. The URL carries only
 * the language and the pa value, and setData does nothing. The nested response reads an integer
 * "count". Callers should check getIsSuccess first, because getCount returns 0 whenever parsing
 * failed or never ran.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserBoughtCountRequest5 implements AmsRequest {

    private Context mContext;

    public GetUserBoughtCountRequest5(Context context) {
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
        return AmsSession.getAmsRequestHost("api/getuserboughtappscount") + "ams/api/getuserboughtappscount?l="
                + PsDeviceInfo.getLanguage(mContext) + "&pa=" + AmsNetworkHandler.getPa();
    }

    public void setData() {
    }
    
    public static final class GetUserBoughtCountResponse5 implements AmsResponse {
        
        private boolean mIsSuccess = false;
        
        /**
         * Stays 0 until a reply with a readable "count" is parsed.
         */
        private int count;

        @Override
        public void parseFrom(byte[] byteArr) {
            if (byteArr == null || byteArr.length == 0) {
                mIsSuccess = false;
            } else {
                String s = new String(byteArr);
                LogHelper.d("response","GetUserBoughtCountResponse5.JsonData="+s);
                try {
					JSONObject jo = new JSONObject(s);
					// A missing "count" is a failure. A count that is present but not numeric
					// makes getInt throw, and that also lands in failure. org.json's getInt
					// accepts a numeric string such as "5".
					if(!jo.has("count"))
					{
					    mIsSuccess = false;
					}else{
                        count = jo.getInt("count");
                        mIsSuccess = true;
                    }
				} catch (JSONException e) {
				    mIsSuccess = false;
				}

            }
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }
        
        public int getCount()
        {
            return count;
        }
        
    }
}
