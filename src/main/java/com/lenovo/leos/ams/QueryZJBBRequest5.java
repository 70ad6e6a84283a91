/*
 * Sends the server a list of applications with their package names and version codes, plus two
 * timestamps, as a JSON body, and reads back a prompt, a remark and a subject's list type and
 * code. Callers must call setData with two non-null dates before getPost, because getPost reads
 * both dates' millisecond values. The nested response class fills its fields from the reply in
 * parseFrom, and its success flag tells callers whether those fields came from a complete reply.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryZJBBRequest5 implements AmsRequest {
    private Context mContext;
    private List<Application> mQueryUpdataList;

    private Date mCancelTime;
    private Date mOperationTime;

    public QueryZJBBRequest5(Context context) {
        this.mContext = context;
    }

    public int getHttpMode() {
        return 1;
    }

    /**
     * Builds the JSON by hand; for example, dates of 1000 and 2000 ms and one app "a" with version
     * 3 give
     * {"cancelTime":1000,"operationTime":2000,"appList":[{"packageName":"a","versionCode":3}]}.
     */
    public String getPost() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"cancelTime\":").append(mCancelTime.getTime());
        sb.append(",\"operationTime\":").append(mOperationTime.getTime());
        sb.append(",\"appList\":[");
        // A null list still yields a well-formed body with an empty appList array.
        if (mQueryUpdataList != null) {
            for (int i = 0; i < mQueryUpdataList.size(); i++) {
                Application app = mQueryUpdataList.get(i);
                // The separator goes before every entry after the first, so the array never has a
                // trailing comma.
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("{");
                sb.append("\"packageName\":\"").append(app.getPackageName()).append("\"");
                sb.append(",");
                sb.append("\"versionCode\":").append(app.getVersioncode()).append("");
                sb.append("}");
            }
        }
        sb.append("]}");
        return sb.toString();
    }

    public String getPriority() {
        return "high";
    }

    /**
     * The host comes from AmsSession for this API path, and the language and pa values are added
     * as query parameters.
     */
    public String getUrl() {
        return AmsSession.getAmsRequestHost("api/upgrade") + "ams/api/upgrade" + "?l="
                + PsDeviceInfo.getLanguage(mContext)
                + "&pa="
                + AmsNetworkHandler.getPa();
    }

    public void setData(List<Application> queryUpdataList, Date cancelTime, Date operationTime) {
        this.mQueryUpdataList = queryUpdataList;
        this.mCancelTime = cancelTime;
        this.mOperationTime = operationTime;
    }
    
    public final static class QueryZJBBResponse5 implements AmsResponse {
        
        private String prompt;

        private String remark;

        private String listType;

        private String code;

        private String category;

        private String order;

        private boolean mIsSuccess = false;
        
        public String getCategory() {
            return category;
        }

        public String getCode() {
            return code;
        }


        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public String getListType() {
            return listType;
        }

        public String getOrder() {
            return order;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getRemark() {
            return remark;
        }

        public void parseFrom(byte[] data) {
            if (data != null && data.length != 0) {
                // Decodes the bytes with the platform default charset.
                String jsonData = new String(data);
                Log.i("response", "QueryZJBBResponse5.JsonData="+jsonData);
                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    // Without a "prompt" key the reply counts as failure and no other key is read.
                    if(!jsonResult.has("prompt")){
                        mIsSuccess = false;
                    }else{
                        // Fields are assigned one by one, so if a later key is missing, getString
                        // or getJSONObject throws and the flag goes false, but fields already set
                        // keep their new values.
                        prompt =jsonResult.getString("prompt");
                        remark =jsonResult.getString("remark");
                        JSONObject subjectInfo =jsonResult.getJSONObject("subjectInfo");
                        listType = subjectInfo.getString("listType");
                        code = subjectInfo.getString("code");
                        mIsSuccess = true;
                    }
                } catch (JSONException e) {
                    mIsSuccess = false;
                }
            } else {
                mIsSuccess = false;
            }
        }

        /**
         * category and order are never filled by parseFrom and change only through these setters.
         */
        public void setCategory(String category) {
            this.category = category;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setListType(String listType) {
            this.listType = listType;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

}
