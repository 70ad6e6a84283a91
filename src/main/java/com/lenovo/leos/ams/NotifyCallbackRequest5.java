/*
 * Sends a receipt for notification messages by posting their ids to the notice/noticecalback path
 * in http mode 1. setData supplies the id list, which getPost joins into a single JSON field. The
 * language and the pa value go in the URL query. The response type only records a success flag.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.List;

/**
 * 消息回执
 */
public class NotifyCallbackRequest5 implements AmsRequest {

    private Context mContext;
    private List<Integer> msgIds;

    public NotifyCallbackRequest5(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Call this before getPost. If no list has been set, msgIds is null and getPost throws
     * NullPointerException.
     */
    public void setData(List<Integer> msgIdList){
        this.msgIds = msgIdList;
    }
    
    @Override
    public int getHttpMode() {
        return 1;
    }

    @Override
    public String getPost() {
        // The ids become one comma-separated JSON string: ids 5 and 7 give {"msgids":"5,7"}, and
        // an empty list gives {"msgids":""}.
        StringBuffer post = new StringBuffer("{\"msgids\":\"");
        for (int i = 0; i < msgIds.size(); i++) {
            // A comma goes before every id except the first, so there is no trailing comma.
            if (i > 0) {
                post.append(",");
            }
            post.append(msgIds.get(i));
        }
        post.append("\"}");
        return post.toString();
    }
    
    @Override
    public String getPriority() {
        return "high";
    }

    @Override
    public String getUrl() {
        StringBuffer url = new StringBuffer();
        url.append(AmsSession.getAmsRequestHost("notice/noticecalback"));
        url.append("ams/notice/noticecalback?l="+ PsDeviceInfo.getLanguage(mContext));
        url.append("&pa="+AmsNetworkHandler.getPa());
        return url.toString();
    }
    
    
    /**
     * 消息回执结果，收到响应即视为成功
     */
    public static final class NotifyCallbackResponse5 implements AmsResponse {
        private boolean mIsSuccess = false;
        
        public boolean getIsSuccess() {
            return mIsSuccess;
        }
    
        @Override
        public void parseFrom(byte[] data) {  
            // Success is set without looking at data, even when data is null or empty.
            mIsSuccess = true;
        }
    }
}
