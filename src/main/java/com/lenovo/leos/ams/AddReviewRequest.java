/*
 * Builds the GET request that submits an app rating and review text to the store server, and
 * parses the server's JSON reply into a comment record. A caller fills the request through one of
 * the two setData overloads before reading getUrl, since getUrl only joins the stored fields into
 * the query string. The nested response class starts with result code "0" and builds a CommInfo
 * only when the reply's result is "1". Otherwise it keeps the server's message for getErrorMsg.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.entity.Comment;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReviewRequest implements AmsRequest{
    private static final String TAG = "AddReviewRequest";

    private Context mContext;

    private String mPkgName;
    private String mGrade;
    private String mReviewText;
    private String mCommenteid;
    /**
     * The three version fields start empty, so the URL carries empty values when only the
     * string-based setData is used, because that overload never sets them.
     */
    private String mDetailAppVC = "";
    private String mDownloadingAppVC = "";
    private String mInstalledAppVC = "";
    
    public AddReviewRequest(Context context){
        mContext = context;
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
     * A null package name or comment id becomes an empty string. The grade is parsed as a float
     * and truncated to an int, so "4.5" becomes "4", and a non-numeric grade throws
     * NumberFormatException here. The review text is kept as given, including null.
     */
    public void setData(String packageName, String grade, String reviewText,String commenteid){
        if(packageName == null){
            mPkgName = "";
        }else{
            mPkgName = packageName;
        }
        
        if(grade == null){
            mGrade = "";
        }else{
            mGrade = ""+ Float.valueOf(grade).intValue();
        }
        
        mReviewText = reviewText;
        if(commenteid == null){
            mCommenteid = "";
        }else{
            mCommenteid = commenteid;
        }
    }
    
    /**
     * Copies every field from a stored Comment, including the version data that the string
     * overload leaves empty.
     */
    public void setData(Comment comment){
        mPkgName = comment.getPkgName();
        mGrade = ""+ Float.valueOf(comment.getRate()).intValue();
        mReviewText = comment.getCommentText();
        mCommenteid = comment.getId();

        mDetailAppVC = comment.getDetailAppVC();

        // Joins the downloading version list with commas and no trailing separator, so [12, 15]
        // appends "12,15". An empty list appends nothing.
        List<String> downloadings = comment.getDownloadingAppVC();
        for(int i = 0; i < downloadings.size(); i++){
            String vcItem = downloadings.get(i);
            if(i < (downloadings.size() - 1)){
                mDownloadingAppVC += vcItem+",";
            }else{
                mDownloadingAppVC += vcItem;
            }
        }
        
        mInstalledAppVC = comment.getInstalledAppVC();
    }

    /**
     * Only the review text is URL-encoded as UTF-8, and the other values are joined as stored.
     * mDetailAppVC is sent twice, as vc and as displayappvc.
     */
    public String getUrl() {
        //3.0
        String urlReviewText="";
        try {
            urlReviewText = URLEncoder.encode(mReviewText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogHelper.w(TAG, "", e);
        }
        
        return AmsSession.getAmsRequestHost("3.0/addreview.do") 
                + "ams/3.0/addreview.do" + "?l=" + PsDeviceInfo.getLanguage(mContext) 
                + "&pn=" + mPkgName 
                + "&vc=" + mDetailAppVC 
                + "&g=" + mGrade
                + "&rt=" + urlReviewText 
                + "&ci=" + mCommenteid
                + "&pa=" + AmsNetworkHandler.getPa()
                + "&displayappvc=" + mDetailAppVC
                + "&downloadvcs=" + mDownloadingAppVC
                + "&installvc=" + mInstalledAppVC;
    }
    
    public static final class AddReviewResponse implements AmsResponse{

        public void parseFrom(byte[] data) {
            
            // A null or empty body leaves the defaults: result "0", an empty message and a null
            // CommInfo.
            if(data != null && data.length != 0){
                
                // The bytes are decoded with the platform default charset.
                String jsonData = new String(data);
                
                Log.i("response", "AddReviewResponse.JsonData=" + jsonData);
                
                try {
                    JSONObject mainJson = new JSONObject(jsonData);
                    
                    if(mainJson.has("result")){
                        mResultCode = mainJson.getString("result");
                    }
                    
                    // Only a result of "1", compared case-insensitively, counts as success. A
                    // missing result key leaves "0" and falls to the error branch.
                    if("1".equalsIgnoreCase(mResultCode)){
                        
                        // The CommInfo is created before the data check, so a success reply
                        // without a data object still yields a non-null CommInfo with no fields
                        // filled.
                        mCommInfo = new CommInfoRequest5.CommInfo();
                        
                        if(mainJson.has("data")){
                            
                            JSONObject data_json = mainJson.getJSONObject("data");
                            
                            // Every key is read with getString, so a missing one throws
                            // JSONException, which is caught below. Fields already set on the
                            // CommInfo stay set.
                            mCommInfo.setCommentId(data_json.getString("comment_id"));
                            mCommInfo.setAppVersion(data_json.getString("app_version"));
                            mCommInfo.setIconAddr(data_json.getString("icon_addr"));
                            mCommInfo.setApptypeId(data_json.getString("apptype_id"));
                            mCommInfo.setCommentDate(ToolKit.convertErrorData(data_json.getString("comment_date")));
                            mCommInfo.setCommentContext(data_json.getString("comment_context"));
                            mCommInfo.setAppName(data_json.getString("appname"));
                            mCommInfo.setGrade(ToolKit.convertErrorData(data_json.getString("grade")));
                            mCommInfo.setGradeId(data_json.getString("grade_id"));
                            mCommInfo.setUserId(data_json.getString("user_id"));
                            mCommInfo.setUserNick(data_json.getString("user_nick"));
                            mCommInfo.setFaceUrl(data_json.getString("face_url"));
                        }
                        
                    }else{
                        if(mainJson.has("message")){
                            mErrorMsg = mainJson.getString("message");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private String mResultCode = "0";
        private String mErrorMsg = "";
        private CommInfoRequest5.CommInfo mCommInfo = null;
        
        public CommInfoRequest5.CommInfo getCommInfo(){
            return mCommInfo;
        }
        
        public String getErrorMsg(){
            return mErrorMsg;
        }
        
        public String getResultCode(){
            return mResultCode;
        }
    }
}
