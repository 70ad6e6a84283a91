/*
 * Loads one page of the user's favorite apps and turns each reply row into an Application. setData
 * sets the start index and page size, and getUrl adds them to a GET query together with a
 * timestamp. FavoriteAppResponse.parseFrom then fills its list and its finished and success flags
 * from the reply. Several fields, such as price, size, star level, publish date, pay flag and
 * version code, pass through ToolKit.convertErrorData before they are stored.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAppRequest implements AmsRequest {

    /**
     * Both stay 0 until setData runs.
     */
    private int mStartIndex;
    private int mCount;
    private Context mContext;

    public FavoriteAppRequest(Context context){
        mContext = context;
    }

    public String getPriority() {
        return "high";
    }

    // request mode
    public int getHttpMode() {
        return 0;
    }

    // request url
    public String getUrl() {
        // The t parameter carries the current time in milliseconds, so two calls for the same page
        // still produce different URLs.
        StringBuilder url = new StringBuilder();
        url.append(AmsSession.getAmsRequestHost("3.0/favoriteapplistdata.do"))
                .append("ams/3.0/favoriteapplistdata.do?")
                .append("l=").append(PsDeviceInfo.getLanguage(mContext))
                .append("&si=").append(mStartIndex)
                .append("&c=").append(mCount)
                .append("&t=").append(System.currentTimeMillis())
                .append("&pa=").append(AmsNetworkHandler.getPa());
        return url.toString();
    }

    @Override
    public String getPost() {
        return null;
    }

    public void setData(int startIndex, int count) {
        mStartIndex = startIndex;
        mCount = count;
    }

    /**
     * <收藏夹应用列表>
     */
    public static final class FavoriteAppResponse implements AmsResponse {

        private List<Application> mApplications = new ArrayList<Application>();
        /**
         * Stays false unless the reply carries endpage equal to 0.
         */
        private boolean mIsFinish = false;
        private boolean mIsSuccess = false;

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public boolean isFinish() {
            return mIsFinish;
        }

        public int getItemCount() {
            return mApplications.size();
        }

        public Application getItem(int position) {
            return mApplications.get(position);
        }

        public List<Application> getItemList() {
            return mApplications;
        }

        /**
         * Requires dataList. If it is missing, or a row lacks a required key, JSONException clears
         * mIsSuccess, and rows already parsed stay in the list. Rows are only appended, so reusing
         * an instance mixes pages.
         */
        public void parseFrom(byte[] jsData) {
            String jsonData = new String(jsData);
            Log.i("response", "FavoriteAppResponse.JsonData=" + jsonData);
            JSONObject fllObject;
            try {
                fllObject = new JSONObject(jsonData);
                final JSONArray dataList = fllObject.getJSONArray("dataList");
                if(fllObject.has("endpage")){
                    // endpage 0 marks the last page; any other value means more pages remain.
                    mIsFinish = (fllObject.getInt("endpage") != 0) ? false : true;
                }
                if (dataList.length() == 0) {

                } else {
                    Application app;
                    JSONObject object;
                    for (int i = 0; i < dataList.length(); ++i) {
                        object = dataList.getJSONObject(i);
                        app = new Application();
                        app.setPrice(ToolKit.convertErrorData(object
                                .getString("app_price")));
                        app.setPackageName((object
                                .getString("package_name")));
                        // apk_size and downloadCount are optional, and when absent the Application
                        // keeps its own defaults; every other key read below is required.
                        if(object.has("apk_size")){
                            app.setSize(ToolKit.convertErrorData(object
                                    .getString("apk_size")));
                        }
                        app.setVersion((object.getString("app_version")));
                        app.setIconAddr(object.getString("icon_addr"));
                        app.setAverageStar(ToolKit.convertErrorData(object
                                .getString("star_level")));
                        app.setPublishDate(ToolKit.convertErrorData(object
                                .getString("app_publishdate")));
                        app.setName(object
                                .getString("appname"));
                        app.setDeveloperId(object
                                .getString("develperId"));
                        app.setDeveloperName(object
                                .getString("developerName"));
                        app.setIspay(ToolKit.convertErrorData(object
                                .getString("ispay")));
                        app.setDiscount(object
                                .getString("discount"));
                        app.setVersioncode(ToolKit.convertErrorData(object
                                .getString("app_versioncode")));
                        if(object.has("downloadCount")){
                            app.setDownloadCount(object
                                    .getString("downloadCount"));
                        }
                        mApplications.add(app);
                    }
                }
                // An empty dataList also counts as success.
                mIsSuccess = true;
            } catch (JSONException e) {
                mIsSuccess = false;
            }
        }
    }
}
