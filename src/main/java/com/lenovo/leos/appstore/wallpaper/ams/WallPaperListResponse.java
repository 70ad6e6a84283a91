/*
 * Turns a UTF-8 JSON body from the wallpaper list API into WallPaper objects plus paging data.
 * parseFrom fills the success flag, the end-of-list flag, the total count and the list. Callers
 * then read them through the getters, and the setters let them overwrite the results.
 */
package com.lenovo.leos.appstore.wallpaper.ams;

import com.lenovo.leos.ams.AmsResponse;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.appstore.wallpaper.WallPaper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WallPaperListResponse implements AmsResponse {
	
	private static final String TAG = "WallPaperListResponse";
	
	private boolean mIsSuccess = false;
	private boolean mIsFinish = false;
	private int allCount = 0;
	private List<WallPaper> mWallPaperList;

	@Override
	public void parseFrom(byte[] datas) {
		if (datas != null && datas.length != 0) {
			String jsonData = null;
			try {
				jsonData = new String(datas, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			LogHelper.d("response", TAG+"5.JsonData=" + jsonData);
			try {
				JSONObject responseObject = new JSONObject(jsonData);
				// datatype is required: without it getString throws and the whole parse counts as
				// failed.
				String type = responseObject.getString("datatype");
				if (responseObject.has("endpage")) {
					// An endpage of 0 marks the last page, and a missing key means more pages may
					// follow.
					mIsFinish = responseObject.getInt("endpage") == 0 ? true : false;
				} else {
					mIsFinish = false;
				}
				if (responseObject.has("allcount")) {
					allCount = responseObject.getInt("allcount");
				}
				// For any other datatype the list stays null, yet the parse still counts as
				// success and getWallPaperCount returns 0.
				if (type.equals("wplist")) {
					mWallPaperList = new ArrayList<WallPaper>();
					JSONArray dataList = responseObject.getJSONArray("datalist");
					if (dataList.length() != 0) {
						for (int i = 0; i < dataList.length(); i++) {
							JSONObject jsonInfo = dataList.getJSONObject(i);
							WallPaper info = new WallPaper();
							info.setId(jsonInfo.getString(
									"imgid"));
							info.setAuthor(jsonInfo
									.getString("author"));
							info.setIcon(jsonInfo.getString(
									"icon"));
							info.setThumbnail(jsonInfo
									.getString("img"));
							info.setDowncount(Util.convertLong(jsonInfo
									.getString("downcount")));
							info.setDate(Util.convertLong(jsonInfo
									.getString("date")));
							// source is the only optional item field. A missing imgid, author,
							// icon, img, downcount or date throws and fails the parse.
							if (jsonInfo.has("source")) {
								info.setSource(jsonInfo.getString("source"));
							}
							mWallPaperList.add(info);
						}
					}
				}
			} catch (JSONException e) {
				// Fields set before the error, such as mIsFinish, allCount and any items already
				// added, are kept.
				mIsSuccess = false;
				LogHelper.w(TAG, jsonData, e);
				return;
			}
			mIsSuccess = true;
		} else {
			mIsSuccess = false;
		}
	}
	
	public boolean getIsSuccess() {
		return mIsSuccess;
	}

	public boolean isFinish() {
		return mIsFinish;
	}

	public WallPaper getWallPaper(int index){
		if(mWallPaperList != null){
			// index must be below getWallPaperCount, or get on the list throws.
			return mWallPaperList.get(index);
		}
		return null;
	}
	
	public int getWallPaperCount(){
		int count = 0;
		if(mWallPaperList != null){
			count = mWallPaperList.size();
		}
		return count;
	}

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public List<WallPaper> getWallPaperList() {
		return mWallPaperList;
	}

	public void setWallPaperList(List<WallPaper> mWallPaperList) {
		this.mWallPaperList = mWallPaperList;
	}

	public void setmIsSuccess(boolean mIsSuccess) {
		this.mIsSuccess = mIsSuccess;
	}

	public void setmIsFinish(boolean mIsFinish) {
		this.mIsFinish = mIsFinish;
	}
}
