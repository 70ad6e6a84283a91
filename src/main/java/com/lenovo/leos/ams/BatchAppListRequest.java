/*
 * Requests app lists for several codes in one call and parses the reply as an array of per-code
 * list objects. setData fills the query fields read by getUrl, with the codes sent as one string.
 * Each array element is parsed by a non-rotate AppListResponse5 through its JSONObject parseFrom.
 * Paging, remark and items are therefore kept per element and read back by index.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchAppListRequest implements AmsRequest {
    private int mStartIndex;
    private int mCount;
    private String mListType;
    private String mCategory;
    private String mCodes;
    private String mNeedRemark;

    private Context mContext;

    public BatchAppListRequest(Context context) {
        this.mContext = context;
    }

    @Override
    public String getUrl() {
        String url = AmsSession.getAmsRequestHost("api/batchapplist") + "ams/api/batchapplist?l=" + PsDeviceInfo.getLanguage(mContext) + "&si=" + mStartIndex
              + "&c=" + mCount + "&lt=" + mListType + "&cg=" + mCategory + "&codes=" + mCodes + "&pa=" + AmsNetworkHandler.getPa() + "&nremark=" + mNeedRemark;
        return url;
    }

    @Override
    public String getPost() {
        return null;
    }

    @Override
    public int getHttpMode() {
        return 0;
    }

    @Override
    public String getPriority() {
        return "high";
    }

    /**
     * Stores the values for getUrl; call it first, since unset strings are written as null.
     */
    public void setData(int startIndex, int maxCount, String listType, String category, String codes, String needRemark) {
        this.mStartIndex = startIndex;
        this.mCount = maxCount;
        this.mListType = listType;
        this.mCodes = codes;
        this.mCategory = category;
        this.mNeedRemark = needRemark;
    }

    /**
     * API返回数据解析
     */
    public static final class BatchAppListResponse implements AmsResponse {

        /**
         * One response per array element, in array order; each keeps its own success flag.
         */
        private List<AppListRequest5.AppListResponse5> appListResponse5List = new ArrayList<>();
        private boolean mIsFinish = false;
        private boolean mIsSuccess = false;
        private Date expireDate = new Date(0);

        @Override
        public void parseFrom(byte[] response) {
            if (response == null || response.length == 0) {
                mIsSuccess = false;
            } else {
                String jsonData = new String(response);
                LogHelper.d("response", "BatchAppListResponse.JsonData=" + jsonData);
                try {
                    // Success means only that the outer array parsed. An element that fails inside
                    // AppListResponse5 is still added, with its own success false. A non-object
                    // element throws and stops the loop, keeping the elements before it.
                    JSONArray array = new JSONArray(jsonData);
                    for(int i = 0; i < array.length(); i++){
                        JSONObject root = array.getJSONObject(i);
                        AppListRequest5.AppListResponse5 appListResponse5 = new AppListRequest5.AppListResponse5();
                        appListResponse5.parseFrom(root);
                        appListResponse5List.add(appListResponse5);
                    }
                    mIsSuccess = true;
                } catch (JSONException e) {
                    mIsSuccess = false;
                }

            }
        }

        public AppListRequest5.AppListResponse5 getAppListResponse5(int index) {
            return appListResponse5List.get(index);
        }

        public int getAppListResponse5Count() {
            return appListResponse5List.size();
        }

        /**
         * Returns the largest allcount across elements, or 0 when there are none; for example,
         * counts 12, 30 and 7 give 30.
         */
        public int getMaxCount(){
            int maxCount = 0;
            for(AppListRequest5.AppListResponse5 item : appListResponse5List){
                if(item.getAllCount() > maxCount){
                    maxCount = item.getAllCount();
                }
            }
            return maxCount;
        }

        /**
         * Parsing never sets this; it changes only through setmIsFinish.
         */
        public boolean isFinish() {
            return mIsFinish;
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public void setmIsFinish(boolean mIsFinish) {
            this.mIsFinish = mIsFinish;
        }

        public void setmIsSuccess(boolean mIsSuccess) {
            this.mIsSuccess = mIsSuccess;
        }

        public void setExpireDate(Date date) {
            expireDate = date;
        }

        /**
         * expireDate starts at the epoch and changes only through setExpireDate.
         */
        public Date getExpireDate() {
            return expireDate;
        }
    }
}
