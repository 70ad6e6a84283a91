/*
 * Builds a GET request that queries, sets or clears a subscription for one SubscribeEntity, and
 * reads the server's status string from the reply. setData supplies the entity and action code.
 * getUrl then picks the endpoint path from the code and appends the entity's id and type, the app
 * store version code, the language and the pa value. The response keeps only the "status" field.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.appstore.data.SubscribeEntity;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActionRequest5 implements AmsRequest {

    // 0为状态查询，1为订阅，2为退订
    private int mSubscribeCode = 0;
    private Context mContext;
    SubscribeEntity mSubscribeEntity;
    
    public SubscribeActionRequest5(Context c){
        this.mContext=c;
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
        String f_state = "api/unsubscribe";
        // Codes 2 and any value outside 0 to 2 both end at the unsubscribe endpoint.
        switch (mSubscribeCode) {
        case 0:
        	f_state = "api/subscribestatus";
            break;
        case 1:
        	f_state = "api/subscribe";
            break;
        case 2:
        	f_state = "api/unsubscribe";
            break;
        default:
        	f_state = "api/unsubscribe";
        }
        StringBuilder sb=new StringBuilder();
        // The same path chooses the host and forms the URL path, e.g. code 1 yields
        // ".../ams/api/subscribe?l=...". It reads mSubscribeEntity, so setData must come first.
        sb.append(AmsSession.getAmsRequestHost(f_state)).append("ams/").append(f_state)
        .append("?l=").append(PsDeviceInfo.getLanguage(mContext))
        .append("&id=").append(mSubscribeEntity.getUID())
        .append("&t=").append(mSubscribeEntity.getType())
        .append("&vc=").append(Tool.getAppStoreVersionCode(mContext))
        .append("&pa=").append(AmsNetworkHandler.getPa());
        return sb.toString();
    }


    public void setData(SubscribeEntity mSubscribeEntity, int subscribeStateCode) {
        this.mSubscribeEntity=mSubscribeEntity;
        mSubscribeCode=subscribeStateCode;
    }

    public static final class SubscribeActionResponse5 implements AmsResponse {
        private String subscribeStatus = "";

        public String getSubscribeStatus() {
            return subscribeStatus;
        }

        @Override
        public void parseFrom(byte[] b) {
            String jsonData=null;
            try {
                // A null or empty body returns early and leaves the status as the empty string.
                if(b == null || b.length == 0){
                    return;
                }
                jsonData = new String(b);
                Log.i("response", "SubscribeActionResponse5.JsonData=" + jsonData);
                JSONObject jsonObj = new JSONObject(jsonData);
                // optString yields an empty string when "status" is absent. A malformed body is
                // logged and leaves the previous value.
                subscribeStatus = jsonObj.optString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
