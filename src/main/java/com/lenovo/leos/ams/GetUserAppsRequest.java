/*
 * Requests the apps linked to a user id from the getuserapps.do endpoint and maps each JSON entry
 * into an Application. setData must run before getUrl, since the uid is read from mUserId. The
 * nested response collects the parsed apps in order and exposes them by index, by count or as the
 * whole list, with getIsSuccess telling whether the parse finished.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserAppsRequest implements AmsRequest {
	
	private Context mContext;
	private String mUserId;

	public GetUserAppsRequest(Context context) {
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
	    return AmsSession.getAmsRequestHost("3.0/getuserapps.do") + "ams/3.0/getuserapps.do?l="
                + PsDeviceInfo.getLanguage(mContext) + "&uid="+mUserId+"&pa=" + AmsNetworkHandler.getPa();
	}
	
	/**
	 * A null id is stored as an empty string, so the URL carries "uid=" instead of the text
	 * "null".
	 */
	public void setData(String userId) {
		if (null == userId) {
            mUserId = "";
        } else {
			mUserId = userId;
        }
	}
	public static final class GetUserAppsResponse implements AmsResponse {
		private boolean mIsSuccess = false;
		private ArrayList<Application> mApplications = new ArrayList<Application>();
		
		@Override
		public void parseFrom(byte[] byteArr) {
			// This parseFrom has no null or empty check. A null array throws NullPointerException
			// here. An empty one gives "", which fails JSON parsing and leaves mIsSuccess false.
			String s = new String(byteArr);
			Log.i("response", "GetUserAppsResponse.JsonData=" + s);
			try {
				JSONObject jo = new JSONObject(s);
				// "datalist" is required. Its absence throws, and the parse fails.
				JSONArray arr = jo.getJSONArray("datalist");
				if (arr.length() != 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						Application appItem = new Application();

						// Every getString key in this loop is required. One entry missing any of
						// them fails the whole parse, while apps added before it stay in
						// mApplications.
						appItem.setPrice(ToolKit.convertErrorData(item.getString("app_price")));
						appItem.setPackageName(item.getString("package_name"));
						// apk_size is preferred, with app_size as the fallback. optString returns
						// "" for a missing key, so an entry lacking both passes "" to
						// convertErrorData.
						String apkSize = item.optString("apk_size");
						if(TextUtils.isEmpty(apkSize)){
							apkSize = item.optString("app_size");
						}
						appItem.setSize(ToolKit.convertErrorData(apkSize));
						appItem.setVersion(item.getString("app_version"));
						appItem.setIconAddr(item.getString("icon_addr"));
						appItem.setAverageStar(ToolKit.convertErrorData(item.getString("star_level")));
						appItem.setPublishDate(ToolKit.convertErrorData(item.getString("app_publishdate")));
						appItem.setName(item.getString("appname"));

						appItem.setDiscount(item.getString("discount"));
						appItem.setVersioncode(ToolKit.convertErrorData(item.getString("app_versioncode")));
						appItem.setAppStatus(ToolKit.convertErrorData(item.getString("app_status")));
						mApplications.add(appItem);
					}
				}
				mIsSuccess = true;
			} catch (JSONException e) {
				mIsSuccess = false;
			}
        }
		/**
		 * Valid indexes run from 0 to getApplicationItemCount() - 1. Anything else makes ArrayList
		 * throw IndexOutOfBoundsException.
		 */
		public Application getApplicationItem(int i) {
            return mApplications.get(i);
        }

        public int getApplicationItemCount() {
            return mApplications.size();
        }

        /**
         * Returns the internal list itself, so changes made by the caller change this response.
         */
        public ArrayList<Application> getApplicationItemList() {
            return mApplications;
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

	}
}
