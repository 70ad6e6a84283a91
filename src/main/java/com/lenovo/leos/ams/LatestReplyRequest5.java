/*
 * Requests the latest replies for one comment id and parses the reply into app details plus a list
 * of Comment5 entries. setData supplies the comment id before getUrl is read. parseFrom fills the
 * appInfo object that exists from construction and appends to commentsList. It sets mIsSuccess
 * only when every required field was read.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.Comment5;
import com.lenovo.leos.appstore.datacenter.db.entity.CommentAppinfo5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestReplyRequest5 implements AmsRequest {
    private Context mContext;
    private String cid;

    public LatestReplyRequest5(Context context) {
        this.mContext = context;
    }

    public void setData(String cid) {
        this.cid = cid;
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
        String actionPath = "api/getlatestreply";
        // The id goes into the comment_id parameter unencoded, and without setData it reads as the
        // text null.
        return AmsSession.getAmsRequestHost(actionPath) + "ams/" + actionPath + "?l=" + PsDeviceInfo.getLanguage(mContext) + "&comment_id=" + cid + "&pa=" + AmsNetworkHandler.getPa();
    }

    public static final class LatestReplyResponse5 implements AmsResponse {
        private ArrayList<Comment5> commentsList = new ArrayList<Comment5>();
        private boolean mIsSuccess = false;
        /**
         * Created up front and filled field by field in parseFrom rather than replaced.
         */
        private CommentAppinfo5 appInfo = new CommentAppinfo5();

        public CommentAppinfo5 getAppInfo() {
            return appInfo;
        }

        public ArrayList<Comment5> getCommentsList() {
            return commentsList;
        }

        public boolean ismIsSuccess() {
            return mIsSuccess;
        }

        public void parseFrom(byte[] data) {
            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            }
            String jsondata = new String(data);
            JSONObject latestReplyJson;
            LogHelper.d("response", "LatestReplyResponse5.JsonData=" + jsondata);
            try {
                latestReplyJson = new JSONObject(jsondata);

                // A reply without appInfo counts as failure even if it carries comments.
                if (!latestReplyJson.has("appInfo")) {
                    mIsSuccess = false;
                } else {
                    JSONObject appinfoJson = latestReplyJson.getJSONObject("appInfo");
                    // getString is strict, so one missing key throws and fails the whole parse,
                    // while fields already set keep their new values. Some JSON names differ from
                    // the setters, such as app_price for the price and iconAddr in camel case.
                    appInfo.setAppName(appinfoJson.getString("app_name"));
                    appInfo.setAppSize(appinfoJson.getString("app_size"));
                    appInfo.setAppVendor(appinfoJson.getString("app_vendor"));
                    appInfo.setGrade(appinfoJson.getString("grade"));
                    appInfo.setIconAddr(appinfoJson.getString("iconAddr"));
                    appInfo.setPackageName(appinfoJson.getString("package_name"));
                    appInfo.setVersionCode(appinfoJson.getString("version_code"));
                    appInfo.setCommentGrade(appinfoJson.getString("comment_grade"));
                    appInfo.setPrice(appinfoJson.getString("app_price"));
                    // Once appInfo is present, commentsList is required too, and its absence
                    // throws and makes the result a failure.
                    JSONArray jsonSubs = latestReplyJson.getJSONArray("commentsList");
                    if (jsonSubs.length() != 0) {
                        for (int i = 0; i < jsonSubs.length(); i++) {
                            JSONObject comJson = jsonSubs.getJSONObject(i);
                            Comment5 comment = new Comment5();
                            comment.setAppVersion(comJson.getString("app_version"));
                            // comment_date must be a number or numeric text readable as a long, or
                            // the parse fails.
                            comment.setCommentDate(comJson.getLong("comment_date"));
                            comment.setCommentId(comJson.getString("comment_id"));
                            comment.setContent(comJson.getString("content"));
                            comment.setModel(comJson.getString("model"));
                            comment.setParentId(comJson.getString("parent_id"));
                            comment.setUserNick(comJson.getString("user_nick"));
                            // A comment counts as official only when the comment field equals 1.
                            // An absent field defaults to 0, which gives false.
                            comment.setOfficial(1 == comJson.optInt("comment", 0) ? true
                                    : false);
                            // Comments append to the list, so a failure partway leaves earlier
                            // comments in it, and a second parseFrom adds to them.
                            commentsList.add(comment);
                        }
                    }
                    // Success with zero comments happens when commentsList is an empty array.
                    mIsSuccess = true;
                }
            } catch (JSONException e1) {
                mIsSuccess = false;
            }
        }

        public void setAppInfo(CommentAppinfo5 appInfo) {
            this.appInfo = appInfo;
        }

        public void setCommentsList(ArrayList<Comment5> commentsList) {
            this.commentsList = commentsList;
        }

        public void setmIsSuccess(boolean mIsSuccess) {
            this.mIsSuccess = mIsSuccess;
        }
    }
}
