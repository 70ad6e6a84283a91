/*
 * Requests a page of hot search keywords from AMS and parses the reply into HotLabel items.
 * setData sets the source and the si and cnt paging values that getUrl reads, so it must run
 * first. GetHotKeyworkResponse5.parseFrom expects a JSON array of objects, each with a string k
 * and an integer w, and appends one HotLabel per object.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.common.mode.HotLabel;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHotKeyworkRequest5 implements AmsRequest {

    /**
     * These are null and 0 until setData runs; a null from is sent as the text null.
     */
    private String from;
    private int startIndex;
    private int count;
	private Context mContext;

    public GetHotKeyworkRequest5(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getHttpMode() {
        return 0;
    }

    @Override
    public String getUrl() {
        StringBuilder builder = new StringBuilder(AmsSession.getAmsRequestHost("api/gethotkeywordlist"));
        builder.append("ams/");
        builder.append("api/gethotkeywordlist");
        builder.append("?");
        builder.append("l=");
        builder.append(PsDeviceInfo.getLanguage(mContext));
        builder.append("&");
        builder.append("from=");
        builder.append(from);
        builder.append("&");
        builder.append("si=");
        builder.append(startIndex);
        builder.append("&");
        builder.append("cnt=");
        builder.append(count);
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

    public void setData(String from, int startIndex, int count) {
        this.from = from;
        this.startIndex = startIndex;
        this.count = count;
    }
    public static final class GetHotKeyworkResponse5 implements AmsResponse {

        /**
         * Created empty in the constructor and only appended to, so calling parseFrom twice
         * accumulates both replies.
         */
        private ArrayList<HotLabel> mItems;
        private boolean mIsSuccess;

        public GetHotKeyworkResponse5() {
            mIsSuccess = false;
            mItems = new ArrayList<HotLabel>();
        }

        /**
         * Throws IndexOutOfBoundsException for any position outside 0 to getItemCount() - 1.
         */
        public HotLabel getItem(int position) {
            return mItems.get(position);
        }

        public int getItemCount() {
            return mItems.size();
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public ArrayList<HotLabel> getItemList() {
            return mItems;
        }

        @Override
        public void parseFrom(byte[] data) {

            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            }
            String jsonData = new String(data);
            LogHelper.i("response", "GetHotKeyworkResponse5.JsonData:" + jsonData);
            try {
                // The body must be a top-level array; an object reply raises JSONException and
                // counts as failure.
                JSONArray array = new JSONArray(jsonData);
                if(array.length()!=0){
                    for(int i = 0;i<array.length();i++){
                        JSONObject jsonObject = array.getJSONObject(i);
                        HotLabel label = new HotLabel();
                        // getString and getInt throw when k or w is missing or w is not numeric.
                        label.setK(jsonObject.getString("k"));
                        label.setW(jsonObject.getInt("w"));

                        mItems.add(label);
                    }
                }
                // An empty array still counts as success, with zero items.
                mIsSuccess = true;
            } catch (JSONException e) {
                mIsSuccess = false;
            }
        }
    }
}
