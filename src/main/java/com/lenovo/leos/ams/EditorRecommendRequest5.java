/*
 * Fetches a page of editor-recommendation entries, optionally limited to one author, and parses
 * them into EditorRecomment5 records. setData and setAuthorId fill the query that getUrl builds.
 * EditorRecommendResponse5.parseFrom reads the reply's endPage flag and its datalist array,
 * copying each field into a new record. A caller can overwrite the finished flag afterwards
 * through setFinish.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.entity.EditorRecomment5;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <功能描述> 小编推荐请求
 */

public class EditorRecommendRequest5 implements AmsRequest {
    /**
     * Start index and page size for the query; both stay 0 until setData runs.
     */
    private int si;
    private int c;
    /**
     * Optional; when null, the aid parameter is sent empty.
     */
    private String authorId;

    private Context mContext;

    public EditorRecommendRequest5(Context context) {
        mContext = context;
    }

    public String getPriority() {
        return "high";
    }

    public int getHttpMode() {
        return 0;
    }

    public String getPost() {
        return null;
    }

    public String getUrl() {
        StringBuilder url = new StringBuilder();
        url.append(AmsSession.getAmsRequestHost("api/editorrecommend"))
                .append("ams/").append("api/editorrecommend").append("?l=")
                .append(PsDeviceInfo.getLanguage(mContext))
                .append("&si=").append(this.si).append("&c=").append(this.c)
                .append("&aid=").append(authorId == null ? "" : authorId)
                .append("&pa=").append(AmsNetworkHandler.getPa());
        return url.toString();
    }

    public void setData(int si, int c) {
        this.si = si;
        this.c = c;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * 小编推荐列表
     */
    public static final class EditorRecommendResponse5 implements AmsResponse {
        private ArrayList<EditorRecomment5> mItems = new ArrayList<EditorRecomment5>();
        private boolean mIsSuccess = false;
        private boolean finish = false;
        /**
         * Server paging flag; 0 marks the last page.
         */
        private int endPage;

        public EditorRecommendResponse5() {
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public boolean isFinish() {
            return finish;
        }

        public int getItemCount() {
            return mItems.size();
        }

        public EditorRecomment5 getItem(int position) {
            return mItems.get(position);
        }

        public ArrayList<EditorRecomment5> getItemList() {
            return mItems;
        }

        /**
         * Every field of every item is required: a missing key or wrong type raises JSONException,
         * which clears mIsSuccess while keeping items already appended. An empty datalist still
         * counts as success. Items are only appended, so reusing an instance mixes pages.
         */
        public void parseFrom(byte[] jsData) {
            if (jsData == null || jsData.length == 0) {
                mIsSuccess = false;
                return;
            }
            String jsonData = new String(jsData);
            Log.i("response", "EditorRecommendResponse5.JsonData:" + jsonData);
            try {
                JSONObject datalist = new JSONObject(jsonData);
                endPage = datalist.getInt("endPage");
                // finish is only ever set to true here, never back to false, so a reused instance
                // stays finished.
                if (endPage == 0)
                    finish = true;
                // The array key here is lower-case datalist, unlike the dataList key read by the
                // comment and favorite responses.
                JSONArray dataList = datalist.getJSONArray("datalist");
                if (dataList.length() == 0) {
                } else {
                    EditorRecomment5 info;
                    JSONObject object;
                    for (int i = 0; i < dataList.length(); ++i) {
                        object = dataList.getJSONObject(i);
                        info = new EditorRecomment5();
                        info.setActivityUrl(object.getString("activityUrl"));
                        info.setDate(object.getLong("date"));
                        info.setDesc(object.getString("desc"));
                        info.setEditorName(object.getString("editorName"));
                        info.setId(object.getInt("id"));
                        info.setCode(object.getString("code"));
                        info.setImgPath(object.getString("imgPath"));
                        info.setLikeCount(object.getLong("likeCount"));
                        info.setOrderNo(object.getInt("orderNo"));
                        info.setStatus(object.getString("status"));
                        info.setVisitCount(object.getLong("visitCount"));
                        info.setTargetUrl(object.getString("targetUrl"));
                        info.setTitle(object.getString("title"));
                        mItems.add(info);
                    }
                }
                mIsSuccess = true;
            } catch (JSONException e) {
                mIsSuccess = false;
            }
        }

        /**
         * Lets a caller override the flag that parseFrom derived from endPage.
         */
        public void setFinish(boolean finish) {
            this.finish = finish;
        }
    }

}
