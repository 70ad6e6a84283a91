/*
 * Builds a high-priority request with no post body that sends a package name and version code to
 * the amsrsync endpoint. AmsRSyncResponse ignores the reply. Call setData before getUrl, or both
 * values appear as "null".
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.uss.PsDeviceInfo;

public class AmsRSyncRequest implements AmsRequest {
    private Context mContext;
    private String mPkgName;
    private String mVersionCode;

    public AmsRSyncRequest(Context context){
        mContext = context;
    }

    @Override
    public String getUrl() {
        // The endpoint path goes to AmsSession to choose the host and is repeated after PATH, so
        // changing it means editing both.
        return AmsSession.getAmsRequestHost("3.0/amsrsync.do")
                + PATH + "3.0/amsrsync.do?l="
                + PsDeviceInfo.getLanguage(mContext)
                + "&pn=" + mPkgName
                + "&vc=" + mVersionCode
                + "&countpage=appinfo"
                + "&pa=" + AmsNetworkHandler.getPa();
    }

    @Override
    public String getPriority() {
        return "high";
    }

    @Override
    public int getHttpMode() {
        return 0;
    }

    @Override
    public String getPost() {
        return null;
    }

    public void setData(String packageName, String versionCode) {
        mPkgName = packageName;
        mVersionCode = versionCode;
    }

    public static final class AmsRSyncResponse implements AmsResponse {
        @Override
        public void parseFrom(byte[] data) {
            //不解析响应内容
        }
    }
}
