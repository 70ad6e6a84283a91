/*
 * Fetches notification messages for the device language and parses the reply into NotifyMessage
 * objects. getUrl adds the language and the pa value from AmsNetworkHandler to the
 * notice/getnotificationlist path; the request sends no body and uses http mode 0.
 * NotificationResponse5 expects a JSON object with a productionMessage key, a count and a data
 * array. It exposes the count, the message list and a success flag.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.NotifyMessage;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取通知消息
 */
public class NotificationRequest5 implements AmsRequest {

    private Context mContext;

    public NotificationRequest5(Context mContext) {
        this.mContext = mContext;
    }
                
    /**
     * Empty, because the request takes no input.
     */
    public void setData(){
    	 	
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
        StringBuffer url = new StringBuffer();
        url.append(AmsSession.getAmsRequestHost("notice/getnotificationlist"));
        url.append("ams/notice/getnotificationlist?l="
                + PsDeviceInfo.getLanguage(mContext));
        url.append("&pa="+AmsNetworkHandler.getPa());
        return url.toString();
    }

    /**
     * 返回参数
     */
    public static final class NotificationResponse5 implements AmsResponse {
        private boolean mIsSuccess = false;
        private ArrayList<NotifyMessage> messageList = new ArrayList<NotifyMessage>();
        /**
         * Holds the server's count value, which is read separately from the number of entries in
         * the data array.
         */
        private long count = 0;

        public long getCount() {
            return count;
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public ArrayList<NotifyMessage> getMessageList() {
            return messageList;
        }
        
        @Override
        public void parseFrom(byte[] data) {
            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            }
            String JsonData = new String(data);
            LogHelper.d("response", "NotificationResponse5.JsonData="+JsonData);
            try {
                JSONObject requestResult = new JSONObject(JsonData);
                // The productionMessage key is only checked for presence and its value is never
                // read. Without it, the reply counts as failed.
                if (!requestResult.has("productionMessage")) {
                    mIsSuccess = false;
                    return;
                }

                // getLong and getJSONArray throw JSONException if count or data is missing, and
                // the catch turns that into a failure.
                count = requestResult.getLong("count");
                JSONArray messageArray = requestResult.getJSONArray("data");
                // An empty data array counts as success with an empty message list, as in
                // {"productionMessage":"", "count":0, "data":[]}.
                if(messageArray.length()==0){
                    mIsSuccess = true;
                    return;
                }
                for (int i = 0; i < messageArray.length(); i++) {
                    JSONObject messageObj = messageArray.getJSONObject(i);
                    NotifyMessage message = new NotifyMessage();
                    // Each message object needs msgId, msgContext and targetUrl. A missing key
                    // stops the loop, leaving the earlier messages in the list with mIsSuccess
                    // false.
                    message.setMsgId(messageObj.getString("msgId"));
                    message.setMsgContext(messageObj.getString("msgContext"));
                    message.setTargetUrl(messageObj.getString("targetUrl"));
                    messageList.add(message);
                }
                mIsSuccess = true;
            } catch (JSONException e) {
                mIsSuccess = false;
            }
        }

    }

}
