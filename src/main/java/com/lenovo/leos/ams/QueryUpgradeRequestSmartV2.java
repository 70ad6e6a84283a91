/*
 * Builds the upgrade query for installed apps and parses the reply. A caller sets a timestamp and
 * an app list with setData; getUrl and getPost then supply the request, whose form body carries
 * ts, palg and a hand-built JSON array with one object per app. The nested response turns the
 * dataList array into Application objects, keeping only those flagged cps "1", and collects
 * existList entries into a second list. getIsSuccess reports whether parsing got through.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.entity.AppAction;
import com.lenovo.leos.appstore.utils.LeStorePatchUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUpgradeRequestSmartV2 implements AmsRequest {
	private Context mContext;
	/**
	 * Stays 0 until setData runs; getPost sends a value of -1 as 0 as well.
	 */
	private long ts;
	/**
	 * May be null, in which case getPost sends an empty array, data=[].
	 */
	private List<Application> mQueryUpdataList;


	public QueryUpgradeRequestSmartV2(Context context) {
		mContext = context;
	}

	@Override
	public int getHttpMode() {
		return 1;
	}

	@Override
	public String getPost() {
		// For two apps with ts 5 the result looks like ts=5&palg=<ext>&data=[{...},{...}], where
		// each object holds packagename, versioncode, signture and lmd5 as quoted strings.
		StringBuffer strBuffer = new StringBuffer();
		// -1 is mapped to ts=0, so an unset field and a -1 argument both send 0.
		if (ts != -1L) {
			strBuffer.append("ts=").append(ts);
		} else {
			strBuffer.append("ts=0");
		}
		strBuffer.append("&palg=");
		strBuffer.append(LeStorePatchUtil.getPatchFileExt());
		strBuffer.append("&data=[");
		if (mQueryUpdataList != null) {
			for (int index = 0; index < mQueryUpdataList.size(); index++) {
				Application item = mQueryUpdataList.get(index);
				// A comma goes before every entry except the first, so a one-item list gets none.
				if (index > 0) {
					strBuffer.append(",");
				}
				String signture = item.getSignture();
				// Null and empty signatures both send an empty string; any other value is sent
				// only after passing through MD5Util.encoding, never as the raw signature.
				if (signture == null || "".equals(signture)) {
					signture = "";
				} else {
					signture = MD5Util.encoding(signture);
				}
				strBuffer.append("{");
				strBuffer.append("\"packagename\":\"");
				strBuffer.append(item.getPackageName());
				strBuffer.append("\"");
				strBuffer.append(",");
				strBuffer.append("\"versioncode\":\"");
				strBuffer.append(item.getVersioncode());
				strBuffer.append("\"");
				strBuffer.append(",");
				strBuffer.append("\"signture\":\"");
				strBuffer.append(signture);
				strBuffer.append("\"");
				strBuffer.append(",");
				strBuffer.append("\"lmd5\":\"");
				strBuffer.append(item.getLmd5());
				strBuffer.append("\"");
				strBuffer.append("}");
			}
		}
		strBuffer.append("]");
		LogHelper.d("caifu", strBuffer.toString());
		return strBuffer.toString();
	}

	@Override
	public String getPriority() {
		return "high";
	}

	@Override
	public String getUrl() {
		return new StringBuilder().
				append(AmsSession.getAmsRequestHost("api/queryupgradeSmartv2.do")).
				append("ams/api/queryupgradeSmartv2.do?l=").
				append(PsDeviceInfo.getLanguage(mContext)).
				append("&ne=1&pa=").
				append(AmsNetworkHandler.getPa()).
				toString();
	}

	/**
	 * Must be called before getPost. The list is kept by reference, so later changes to it show up
	 * in the body.
	 */
	public void setData(long timestamp, List<Application> queryUpdataList) {
		ts = timestamp;
		mQueryUpdataList = queryUpdataList;
	}

	/**
	 * Filled by parseFrom. The lists start empty and are only appended to, so parsing twice into
	 * one instance accumulates entries.
	 */
	public final static class QueryUpgradeSmartV2Response implements AmsResponse {
		private ArrayList<Application> mApplications = new ArrayList<Application>();
		private ArrayList<Application> mUnExistAppList = new ArrayList<Application>();
		private boolean mIsSuccess = false;

		public Application getApplicationItem(int position) {
			return mApplications.get(position);
		}

		public int getApplicationItemCount() {
			return mApplications.size();
		}

		public ArrayList<Application> getApplicationItemList() {
			return mApplications;
		}

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public ArrayList<Application> getUnExistAppList() {
			return mUnExistAppList;
		}

		/**
		 * This answer carries no app actions: null, which callers read as "none sent".
		 */
		public List<AppAction> getAppActionList() {
			return null;
		}

		/**
		 * Fields read with getString are required: a missing one throws, which sets mIsSuccess to
		 * false, but apps added before the failing item remain in the lists.
		 */
		public void parseFrom(byte[] data) {
			if (data == null || data.length == 0) {
				mIsSuccess = false;
				return;
			}
			String strResult = new String(data);
			LogHelper.i("response", "QueryUpgradeSmartV2Response : " + strResult);
			JSONObject json;
			try {
				json = new JSONObject(strResult);
				// Without dataList the reply counts as a failure, and existList is not read.
				if (!json.has("dataList")) {
					mIsSuccess = false;
				} else {
					JSONArray appList = json.getJSONArray("dataList");
					if (appList.length() != 0) {
						for (int i = 0; i < appList.length(); i++) {
							JSONObject item = appList.getJSONObject(i);
							Application app = new Application();
							app.setPrice(ToolKit.convertErrorData(item.getString("app_price")));
							app.setPackageName(item.getString("package_name"));
							app.setSize(ToolKit.convertErrorData(item.getString("app_size")));
							app.setVersion(item.getString("app_version"));
							app.setIconAddr(item.getString("icon_addr"));
							app.setAverageStar(ToolKit.convertErrorData(item.getString("star_level")));
							app.setPublishDate(ToolKit.convertErrorData(item.getString("app_publishdate")));
							app.setName(item.getString("appname"));
							app.setIspay(ToolKit.convertErrorData(item.getString("ispay")));
							app.setDiscount(item.getString("discount"));
							app.setVersioncode(ToolKit.convertErrorData(item.getString("app_versioncode")));
							// tmd5 wins when both keys are present; hmd5 is only a fallback, and
							// with neither key the field is left unset.
							if (item.has("tmd5")) {
								app.setTmd5(item.getString("tmd5"));
							} else if (item.has("hmd5")) {
								app.setTmd5(item.getString("hmd5"));
							}
							if (item.has("downloadCount")) {
								String downloadCount = item.getString("downloadCount");
								// Skips empty values and the literal text "null".
								if (!TextUtils.isEmpty(downloadCount) && !"null".equals(downloadCount)) {
									app.setDownloadCount(item.getString("downloadCount"));
								}
							}
							if (item.has("updateDesc")) {
								app.setUpdateDesc(item.getString("updateDesc"));
							}
							// Only items whose cps equals "1" are kept; all others, including
							// items with no cps key, are parsed and then dropped.
							if (item.has("cps")) {
								String cps = item.getString("cps");
								if ("1".equals(cps)) {
									mApplications.add(app);
								}
							}
						}
					}
					if (json.has("existList")) {
						JSONArray unExistAppList = json.getJSONArray("existList");
						for (int i = 0; i < unExistAppList.length(); i++) {
							JSONObject item = unExistAppList.getJSONObject(i);
							Application app = new Application();
							app.setPackageName(item.getString("package_name"));
							// The app_versioncode value is stored through setVersion, not
							// setVersioncode.
							app.setVersion(item.getString("app_versioncode"));
							mUnExistAppList.add(app);
						}
					}
					// Success is set even when dataList is empty, so a zero item count is a valid
					// answer, not an error.
					mIsSuccess = true;
				}
			} catch (JSONException e) {
				mIsSuccess = false;
				LogHelper.e("zz", e.getMessage());
			}
		}
	}
}
