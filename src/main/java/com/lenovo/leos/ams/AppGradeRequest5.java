/*
 * Fetches the star-rating distribution for one package and version by GET and parses it into an
 * AppGrade5. setData supplies the package and version, which getUrl adds to the query with the
 * device language and pa. Each response carries an expiry one day after it was constructed, which
 * callers can read or replace. Success is set only after the average and all five star counts
 * parse.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.AppGrade5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppGradeRequest5 implements AmsRequest{
    private String mPkgName;
    private String mVersionCode;
    private Context mContext;
    public AppGradeRequest5(Context context){
        this.mContext = context;
    }
    
    public String getUrl()
    {
        String api = "api/appgrade";
        return AmsSession.getAmsRequestHost(api) + "ams/" + api + "?l=" 
                + PsDeviceInfo.getLanguage(mContext) + "&pn=" + mPkgName 
                + "&vc=" + mVersionCode + "&pa=" + AmsNetworkHandler.getPa();
    }
    public int getHttpMode()
    {
        return 0;
    }
    public String getPost()
    {
        return null;
    }
    public String getPriority()
    {
        return "high";
    }
    public void setData(String pkgName, String versionCode)
    {
        mPkgName = pkgName;
        // Both values go into the URL exactly as stored.
        mVersionCode = versionCode;
    }
    
    public static final class AppGradeResponse5 implements AmsResponse
    {
        private boolean mIsSuccess = false;
        // expires one day after creation
        private Date expireDate = new Date(System.currentTimeMillis() + 86400000L);
        private AppGrade5 appGrade;
        
        public AppGradeResponse5()
        {
            // Created up front so getAppGrade is non-null before parsing and after a failure.
            appGrade = new AppGrade5();
        }
        
        public AppGrade5 getAppGrade()
        {
            return appGrade;
        }
        
        public Date getExpireDate()
        {
            return expireDate;
        }
        
        public boolean getIsSuccess()
        {
            return mIsSuccess;
        }
        
        public void parseFrom(byte[] data)
        {
            if (data == null || data.length == 0)
            {
                mIsSuccess = false;
                return;
            }
            
            String jsonData = new String(data);
            LogHelper.d("response", "AppGradeResponse5.JsonData=" + jsonData);
            try
            {
                JSONObject json = new JSONObject(jsonData);
                // The presence of numberOfOneStar marks a grade reply; the other keys are still
                // required, and a missing one throws into the catch.
                if(!json.has("numberOfOneStar"))
                {
                    mIsSuccess = false;
                    return;
                }
                // Fills the existing appGrade in order, so a failure midway leaves the earlier
                // setters applied.
                appGrade.setAverage(json.getString("averageStar"));
                appGrade.setN1(json.getString("numberOfOneStar"));
                appGrade.setN2(json.getString("numberOfTwoStars"));
                appGrade.setN3(json.getString("numberOfThreeStars"));
                appGrade.setN4(json.getString("numberOfFourStars"));
                appGrade.setN5(json.getString("numberOfFiveStars"));
                
                mIsSuccess = true;
            }
            catch (JSONException e)
            {
                mIsSuccess = false;
            }
        }
        
        public void setAppGrade(AppGrade5 appGrade)
        {
            this.appGrade = appGrade;
        }
        
        public void setExpireDate(Date date)
        {
            expireDate = date;
        }
    }
}
