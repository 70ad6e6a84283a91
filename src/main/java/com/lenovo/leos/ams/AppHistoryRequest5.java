/*
 * Builds the version-list query URL for one package from values stored by setData, and parses the
 * JSON reply into Application objects. setData must run before getUrl, which also fills in a
 * default sort field. The request has no body, since getPost returns null.
 * AppHistoryResponse5.parseFrom collects the list, the end-of-page flag and the total count, and
 * keeps no per-item extra parameters.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.format.DateUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用历史版本接口
 * 
 */
public class AppHistoryRequest5 implements AmsRequest {

	private Context mContext;

	// 服务器站点编号
	private int si;
	// 每页显示个数
	private int count;
	// 应用包名
	private String pn;
	// 版本号
	private String vc;
	// 排序字段（默认v:版本号）
	private String order;

	/**
	 * 默认构造
	 * 
	 * @param context
	 */
	public AppHistoryRequest5(Context context) {
		this.mContext = context;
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
		final String actionURL = "api/appverlist";
		String requestURL = AmsSession.getAmsRequestHost(actionURL) + "ams/" + actionURL;
		StringBuffer mrequestURL = null;
		// A null order is replaced by "v" and written back to the field, so later calls reuse it
		// until setData passes another value.
		if (order == null) {
			order = "v";
		}
		mrequestURL = new StringBuffer(requestURL);
		// Values are appended without encoding; a null pn or vc becomes the text "null".
		mrequestURL.append("?l=")
				.append(PsDeviceInfo.getLanguage(mContext))
				.append("&si=").append(si).append("&c=").append(count)
				.append("&pn=").append(pn).append("&vc=").append(vc)
				.append("&order=").append(order).append("&pa=")
				.append(AmsNetworkHandler.getPa());
		return new String(mrequestURL);
	}

	/**
	 * 设置请求数据
	 * 
	 * @param si
	 *            服务器站点编号
	 * @param c
	 *            每页显示个数
	 * @param pn
	 *            应用包名
	 * @param vc
	 *            版本代号
	 */
	public void setData(int si, int c, String pn, String vc,String order) {
		// order may be null here, in which case getUrl supplies "v".
		this.si = si;
		this.count = c;
		this.pn = pn;
		this.vc = vc;
		this.order = order;
	}

	/**
	 * 响应对象
	 * 
	 */
	public static final class AppHistoryResponse5 implements AmsResponse {

		/**
		 * Filled by parseFrom only; getApplicationItemList returns this same list rather than a
		 * copy.
		 */
		private List<Application> mApplications = new ArrayList<Application>();
		/**
		 * Set true only when the reply's endpage is 0.
		 */
		private boolean mIsFinish = false;
		private boolean mIsSuccess = false;
		private int allCount = 0;
		// 过期时间
		private Date expireDate = new Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS); 

		/**
		 * 获取应用列表总数量
		 * 
		 * @return
		 */
		public int getAllCount() {
			return allCount;
		}

		/**
		 * 获取列表单个Item对象
		 * 
		 * @param index
		 *            指定Item的位置
		 * @return application 返回应用信息
		 */
		public Application getApplicationItem(int index) {
			return mApplications.get(index);
		}

		/**
		 * 获取应用信息数量
		 * 
		 * @return
		 */
		public int getApplicationItemCount() {
			return mApplications.size();
		}

		/**
		 * 获取应用列表对象
		 * 
		 * @return
		 */
		public List<Application> getApplicationItemList() {
			return mApplications;
		}
		
		/**
		 * 获取过期时间
		 * 
		 * @return
		 */
		public Date getExpireDate() {
			return expireDate;
		}

		/**
		 * 返回数据是否成功
		 * 
		 * @return
		 */
		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		/**
		 * 是否加载全部完成
		 * 
		 * @return
		 */
		public boolean isFinish() {
			return mIsFinish;
		}

		/**
		 * 解析数据
		 */
		@Override
		public void parseFrom(byte[] data) {
			// Null or empty input marks failure and leaves the list and count unchanged.
			if (null == data || data.length == 0) {
				mIsSuccess = false;
				return;
			}
			String strJson = new String(data);
			LogHelper.d("response", "AppHistoryResponse5.JsonData="+strJson);
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				// A missing datatype throws JSONException and the reply is reported as failed.
				String datatype = jsonObject.getString("datatype");
				if (jsonObject.has("endpage")) {
					// Example: endpage 0 gives true, any other number gives false, and an absent
					// key gives false.
					mIsFinish = jsonObject.getInt("endpage") == 0 ? true : false;
				} else {
					mIsFinish = false;
				}
				LogHelper.d("AppStore3", "endpage = " + mIsFinish);
				// A missing allcount keeps the prior value, 0 unless setAllCount ran.
				if (jsonObject.has("allcount")) {
					allCount = jsonObject.getInt("allcount");
				}
				// 解析apk信息
				if (datatype.equals("applist")) {
					// The array is read under the lowercase key datalist; if it is absent, the
					// whole parse fails.
					JSONArray ja = jsonObject.getJSONArray("datalist");
					if (ja.length() != 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							Application app = new Application();
							// Each plain getString key is required. A missing one stops the loop,
							// with earlier apps kept in the list and mIsSuccess false.
							app.setAverageStar(j.getString("averageStar"));
							app.setDeveloperId(j.getString("developerId"));
							app.setDeveloperName(j.getString("developerName"));
							app.setDiscount(j.getString("discount"));
							app.setfState(j.getString("fState"));
							app.sethState(j.getString("hState"));
							app.setIconAddr(j.getString("iconAddr"));
							app.setIspay(j.getString("ispay"));
							app.setlState(j.getString("lState"));
							app.setName(j.getString("name"));
							app.setPackageName(j.getString("packageName"));
							app.setPrice(j.getString("price"));
							app.setPublishDate(j.getString("publishDate"));
							// apkSize, when present, overrides the size set just before.
							app.setSize(j.getString("size"));
							if(j.has("apkSize"))
								app.setSize(j.getString("apkSize"));
							app.setVersion(j.getString("version"));
							app.setVersioncode(j.getString("versioncode"));
							app.setvState(j.getString("vState"));
							if (j.has("downloadCount"))
								app.setDownloadCount(j.getString("downloadCount"));
							if (j.has("chinesize"))
								app.setChinesize(j.getString("chinesize"));
							if(j.has("noAd"))
            				  	app.setNoAd(j.getString("noAd"));
                            if(j.has("highQualityTag")){
                                // Read as an int, so a non-numeric value throws and fails the
                                // parse.
                                app.setHighQualityTag(j.getInt("highQualityTag"));
                            }
                            if (j.has("crack")){
                                app.setCrack(j.getInt("crack"));
                            }
                            if (j.has("network_identity")) {
                                app.setNetworkIdentity(j.getString("network_identity"));
                            }
                            if (j.has("typeName")) {
                                app.setTypeName(j.getString("typeName"));
                            }
                            if (j.has("outUrl")) {
                                app.setOutUrl(j.getString("outUrl"));
                            }
							mApplications.add(app);
						}
					}
				}
				// Set only after every item has been parsed.
				mIsSuccess = true;
			} catch (JSONException e) {
				mIsSuccess = false;
			}
		}

		/**
		 * 设置总数量
		 * 
		 * @param allCount
		 */
		public void setAllCount(int allCount) {
			this.allCount = allCount;
		}
		
		/**
		 * 设置过期时间
		 * 
		 * @param date
		 */
		public void setExpireDate(Date date) {
			this.expireDate = date;
		}
	}
}
