/*
 * Reports a quiet-install result to the server using only URL query parameters, with no request
 * body. setData supplies the result before getUrl is called, and the response treats any reply as
 * success.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.uss.PsDeviceInfo;

public class QuietInstallRequest5 implements AmsRequest {
    private Context mContext;
    private String result ;

    public QuietInstallRequest5(Context context) {
        this.mContext = context;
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
        // If setData was never called, string concatenation inserts the text "null" as the r
        // value.
        return AmsSession.getAmsRequestHost("api/quietinstallresult") + "ams/api/quietinstallresult" + "?l="
                + PsDeviceInfo.getLanguage(mContext) + "&r=" + result + "&pa="
                + AmsNetworkHandler.getPa();
    }
    
    public void setData(String result) {
        this.result = result;
    }
    
    public final static class QuietInstallResponse5 implements AmsResponse {
        
        private boolean mIsSuccess = false;

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public void parseFrom(byte[] data) {
            // Ignores the bytes, so every reply that reaches parsing counts as success.
            mIsSuccess = true;
        }
    }

}
