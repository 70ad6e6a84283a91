/*
 * Sends a new nickname to the modifynickname endpoint as an encoded query parameter, then reads a
 * status string from the JSON reply. setData must come before getUrl, because URLEncoder.encode
 * throws NullPointerException on a null nickname.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNickNameRequest5 implements AmsRequest {
    private String nn;

    private Context mContext;
    
    public UpdateNickNameRequest5(Context context) {
        this.mContext = context;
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
        // The host lookup receives the endpoint path, and the full path is appended again after
        // it.
        StringBuilder sb = new StringBuilder(AmsSession.getAmsRequestHost("api/modifynickname"));
        sb.append("ams/api/modifynickname");
        sb.append("?l=" + PsDeviceInfo.getLanguage(mContext));
        // The single-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into plus signs.
        sb.append("&nn="+URLEncoder.encode(nn));
        sb.append("&pa=").append(AmsNetworkHandler.getPa());
        return sb.toString();
    }

    public void setData(String nickname){
        this.nn=nickname;
    }

    public final static class UpdateNickNameResponse5 implements AmsResponse {
        /**
         * Stays empty when the body is empty, is not valid JSON, or has no status key, so an empty
         * string is the only sign that no status arrived.
         */
        private String status="";

        public String getStatus() {
            return status;
        }


        @Override
        public void parseFrom(byte[] data) {
            if (data == null || data.length == 0) {
                return;
            }
            
            String jsonData = new String(data);
            LogHelper.d("response", "UpdateNickNameResponse5.jsonData=" + jsonData);
            try {
                JSONObject obj = new JSONObject(jsonData);
                if(obj.has("status")){
                    this.status = obj.getString("status");
                }
            } catch (JSONException e) {
                LogHelper.e("UpdateNickName", "parse data:" + jsonData, e);
            }
        }
    }
}
