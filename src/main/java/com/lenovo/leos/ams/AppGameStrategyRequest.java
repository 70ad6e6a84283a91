/*
 * Fetches a game's strategy list for one package by GET and parses each entry into an
 * AppGameStrategy. setData stores the package name, which getUrl puts in the query with the device
 * language and pa. mPackageName and mContext are protected so that AppGameActivityRequest reuses
 * them. The response fills one list, sets the total to its size and marks success.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.AppGameStrategy;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取游戏的攻略列表
 *
 */
public class AppGameStrategyRequest implements AmsRequest {
	protected String mPackageName;
	protected Context mContext;
	public AppGameStrategyRequest(Context context){
		this.mContext = context;
	}

	@Override
	public String getUrl() {
		String api = "api/getstrategylist";
		return AmsSession.getAmsRequestHost(api) + "ams/"
				+ api + "?l=" + PsDeviceInfo.getLanguage(mContext) + "&pn="
				+ mPackageName + "&pa=" + AmsNetworkHandler.getPa();
	}

	public int getHttpMode() {
		return 0;
	}

	public String getPost() {
		return null;
	}

	public String getPriority() {
		return "high";
	}

	public void setData(String packageName) {
		this.mPackageName = packageName;
	}

	public static final class AppGameStrategyResponse implements AmsResponse {
		private boolean mIsSuccess = false;
		private int mTotal = 0;
		private final List<AppGameStrategy> mStrategyList = new ArrayList<AppGameStrategy>();

		private static String getDateStr(long time) {
			// Calendar.getInstance uses the default time zone, so the same millis can give a
			// different day on another device. The pattern yields year-month-day with zero-padded
			// month and day.
			Calendar tc = Calendar.getInstance();
			tc.setTimeInMillis(time);
			Formatter fmt = new Formatter(Locale.CHINA);
			String r = fmt.format("%1$tY-%1$tm-%1$td", tc).toString();
			fmt.close();
			return r;
		}

		public int getAllCount() {
			return mTotal;
		}

		public List<AppGameStrategy> getStrategyList() {
			return mStrategyList;
		}

		/**
		 * 数据请求有没有返回数据，不包括解析错误.
		 */
		public boolean isSuccess() {
			return mIsSuccess;
		}

		@Override
		public void parseFrom(byte[] data) {
			if (data == null || data.length == 0) {
				mIsSuccess = false;
				return;
			}

			String jsonData = new String(data);
			LogHelper.dLstr("response", "AppGameStrategyResponse.JsonData=" + jsonData);
			try {
				JSONObject json = new JSONObject(jsonData);
				// datalist is required, but each entry's fields are optional: optString gives ""
				// and time defaults to 0.
				JSONArray jsonArray = json.getJSONArray("datalist");
				for(int i = 0, l = jsonArray.length(); i < l; i++){
					JSONObject obj = jsonArray.getJSONObject(i);
					AppGameStrategy strategy = new AppGameStrategy();
					strategy.setDesc(obj.optString("desc"));
					strategy.setTitle(obj.optString("title"));
					strategy.setUrl(obj.optString("url"));
					long time = obj.optLong("time", 0L);
					strategy.setTime(time);
					// A time of 0 means missing, so timeStr stays unset.
					if(time != 0){
						strategy.setTimeStr(getDateStr(time));
					}
					// The list is final and never cleared, so a second parseFrom call appends to
					// the first.
					mStrategyList.add(strategy);
				}

				// The total is the count of parsed entries, not a value sent by the server.
				setAllCount(mStrategyList.size());
				mIsSuccess = true;
			} catch (Exception e) {
				// parse error
				mIsSuccess = false;
			}
		}

		public void setAllCount(int allCount) {
			this.mTotal = allCount;
		}

		/**
		 * 数据请求有没有返回数据
		 */
		public void setSuccess(boolean isSuccess) {
			this.mIsSuccess = isSuccess;
		}
	}
}
