/*
 * Submits a user comment and grade for a resource, and parses the server's reply. setData fills
 * the fields, and because httpMode stays 0 the request goes as a GET whose URL carries every
 * field. getPost builds a JSON body without the three version fields, which only a mode-1 request
 * would send. The nested response reads success and errorCode, copies the counters and the stored
 * comment into CommentCommitResponseData on success, and maps any exception to JSON_FORMAT_ERROR.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailCommentCommitRequest implements AmsRequest {
    
    /**
     * Passed to getAmsRequestHost only to choose the host; the request path is written out in
     * getUrl.
     */
    private static final String api = "api/addcomment";
    private static final String bizCode = "APP";
    private String from = "PHONE_CLIENT";
    public String bizIdentity;
    public String vi;
    public String content;
    public String grade;
    /**
     * Sent as "n" in both the GET and the POST forms unless a caller changes it.
     */
    public String type = "n";
    /**
     * 仅用于GET请求的url拼装
     */
    public String displayV;
    public String downloadV;
    public String installV;
    
    private Context context;
    /**
     * No setter exists, so every request from this class is a GET.
     */
    private int httpMode = 0;// 0: get

    public AppDetailCommentCommitRequest(Context context) {
        this.context = context;
    }

    @Override
    public int getHttpMode() {
        return httpMode;
    }

    @Override
    public String getPost() {
        // bizCode and from are constants; the display, download and install version fields are
        // left out. A JSONException is only printed, so a partial body can be returned.
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("bizCode", bizCode);
            postJson.put("from", from);
            postJson.put("bizIdentity", bizIdentity);
            postJson.put("vi", vi);
            postJson.put("content", content);
            postJson.put("grade", grade);
            postJson.put("type", type);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    public String getPriority() {
        return "high";
    }

    @Override
    public String getUrl() {
        String url = null;
        try {
            // Encodes the stored field in place, so each call encodes again ("a b" becomes "a+b",
            // then "a%2Bb"), and getPost after getUrl sends the encoded text.
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // In POST mode the URL has no query; all data travels in getPost's body.
        if (httpMode == 1) {
            url = AmsSession.getAmsRequestHost(api) + "comment/api/addcomment";
        } else {//get
            // Only content is encoded; the other values are appended as they stand.
            url = AmsSession.getAmsRequestHost(api)
                    + "comment/api/addcomment"
                    + "?bizCode=" + bizCode
                    + "&from=" + from
                    + "&bizIdentity=" + bizIdentity
                    + "&vi=" + vi
                    + "&content=" + content
                    + "&grade=" + grade
                    + "&type=" + type
                    + "&displayappvc=" + displayV
                    + "&downloadvcs=" + downloadV
                    + "&installvc=" + installV;
        }
        return url;
    }

    /**
     * 
     * @param bizIdentity 资源标识
     * @param content 评论内容
     * @param grade 点评等级
     */
    public void setData(String bizIdentity, String vi,
            String displayV, String installV,
            String downloadV,String content,String grade) {
        // Arguments arrive as displayV, installV, downloadV and go out as displayappvc, installvc
        // and downloadvcs.
        this.bizIdentity = bizIdentity;
        this.vi = vi;
        this.displayV = displayV;
        this.downloadV = downloadV;
        this.installV = installV;
        this.content = content;
        this.grade = grade;
    }

    public final static class AppDetailCommentCommitResponse implements AmsResponse {
        public CommentCommitResponseData commentCommitResponseData;
        public int replyCounter = 0;
        public int upCounter = 0;
        public int downCounter = 0;
        public String errorCode;
        public String message;
        public boolean success;
        
        public static final String ERROR_CODE_EMPTY_CONTENT = "EMPTY_CONTENT";
        /**
         * Set by parseFrom whenever parsing throws.
         */
        public static final String ERROR_CODE_JSON_FORMAT_ERROR = "JSON_FORMAT_ERROR";

        public boolean getSuccess() {
            return success;
        }

        @Override
        public void parseFrom(byte[] bytes) {
            // Leaves errorCode and message as they were.
            if (bytes == null || bytes.length == 0) {
                this.success = false;
                return;
            }
            // 服务器返回的数据
            String jsonData = new String(bytes);
            LogHelper.d("response", "AppDetailTagCommentCommitResponse.JsonData="
                    + jsonData);
            JSONObject json;
            try {
                json = new JSONObject(jsonData);
                
                // Both keys are required even on success; a missing one throws and ends in the
                // catch.
                success = json.getBoolean("success");
                errorCode = json.getString("errorCode");
                if (!success) {
                    message = json.getString("message");
                } else {
                    commentCommitResponseData = new CommentCommitResponseData();
                    // success is already true here, so a missing key below resets it in the catch
                    // and leaves a partly filled commentCommitResponseData behind.
                    JSONObject jsonObject = json.getJSONObject("data");
                    commentCommitResponseData.replyCounter = jsonObject.getInt("replyCounter");
                    commentCommitResponseData.upCounter = jsonObject.getInt("upCounter");
                    commentCommitResponseData.downCounter = jsonObject.getInt("downCounter");
                    
                    JSONObject modelObject = jsonObject.getJSONObject("model");
                    commentCommitResponseData.id = modelObject.getInt("id");
                    commentCommitResponseData.bizCode = modelObject.getString("bizCode");
                    commentCommitResponseData.bizIdentity = modelObject.getString("bizIdentity");
                    commentCommitResponseData.content = modelObject.getString("content");
                    commentCommitResponseData.userName = modelObject.getString("userName");
                    commentCommitResponseData.userId = modelObject.getInt("userId");
                    commentCommitResponseData.model = modelObject.getString("model");
                    commentCommitResponseData.appVersion = modelObject.getString("appVersion");
                    commentCommitResponseData.parentId = modelObject.getInt("parentId");
                    commentCommitResponseData.originalCommentId = modelObject.getLong("originalCommentId");
                    commentCommitResponseData.createDate = modelObject.getString("createDate");
                    commentCommitResponseData.grade = modelObject.getString("grade");
                    commentCommitResponseData.imei = modelObject.getString("imei");
                    commentCommitResponseData.isOperator = modelObject.getBoolean("isOperator");
                }

            } catch (Exception e) {
                this.success = false;
                this.errorCode = ERROR_CODE_JSON_FORMAT_ERROR;
            }
        }
    }
    
    /**
     * Plain holder filled by parseFrom: the three counters from "data" and the rest from
     * "data.model".
     */
    public static class CommentCommitResponseData {
        public int id;
        public String bizCode;
        public String bizIdentity;
        public String content;
        public String userName;
        public int userId;
        public String model;
        public String appVersion;
        public int parentId;
        public long originalCommentId;
        public String createDate;
        public String grade;
        public String imei;
        public boolean isOperator;
        public int replyCounter;
        public int upCounter;
        public int downCounter;
    }
}
