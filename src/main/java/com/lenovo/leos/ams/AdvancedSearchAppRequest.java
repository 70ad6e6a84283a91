/*
 * Builds the GET URL for an advanced app search and parses the JSON reply into Application
 * objects. Callers set the query fields through setData before getUrl reads them. The nested
 * response class turns the "datalist" array into a list and records whether the server reported
 * the last page.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedSearchAppRequest implements AmsRequest {
	/**
	 * Paging window, sent as si (index of the first item) and c (number of items).
	 */
	private int mStartIndex;
	private int mCount;
	private String mKeyWord;
	private String mSearchType;
	private String mAppTypeMain;
	private String mRating;
	private String mPrice;
	private Context mContext;

	public AdvancedSearchAppRequest(Context context) {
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
		String keyWord = "";
		try {
			// The keyword is percent-encoded as UTF-8 so spaces and non-ASCII text stay intact in
			// the query; the other fields are appended as they are.
			keyWord = URLEncoder.encode(mKeyWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			keyWord = "";
		}
		// Fields are joined in a fixed order; any string field still null at this point appears as
		// the text null in the URL.
		return AmsSession.getAmsRequestHost("3.0/appadvancedsearch.do") + "ams/3.0/appadvancedsearch.do" + "?" + "l="
				+ PsDeviceInfo.getLanguage(mContext)
				+ "&k=" + keyWord + "&si=" + mStartIndex + "&c=" + mCount
				+ "&st=" + mSearchType + "&at=" + mAppTypeMain + "&r="
				+ mRating + "&p=" + mPrice + "&pa=" + AmsNetworkHandler.getPa();
	}

	public void setData(int startIndex, int count, String keyWord, String searchType, String appTypeMain, String rating, String price) {
		mStartIndex = startIndex;
		mCount = count;
		mKeyWord = keyWord;
		mSearchType = searchType;
		mAppTypeMain = appTypeMain;
		// A null rating or price is sent as "all"; searchType and appTypeMain get no such default.
		if (rating == null) {
			mRating = "all";
		} else {
			mRating = rating;
		}
		if (price == null) {
			mPrice = "all";
		} else {
			mPrice = price;
		}
	}

	public static final class AppSearchOrderType {
		public static final String SORT_TIME = "time";
		public static final String SORT_DOWNLOAD = "down";
		public static final String SORT_STAR = "star";
	}

	public static final class AdvancedSearchAppResponse implements AmsResponse {
		private boolean mIsSuccess = false;
		private boolean mIsFinish = false;
		/**
		 * Filled by parseFrom in the order of the server's datalist; getApplicationItem indexes
		 * straight into it.
		 */
		private List<Application> mApplications = new ArrayList<Application>();

		public List<Application> getApplicationItemList() {
			return mApplications;
		}

		public int getApplicationItemCount() {
			return mApplications.size();
		}

		public Application getApplicationItem(int index) {
			return mApplications.get(index);
		}

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public boolean isFinish() {
			return mIsFinish;
		}

		@Override
		public void parseFrom(byte[] response) {
			String jsonData = new String(response);
			LogHelper.i("response", "AdvancedSearchAppResponse.JsonData=" + jsonData);
			try {
				JSONObject resJson = new JSONObject(jsonData);
				JSONArray resArr = resJson.getJSONArray("datalist");
				if(resJson.has("endpage")) {
					// An endpage value of 0 marks the last page; any other value, or a missing
					// key, leaves mIsFinish false.
					mIsFinish = resJson.getInt("endpage") == 0 ? true : false;
				}
				if (resArr.length() != 0) {
					for (int i = 0; i < resArr.length(); i++) {
						JSONObject reqJson = resArr.getJSONObject(i);
						Application application = new Application();
						// Price, size, star level, publish date, ispay and version code pass
						// through ToolKit.convertErrorData before being stored; name, package,
						// version, icon and discount are copied as given.
						application.setPrice(ToolKit.convertErrorData(reqJson.getString("app_price")));
						application.setPackageName(reqJson.getString("package_name"));
						application.setSize(ToolKit.convertErrorData(reqJson.getString("app_size")));
						application.setVersion(reqJson.getString("app_version"));
						application.setIconAddr(reqJson.getString("icon_addr"));
						application.setAverageStar(ToolKit.convertErrorData(reqJson.getString("star_level")));
						application.setPublishDate(ToolKit.convertErrorData(reqJson.getString("app_publishdate")));
						application.setName(reqJson.getString("appname"));
						application.setIspay(ToolKit.convertErrorData(reqJson.getString("ispay")));					
						application.setDiscount((reqJson.getString("discount")));
						application.setVersioncode(ToolKit.convertErrorData(reqJson.getString("app_versioncode")));
						mApplications.add(application);
						// Success is set only once at least one item has been parsed, so an empty
						// datalist leaves getIsSuccess false.
						mIsSuccess = true;
					}
				}
			} catch (JSONException e) {
				// A missing key or malformed JSON lands here; items added before the failure stay
				// in the list even though success becomes false.
				mIsSuccess = false;
			}
		}
	}
}
