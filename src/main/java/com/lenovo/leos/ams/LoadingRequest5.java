/*
 * Fetches the splash screen image list for the device language and parses it into LoadingImage
 * records. The reply is a bare JSON array of image objects. parseFrom appends one LoadingImage per
 * element and then sets the success flag, and the count and item getters read that same list. The
 * expiry date is set to one day after construction and changes only through its setter.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.LoadingImage;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingRequest5 implements AmsRequest {
    private Context mContext;
    public LoadingRequest5(Context context) {
        mContext = context;
    }
    public void setData(){
        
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

    public String getUrl() {
        String actionPath = "api/resources/splashscreen";
        return AmsSession.getAmsRequestHost(actionPath)+ "ams/" + actionPath +"?l="+PsDeviceInfo.getLanguage(mContext) + "&pa=" + AmsNetworkHandler.getPa();
    }

    public static final class LoadingResponse5 implements AmsResponse {
        private ArrayList<LoadingImage> mImgs;
        private boolean mIsSuccess;
        private Date expireDate;

        public LoadingResponse5() {
            mImgs = new ArrayList<LoadingImage>();
            mIsSuccess = false;
            // One day ahead, since 24*60*60*1000 is 86,400,000 ms.
            expireDate = new Date(System.currentTimeMillis() + 24*60*60*1000);
        }
        
        public Date getExpireDate() {
            return expireDate;
        }
        
        public boolean getIsSuccess() {
            return mIsSuccess;
        }
        
        public int getLoadingImgCount() {
            return mImgs.size();
        }
        
        public LoadingImage getLoadingImgItem(int position) {
            // Positions run from 0 to getLoadingImgCount() - 1, and any other value throws
            // IndexOutOfBoundsException.
            return mImgs.get(position);
        }  
        
        public ArrayList<LoadingImage> getLoadingImgList() {
            return mImgs;
        }

        public void parseFrom(byte[] data) {
            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            } 
            String jsondata = new String(data);
            JSONArray loadingJsons;
            LogHelper.d("response", "LoadingResponse5.JsonData="+jsondata);
            try {
                // Unlike the other replies here, the top level must be an array, so a JSON object
                // fails this constructor and the parse.
                loadingJsons = new JSONArray(jsondata);
                for (int i = 0; i < loadingJsons.length(); i++){
                    // An element that is not an object throws ClassCastException, which the catch
                    // of Exception below also turns into failure.
                    JSONObject loadingJson = (JSONObject)loadingJsons.get(i);
                    LoadingImage loadingImg = new LoadingImage();
                    // Every key is read strictly, so one image missing any field fails the parse,
                    // though images added before it stay in the list.
                    loadingImg.setFormat(loadingJson.getString("format"));
                    loadingImg.setHorizontalResolution((loadingJson.getInt("horizontalResolution")));
                    loadingImg.setName(loadingJson.getString("name"));
                    loadingImg.setRemark(loadingJson.getString("remark"));
                    loadingImg.setResourcePath(loadingJson.getString("resourcePath"));
                    loadingImg.setVerticalResolution(loadingJson.getInt("verticalResolution"));
                    loadingImg.setStartTime(loadingJson.getLong("startTime"));
                    loadingImg.setEndTime(loadingJson.getLong("endTime"));
                    mImgs.add(loadingImg);
                }
                // An empty array gives success with a count of zero.
                mIsSuccess = true;
            } catch (Exception e) {
                mIsSuccess = false;
            }
        }

        public void setExpireDate(Date expireDate) {
            this.expireDate = expireDate;
        }

    }
}
