/*
 * Queries, adds or cancels a subscription for one item by GET and reads back a status string. The
 * code given to setData picks the endpoint, and id and type go into the query as id and t together
 * with the device language. The response keeps an empty status unless the reply holds a status
 * field.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailSubscribeRequest5 implements AmsRequest {
    private String id;
    // 参照服务端API说明去填写.
    private String type;
    // 0：查询订阅状态
    //1：添加订阅
    //2：取消订阅
    private int subscribeCode;
    private Context mContext;

    public AppDetailSubscribeRequest5(Context context){
        this.mContext = context;
    }

    @Override
    public String getUrl() {
        String api = null;
        // Code 0 maps to status, 1 to subscribe, and 2 or any other value to unsubscribe; for
        // example, setData(id, t, 5) requests api/unsubscribe.
        switch (subscribeCode) {
            case 0:
                api = "api/subscribestatus";
                break;
            case 1:
                api = "api/subscribe";
                break;
            case 2:
                api = "api/unsubscribe";
                break;
            default:
                api = "api/unsubscribe";
                break;
        }

        return AmsSession.getAmsRequestHost(api) +
                "ams/" + api + "?l=" +
                PsDeviceInfo.getLanguage(mContext) +
                "&id=" + id +
                "&t=" + type;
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

    /**
     * Call before getUrl; the third argument selects the endpoint.
     */
    public void setData(String id, String type, int subscribleType) {
        this.id = id;
        this.type = type;
        this.subscribeCode = subscribleType;
    }


    public static final class AppDetailSubscribeResponse5 implements AmsResponse {
        private String subscribeStatus = "";

        public String getSubscribeStatus() {
            return subscribeStatus;
        }

        @Override
        public void parseFrom(byte[] data) {
            // A null, empty or unparseable reply leaves subscribeStatus as ""; JSON errors are
            // only printed.
            try {
                if (data == null || data.length == 0) {
                    return;
                }

                String jsonData = new String(data);
                Log.i("response", "AppDetailSubscribeResponse5.JsonData=" + jsonData);

                JSONObject json = new JSONObject(jsonData);
                if (json.has("status")) {
                    // Read as text whatever its JSON type.
                    subscribeStatus = json.getString("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
