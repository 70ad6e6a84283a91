/*
 * Builds the high-priority GET request for one page of a wallpaper category list. setData supplies
 * the start index, page size, category and code, and getUrl puts them into the query string.
 */
package com.lenovo.leos.appstore.wallpaper.ams;

import android.content.Context;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.AmsRequest;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.uss.PsDeviceInfo;

public class WallPaperListRequest implements AmsRequest {
	
	private Context mContext;
	
	/**
	 * These defaults apply when setData is never called: a page of 24 starting at index 1. The
	 * category and code stay null and reach the URL as "null".
	 */
	private int mStartIndex = 1;
	private int mCount = 24;
	private String mCode;
	private String mCategory;
	
	public WallPaperListRequest(Context context){
		mContext = context;
	}
	
	public void setData(int startIndex,int count,String category,String code){
		mStartIndex = startIndex;
		mCount = count;
		mCode = code;
		mCategory = category;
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
		url.append(AmsSession.getAmsRequestHost("api/wplist"));
		url.append("ams/api/wplist");
		url.append("?l=");
		url.append(PsDeviceInfo.getLanguage(mContext));
		url.append("&si=");
		url.append(mStartIndex);
		url.append("&c=");
		url.append(mCount);
		url.append("&cg=");
		url.append(mCategory);
		url.append("&code=");
		url.append(mCode);
		url.append("&pa=");
		url.append(AmsNetworkHandler.getPa());
		return url.toString();
	}

}
