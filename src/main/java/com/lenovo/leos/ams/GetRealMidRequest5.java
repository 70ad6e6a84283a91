/*
 * Builds the request for the AMS getrealmid endpoint and parses its JSON reply into a dn and
 * realmid pair. The request uses HTTP mode 0, has no post body and has high priority. getUrl reads
 * dn at the moment it is called, so callers must call setData first. The nested response is filled
 * by parseFrom, and getIsSuccess tells whether the getters hold parsed data.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRealMidRequest5 implements AmsRequest {
    
    private Context mContext;
    private String dn;

    public GetRealMidRequest5(Context context) {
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
        // The language comes from the stored Context; dn and the pa value are concatenated into
        // the query string as they are.
        return AmsSession.getAmsRequestHost("api/getrealmid") + "ams/api/getrealmid?l="
                + PsDeviceInfo.getLanguage(mContext) + "&dn="+dn+"&pa=" + AmsNetworkHandler.getPa();
    }

    public void setData(String dn) {
        this.dn=dn;
    }
    
    public static final class GetRealMidResponse5 implements AmsResponse {
        
        private boolean mIsSuccess = false;

        private String dn;
        private String realmid;

        /**
         * Failure is recorded in mIsSuccess rather than thrown, so callers must check getIsSuccess
         * before reading dn or realmid.
         */
        @Override
        public void parseFrom(byte[] byteArr) {
            if (byteArr == null || byteArr.length == 0) {
                mIsSuccess = false;
            } else {
                String s = new String(byteArr);
                Log.i("response","GetRealMidResponse5.JsonData:"+s);
                try {
                    JSONObject object=new JSONObject(s);
                    // getString throws when a key is missing, so success needs both keys. A reply
                    // holding only "dn" leaves dn set but mIsSuccess false.
                    dn=object.getString("dn");
                    realmid=object.getString("realmid");
                    mIsSuccess = true;
                }catch (JSONException e) {
                    mIsSuccess = false;
                }
            }
        }

        
        public String getDn() {
            return dn;
        }


        public boolean getIsSuccess() {
            return mIsSuccess;
        }


        public String getRealmid() {
            return realmid;
        }

        public void setRealmid(String realmid) {
            this.realmid = realmid;
        }
        
    }
}
