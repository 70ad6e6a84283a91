/*
 * Builds the updatereview.do URL from a grade id, a comment id, a grade and review text. Only the
 * review text is URL-encoded, as UTF-8. The response delegates parsing to AmsBaseResponse and then
 * logs whether it succeeded.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateReviewRequest implements AmsRequest {
	
    private String mGradeId;
    private String mCommenteId;
    private String mGrade;
    private String mReviewText;
    
    private Context mContext;

    public UpdateReviewRequest(Context context) {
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
        StringBuilder sb = new StringBuilder(AmsSession.getAmsRequestHost("3.0/updatereview.do"));
        sb.append("ams/3.0/updatereview.do");
        sb.append("?l=").append(PsDeviceInfo.getLanguage(mContext));
        // gi, ci and g are appended without encoding, so a null value becomes the text null.
        sb.append("&gi=").append(mGradeId);
        sb.append("&ci=");
        sb.append(mCommenteId);
        sb.append("&g=").append(mGrade);
        // rt starts empty, so if encoding threw, the request would still go out with an empty rt;
        // UTF-8 is always available in Java, and a null review text throws NullPointerException,
        // which this catch does not handle.
        String rt="";
        try {
            rt = URLEncoder.encode(mReviewText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        sb.append("&rt=").append(rt);
        sb.append("&pa=").append(AmsNetworkHandler.getPa());
        return sb.toString();
	}
    
    public void setData(String gradeId, String commenteId, String grade, String reviewText) {
    	this.mGradeId = gradeId;
		this.mCommenteId = commenteId;
		this.mGrade = grade;
		this.mReviewText=reviewText;
    }

    public final static class UpdateReviewResponse extends AmsBaseResponse {
        
        @Override
        public void parseFrom(byte[] data) {
            // The parent must parse first, so that isSuccess reflects this body before it is
            // logged.
            super.parseFrom(data);
            
            Log.i("UpdateReviewResponse", "isSuccess"+ isSuccess());
        }   
    }

}
