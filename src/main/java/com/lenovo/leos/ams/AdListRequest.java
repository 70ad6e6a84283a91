/*
 * Builds the ad-list request URL from the language, an ad code and an ad count, with no post body.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.uss.PsDeviceInfo;

public class AdListRequest implements AmsRequest {

	private Context mContext;
	private String mAdCode;
	/**
	 * This count is requested when setData is not called. For example, setData("x", 6) puts
	 * ad_code=x&ad_count=6 in the URL, while leaving setData out gives ad_code=null.
	 */
	private int mAdCount=4;
	
    public AdListRequest(Context context) {
        mContext = context;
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
        return AmsSession.getAmsRequestHost("3.0/adlist.htm")+"ams/3.0/adlist.htm?l="+PsDeviceInfo.getLanguage(mContext)+"&ad_code="+mAdCode+"&ad_count="+mAdCount+"&pa="+AmsNetworkHandler.getPa();
    }
    
    public void setData(String adCode,int adCount){
    	mAdCode = adCode;
    	this.mAdCount=adCount;
    }
}
