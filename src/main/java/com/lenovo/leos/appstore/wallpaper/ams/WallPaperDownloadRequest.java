/*
 * Builds the GET request for the address of one wallpaper image, chosen by the id given to
 * setData, at low priority with no POST body.
 */
package com.lenovo.leos.appstore.wallpaper.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.AmsRequest;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.uss.PsDeviceInfo;

public class WallPaperDownloadRequest implements AmsRequest {
	
	private Context mContext;
	private String wpId;
	
	public WallPaperDownloadRequest(Context context){
		mContext = context;
	}
	
	public void setData(String id) {
		wpId = id;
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
		return "low";
	}

	@Override
	public String getUrl() {
		StringBuilder url = new StringBuilder();
		String baseUrl = AmsSession.getAmsRequestHost("api/wpaddress");
		// Falls back to the context-based host when no host is set for this API, including when
		// the lookup returns the literal text "null".
		if(TextUtils.isEmpty(baseUrl) || baseUrl.equals("null")){
			baseUrl = AmsSession.getAmsRequestHost(mContext);
		}
		url.append(baseUrl);
		url.append("ams/api/wpaddress");
		url.append("?l=");
		url.append(PsDeviceInfo.getLanguage(mContext));
		url.append("&p=");
		url.append(1);
		url.append("&imgid=");
		// If setData was never called, appending a null String writes the text "null" here.
		url.append(wpId);
		url.append("&h=");
		url.append(LeApp.getScreenHeight());
		url.append("&size=define&pa=");
		url.append(AmsNetworkHandler.getPa());
		return url.toString();
	}
}
