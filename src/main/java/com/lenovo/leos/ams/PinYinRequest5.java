/*
 * Sends package names and app names in a request body and reads back a pinyin string for each
 * package. setData supplies the list, and getPost serialises it into a JSON array by hand. A null
 * list yields "[]". PinYinResponse5 expects an object with a "data" array. It builds new
 * Application objects that carry only a package name and a pinyin value.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinYinRequest5 implements AmsRequest {
	private Context mContext;
	private List<Application> mQueryUpdataList;
	
	public PinYinRequest5(Context context) {
		mContext = context;
	}

	public void setData(List<Application> updateList) {
		mQueryUpdataList = updateList;
	}

	@Override
	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/pinyinutil") 
				 + "ams/api/pinyinutil?l=" + PsDeviceInfo.getLanguage(mContext) 
				 + "&pa="+AmsNetworkHandler.getPa();
	}

	@Override
	public String getPost() {
		// Example: two apps a/"A" and b/"B" give
		// [{"packageName":"a","appname":"A"},{"packageName":"b","appname":"B"}]. A comma goes
		// before every element after the first. The package name is appended without escaping.
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		if( mQueryUpdataList != null) {
			for (int i = 0; i < mQueryUpdataList.size(); i++) {
				Application app = mQueryUpdataList.get(i);
				if (i > 0) {
					sb.append(",");
				}
				sb.append("{");
				sb.append("\"packageName\":\"").append(app.getPackageName()).append("\"");
				sb.append(",");
				// App names may contain quotes or backslashes, so they are escaped.
				sb.append("\"appname\":").append(JSONObject.quote(String.valueOf(app.getName())));
				sb.append("}");
			}
		}
		sb.append("]");

		return sb.toString();
	}

	@Override
	public int getHttpMode() {
		return 1;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	public static final class PinYinResponse5 implements AmsResponse {
		private boolean mIsSuccess = false;
		private ArrayList<Application> mApplications = new ArrayList<Application>();

		@Override
		public void parseFrom(byte[] data) {
			if (data == null || data.length == 0) {
				mIsSuccess = false;
				return;
			}
			String JsonData = new String(data);
			Log.i("response", "PinYinResponse5.JsonData="+ JsonData);
			try{
				JSONObject result = new JSONObject(JsonData);
				// getJSONArray throws if "data" is missing or is not an array, and parsing then
				// fails. An empty array counts as success and leaves the list empty.
				JSONArray AppJsonList = result.getJSONArray("data");
				if( AppJsonList.length() != 0) {
					for (int y = 0; y < AppJsonList.length(); y++) {
						JSONObject ApkJson = AppJsonList.getJSONObject(y);
						Application application = new Application();
						application.setPackageName(ApkJson.getString("packageName"));
						application.setPinyin(ApkJson.getString("pinyin"));
						mApplications.add(application);
					}
				}
				mIsSuccess = true;
			} catch (JSONException e) {
				// Only JSONException is caught here. Applications parsed before the error stay in
				// the list.
				mIsSuccess = false;
			}	 
		}
		
		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public ArrayList<Application> getApplicationItemList() {
			return mApplications;
		}

		public int getApplicationItemCount() {
			return mApplications.size();
		}

		public Application getApplicationItem(int index) {
			return mApplications.get(index);
		}
	}
	
}
