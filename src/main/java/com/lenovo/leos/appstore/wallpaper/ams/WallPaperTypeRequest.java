/*
 * Builds the high-priority GET request for the wallpaper categories under a given category, which
 * is "root" until setData changes it.
 */
package com.lenovo.leos.appstore.wallpaper.ams;

import android.content.Context;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.AmsRequest;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.uss.PsDeviceInfo;

public class WallPaperTypeRequest implements AmsRequest {

	private String category = "root";

	private Context mContext;

	public WallPaperTypeRequest(Context context) {
		mContext = context;
	}

	public void setData(String category) {
		this.category = category;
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
		StringBuilder url = new StringBuilder();
		// This host lookup has no fallback, so its result is appended exactly as returned.
		url.append(AmsSession.getAmsRequestHost("api/wpcategory"));
		url.append("ams/api/wpcategory");
		url.append("?l=");
		url.append(PsDeviceInfo.getLanguage(mContext));
		url.append("&cg=");
		url.append(category);
		url.append("&pa=");
		url.append(AmsNetworkHandler.getPa());
		return url.toString();
	}
}
