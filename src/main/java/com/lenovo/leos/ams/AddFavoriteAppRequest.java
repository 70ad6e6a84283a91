/*
 * Asks the server to add a package and version code to favourites, through a URL built from
 * setData's values. It wraps the raw reply in AddFavoriteAppResponse. The response is not JSON:
 * the whole body becomes the result code.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.uss.PsDeviceInfo;

public class AddFavoriteAppRequest implements AmsRequest {

	private Context mContext;
	private String mPkgName;
	private String mVersionCode;

    public AddFavoriteAppRequest(Context context) {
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
    	// setData must come first; unset values are appended as the text null, and nothing is
    	// URL-encoded.
    	String url=AmsSession.getAmsRequestHost("3.0/addfavoriteapp.do")+
                "ams/3.0/addfavoriteapp.do?" +
                "l="+ PsDeviceInfo.getLanguage(mContext)+
                "&pn="+mPkgName+
                "&vc="+mVersionCode+
                "&pa="+AmsNetworkHandler.getPa();
    	return url;
    }

    public void setData(String pkgName,String versionCode){
    	mPkgName=pkgName;
    	mVersionCode=versionCode;
    }

    //inherit from AmsResponse

    public static final class AddFavoriteAppResponse implements AmsResponse{

        private String resultCode = "0";
        
        public AddFavoriteAppResponse(){
        }
        
		@Override
		public void parseFrom(byte[] data) {
			// A null or empty body leaves resultCode at "0", so isSuccess reports false.
			if(data == null || data.length == 0)
                return ;
            String strData=new String(data);
            Log.i("response", "AddFavoriteAppResponse.JsonData="+strData);
            resultCode=strData;
		}
	    public boolean isSuccess() {
	        // Compares the whole body exactly, so a reply of "1" followed by whitespace or a
	        // newline is not a success.
	        return resultCode.equals("1");
	    }

	    public String getResultCode() {
	    	return resultCode;
	    }
    }

}
