/*
 * Tells the server that the client app has quit, using only URL query parameters and no body. The
 * response marks success on any reply without reading its content.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.uss.PsDeviceInfo;

public class QuiteClientRequest5 implements AmsRequest {
    private Context mContext;

    public QuiteClientRequest5(Context context) {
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
        // The current time in milliseconds is added as a parameter, so each call produces a
        // different URL.
        return AmsSession.getAmsRequestHost("api/quitclientapp") + "ams/api/quitclientapp" + "?l="
                + PsDeviceInfo.getLanguage(mContext) + "&time=" + System.currentTimeMillis() + "&pa="
                + AmsNetworkHandler.getPa();
    }
    
    /**
     * Takes no input, because the URL needs nothing beyond the context and the clock.
     */
    public void setData() {
    }
    
    public final static class QuiteClientResponse5 implements AmsResponse {
        
        private boolean mIsSuccess = false;

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public void parseFrom(byte[] data) {
            // Sets success whatever the content of the data, even if it is null or empty.
            mIsSuccess = true;
        }
    }

}
