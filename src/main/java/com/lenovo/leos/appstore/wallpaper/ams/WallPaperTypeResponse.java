/*
 * Parses the category API's JSON array into WallPaperType entries, each needing cid, ccode, cname
 * and icon. The entries are exposed through count, index and list getters.
 */
package com.lenovo.leos.appstore.wallpaper.ams;

import com.lenovo.leos.ams.AmsResponse;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.wallpaper.WallPaperType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WallPaperTypeResponse implements AmsResponse {
	
	private static final String TAG = "WallPaperTypeResponse";
	private boolean mIsSuccess = false;
	/**
	 * This list is never cleared, so a second parseFrom on the same object appends to the entries
	 * of the first. getItemList hands out this list itself.
	 */
	private List<WallPaperType> typeList = new ArrayList<WallPaperType>();

	@Override
	public void parseFrom(byte[] datas) {
		if (datas != null && datas.length != 0) {
			String jsonData = null;
			try {
				jsonData = new String(datas, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			LogHelper.d(TAG, TAG+"5.JsonData=" + jsonData);
			try {
				JSONArray responseArray = new JSONArray(jsonData);
				for (int count = 0; count < responseArray.length(); count++) {
					// An element that is not a JSON object fails the cast, and the catch below
					// handles that like a JSON error.
					JSONObject object = (JSONObject) responseArray.get(count);
					WallPaperType info = new WallPaperType();
					info.setId(object.getString("cid"));
					info.setCode(object.getString("ccode"));
					info.setName(object.getString("cname"));
					info.setIconAdr(object.getString("icon"));
					typeList.add(info);
					// This is set only once an entry is added, so an empty array leaves the parse
					// marked as failed.
					mIsSuccess = true;
				}
			} catch (Exception e) {
				LogHelper.w(TAG, "", e);
				// Entries added before the error stay in typeList.
				mIsSuccess = false;
			}
		} else {
			mIsSuccess = false;
		}
	}

	public boolean getIsSuccess() {
		return mIsSuccess;
	}

	public int getItemCount() {
		return typeList.size();
	}

	public WallPaperType getItem(int index) {
		return typeList.get(index);
	}
	
	public List<WallPaperType> getItemList() {
		return typeList;
	}
}
