/*
 * Asks the store to record or clear a share for one app version, and parses the reply's code
 * field. No body is sent, and every parameter travels in the URL. setData must run before getUrl,
 * otherwise pn and vc appear as "null" and share is 0.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAppRequest implements AmsRequest {
    private Context mContext;
    private String mPackageName;
    private String mVersionCode;
    private boolean mIsShare;

    public ShareAppRequest(Context context) {
        this.mContext = context;
    }

    public int getHttpMode() {
        return 0;
    }

    public String getPost() {
        return null;
    }

    public String getPriority() {
        return "high";
    }

    /**
     * The host is chosen for the path, then "ams/" and the same path are appended. share is
     * written as 1 or 0, e.g. pn=x&vc=3&share=1, and pa comes from AmsNetworkHandler.
     */
    public String getUrl() {
        return new StringBuilder()
                .append(AmsSession.getAmsRequestHost("3.0/shareapp.do"))
                .append("ams/")
                .append("3.0/shareapp.do")
                .append("?l=")
                .append(PsDeviceInfo.getLanguage(mContext))
                .append("&pn=")
                .append(mPackageName)
                .append("&vc=")
                .append(mVersionCode)
                .append("&share=")
                .append(mIsShare ? 1 : 0).append("&pa=")
                .append(AmsNetworkHandler.getPa()).toString();
    }

    public void setData(String packageName, String versionCode,
            boolean isShare) {
        this.mPackageName = packageName;
        this.mVersionCode = versionCode;
        this.mIsShare = isShare;
    }

    public static final class ShareAppResponse implements AmsResponse {

        private boolean mIsSuccess;

        private String mIsShare;

        /**
         * The share code starts as "0" and stays "0" if parsing fails.
         */
        public ShareAppResponse() {
            this.mIsSuccess = false;
            this.mIsShare = "0";
        }

        public String getIsShare() {
            return this.mIsShare;
        }

        public boolean getIsSuccess() {
            return this.mIsSuccess;
        }

        /**
         * Success means only that the body is JSON with a "code" field, and that value becomes the
         * share code as it is.
         */
        public void parseFrom(byte[] data) {
            String jsonString = new String(data);
            Log.i("response", "ShareAppResponse" + jsonString);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                this.mIsShare = jsonObject.getString("code");

                this.mIsSuccess = true;
            } catch (JSONException e) {
                this.mIsSuccess = false;
            }
        }
    }
}
