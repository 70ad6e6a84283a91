/*
 * Builds the request that posts a reply to an app comment, and parses the server's answer. Callers
 * fill the reply through setData, then read getUrl, getHttpMode, getPost and getPriority. getUrl
 * URL-encodes the stored content field in place, and getPost copies that same field, so the body
 * carries whatever text getUrl has left there. The nested response reads the success flag and
 * error code, and on success it reads the posted reply and its counters into a
 * ReplayCommitResponseData.
 */
package com.lenovo.leos.ams;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailReplayCommitRequest implements AmsRequest {
    private static final String bizCode = "APP";
    private static final String api = "api/addreview";

    /**
     * Sent as the from parameter in both the query string and the JSON body.
     */
    private String from = "PAD_CLIENT";

    private String bizIdentity;
    private String vi;
    private long originalCommentId;
    private long parentId;
    private String content;
    /**
     * Public, so a caller can replace the default "n" before getUrl or getPost reads it as the
     * type parameter.
     */
    public String type = "n";

    // 0: GET, 1: POST
    private int httpMode = 0;

    @Override
    public int getHttpMode() {
        return httpMode;
    }

    @Override
    public String getUrl() {
        try {
            // Encodes the field itself, not a copy, so after this call content holds the encoded
            // text; for example "a b" becomes "a+b".
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // In mode 1 the URL carries no parameters, and they travel only in the JSON body from
        // getPost.
        if (httpMode == 1) {
            return AmsSession.getAmsRequestHost(api) + "comment/" + api;
        } else {
            // Only content has been encoded here; bizIdentity and vi are concatenated exactly as
            // stored.
            return AmsSession.getAmsRequestHost(api)
                    + "comment/" + api + "?bizCode=" + bizCode
                    + "&bizIdentity=" + bizIdentity + "&from=" + from + "&vi="
                    + vi + "&originalCommentId=" + originalCommentId
                    + "&parentId=" + parentId + "&content=" + content
                    +"&type="+ type;
        }
    }

    @Override
    public String getPriority() {
        return "high";
    }

    /**
     * Stores the fields that getUrl and getPost read later, so call it before either of them.
     */
    public void setData(String bizIdentity, String vi, long originalCommentId, long parentId, String content) {
        this.bizIdentity = bizIdentity;
        this.vi = vi;
        this.originalCommentId = originalCommentId;
        this.parentId = parentId;
        this.content = content;
    }

    @Override
    public String getPost() {
        // The body repeats every query parameter, and content holds encoded text if getUrl ran
        // first.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bizCode", bizCode);
            jsonObject.put("bizIdentity", bizIdentity);
            jsonObject.put("from", from);
            jsonObject.put("vi", vi);
            jsonObject.put("originalCommentId", originalCommentId);
            jsonObject.put("parentId", parentId);
            jsonObject.put("content", content);
            jsonObject.put("type", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postString = jsonObject.toString();
        return postString;
    }

    /**
     * A reply marked unsuccessful sets only message and leaves commentCommitResponseData null; a
     * successful one fills that object from the data section.
     */
    public static final class AppDetailReplayCommitResponse implements AmsResponse {
        public static final String ERROR_CODE_EMPTY_CONTENT = "EMPTY_CONTENT";
        public static final String ERROR_CODE_JSON_FORMAT_ERROR = "JSON_FORMAT_ERROR";
        private boolean success;
        private String errorCode;
        public String message;

        public ReplayCommitResponseData commentCommitResponseData;
        public int replyCounter;
        public int upCounter;
        public int downCounter;

        public boolean getSuccess() {
            return success;
        }

        @Override
        public void parseFrom(byte[] data) {
            // A missing or empty body counts as failure and leaves errorCode unset.
            if (data == null || data.length == 0) {
                success = false;
                return;
            }

            // Decodes the bytes with the platform default charset.
            String jsonData = new String(data);
            LogHelper.d("response", "AppDetailTagCommentCommitResponse.JsonData=" + jsonData);
            try {
                JSONObject json = new JSONObject(jsonData);
                success = json.getBoolean("success");
                // errorCode is read with getString, so a reply without it throws and ends in
                // JSON_FORMAT_ERROR even when success was true.
                errorCode = json.getString("errorCode");
                if (!success) {
                    message = json.getString("message");
                    return;
                }

                // The counters come from data itself and the reply fields from its nested model
                // object, which is why tempJO is reassigned halfway through.
                commentCommitResponseData = new ReplayCommitResponseData();
                JSONObject tempJO = json.getJSONObject("data");
                commentCommitResponseData.replyCounter = tempJO.getInt("replyCounter");
                commentCommitResponseData.upCounter = tempJO.getInt("upCounter");
                commentCommitResponseData.downCounter = tempJO.getInt("downCounter");
                tempJO = tempJO.getJSONObject("model");
                commentCommitResponseData.id = tempJO.getInt("id");
                commentCommitResponseData.bizCode = tempJO.getString("bizCode");
                commentCommitResponseData.bizIdentity = tempJO.getString("bizIdentity");
                commentCommitResponseData.content = tempJO.getString("content");
                commentCommitResponseData.userName = tempJO.getString("userName");
                commentCommitResponseData.userId = tempJO.getInt("userId");
                commentCommitResponseData.model = tempJO.getString("model");
                commentCommitResponseData.appVersion = tempJO.getString("appVersion");
                commentCommitResponseData.parentId = tempJO.getLong("parentId");
                commentCommitResponseData.originalCommentId = tempJO.getLong("originalCommentId");
                commentCommitResponseData.createDate = tempJO.getString("createDate");
                commentCommitResponseData.grade = tempJO.getString("grade");
                commentCommitResponseData.imei = tempJO.getString("imei");
                commentCommitResponseData.isOperator = tempJO.getBoolean("isOperator");
            } catch (Exception e) {
                success = false;
                errorCode = ERROR_CODE_JSON_FORMAT_ERROR;
            }
        }
    }

    /**
     * Plain holder: the three counters are copied from data and the other fields from data.model.
     */
    public static class ReplayCommitResponseData {
        public int id;
        public String bizCode;
        public String bizIdentity;
        public String content;
        public String userName;
        public int userId;
        public String model;
        public String appVersion;
        public long parentId;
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
