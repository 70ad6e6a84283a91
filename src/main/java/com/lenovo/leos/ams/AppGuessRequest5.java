/*
 * Builds the paged recommender request URL from values stored by setData, and parses the JSON
 * reply into a list of Application objects. Callers set data first, because getUrl reads the
 * fields. getPost returns null, so the request carries only its query string.
 * AppGuessResponse5.parseFrom fills the list, the end-of-list flag and a total count. It also
 * records, per package name, a string of extra query parameters that callers read through
 * getExtra.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.format.DateUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猜你喜欢（应用）接口
 * 
 */
public class AppGuessRequest5 implements AmsRequest {

	private Context mContext;

	// 服务器站点编号
	private int si;
	// 每页显示个数
	private int count;
	// 应用包名
	private String pn;
	// 版本号
	private String vc;
	// 查询方式
	private String qt;
	// 页码
	private String page;

	/**
	 * 默认构造
	 * 
	 * @param context
	 */
	public AppGuessRequest5(Context context) {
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
		// The action path is passed to AmsSession.getAmsRequestHost as well as appended after
		// "ams/", so the host is looked up per action.
		final String actionURL = "api/recommender";
		String requestURL = AmsSession.getAmsRequestHost(actionURL) + "ams/" + actionURL;
		StringBuffer mrequestURL = null;
		mrequestURL = new StringBuffer(requestURL);
		// Values are appended in this fixed order without encoding; a null pn, vc, qt or page
		// appears as the text "null", so setData has to run before this.
		mrequestURL.append("?l=")
				.append(PsDeviceInfo.getLanguage(mContext))
				.append("&pn=")
				.append(pn).append("&vc=").append(vc)
				.append("&qt=").append(qt).append("&si=").append(si)
				.append("&c=").append(count).append("&p=").append(page)
				.append("&from=store&pa=").append(AmsNetworkHandler.getPa());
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
	public void setData(int si, int c, String pn, String vc, String qt,String page) {
		this.si = si;
		this.count = c;
		this.pn = pn;
		this.vc = vc;
		this.qt = qt;
		this.page = page;
	}

	/**
	 * 设置请求数据
	 * 
	 * @param si
	 *            服务器站点编号
	 * @param c
	 *            每页显示个数
	 */
	public void setData(int si, int c, String qt, String page) {
		// Short form for requests with no app context: pn becomes an empty string and vc "0", so
		// the URL carries "&pn=&vc=0".
		setData(si, c, "", "0", qt,page);
	}

	/**
	 * 响应对象
	 * 
	 */
	public static final class AppGuessResponse5 implements AmsResponse {

		/**
		 * Filled only by parseFrom; getApplicationItemList hands out this same list, so changes a
		 * caller makes to it show up here.
		 */
		private List<Application> mApplications = new ArrayList<Application>();
		/**
		 * True only when the reply's endpage is 0; stays false if endpage is absent or parsing
		 * fails before reaching it.
		 */
		private boolean mIsFinish = false;
		private boolean mIsSuccess = false;
		private int allCount = 0;
		// 过期时间
		private Date expireDate = new Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS); 
		/**
		 * Keyed by package name, with each value the joined "&key=value" fragments of that item,
		 * so a later item with the same package name replaces the earlier entry.
		 */
		private Map<String, String> mExtra = new HashMap<String, String>();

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
			// Throws IndexOutOfBoundsException for an index outside 0 to getApplicationItemCount()
			// minus one.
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
		 * 返回额外的数据
		 * 
		 * @return
		 */
		public Map<String, String> getExtra() {
			return mExtra;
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
			// A null or empty body counts as failure and leaves the list, counts and extras
			// untouched.
			if (null == data || data.length == 0) {
				mIsSuccess = false;
				return;
			}
			// Bytes are decoded with the platform default charset.
			String strJson = new String(data);
			LogHelper.d("response", "AppGuessResponse5.JsonData="+strJson);
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				// getString throws JSONException when datatype is missing, which lands in the
				// catch and marks the parse as failed.
				String datatype = jsonObject.getString("datatype");
				if (jsonObject.has("endpage")) {
					// Example: endpage 0 sets mIsFinish true, while endpage 1 sets it false.
					mIsFinish = jsonObject.getInt("endpage") == 0 ? true : false;
				} else {
					mIsFinish = false;
				}
				LogHelper.d("AppStore3", "endpage = " + mIsFinish);
				// If allcount is missing, the earlier value is kept, which is 0 unless setAllCount
				// was called.
				if (jsonObject.has("allcount")) {
					allCount = jsonObject.getInt("allcount");
				}
				// 解析apk信息
				if (datatype.equals("applist")) {
					// If the dataList key is missing, getJSONArray throws and the whole reply is
					// reported as failed.
					JSONArray ja = jsonObject.getJSONArray("dataList");
					if (ja.length() != 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							Application app = new Application();
							// Keys read with plain getString are required. One missing key aborts
							// the loop, yet apps already added stay in mApplications while
							// mIsSuccess becomes false.
							app.setAverageStar(j.getString("averageStar"));
							app.setDeveloperId(j.getString("develperId"));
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
							// size is set first and then replaced when apkSize is present, so
							// apkSize wins.
							app.setSize(j.getString("size"));
							if (j.has("apkSize"))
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
                            if (j.has("hasGameCard")) {
                                app.setHasGameCard(j.getString("hasGameCard"));
                            }
                            if (j.has("hasStrategry")) {
                                app.setHasStrategry(j.getString("hasStrategry"));
                            }
                            if (j.has("hasActivity")) {
                                app.setHasActivity(j.getString("hasActivity"));
                            }
							if (j.has("isPrivilege")) {
			                    app.setHasBoon(j.getString("isPrivilege"));
			                }
                            if(j.has("highQualityTag")){
                                // highQualityTag and crack are read as ints, so a non-numeric
                                // value throws and fails the parse.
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
							// 额外的附加信息
							StringBuffer sb = new StringBuffer();
							// Example: an item with rn 3 and pid 7 but no ht or org yields
							// "&rn=3&pid=7"; an item with none of the four keys yields an empty
							// string.
							if (j.has("rn")) {
								sb.append("&rn=").append(j.getString("rn"));
							}
							if (j.has("ht")) {
								sb.append("&ht=").append(j.getString("ht"));
							}
							if (j.has("pid")) {
								sb.append("&pid=").append(j.getString("pid"));
							}
							if (j.has("org")) {
								sb.append("&org=").append(j.getString("org"));
							}
							mExtra.put(app.getPackageName(), sb.toString());
						}
					}
				}
				// Reached only when every step above finished without a JSONException.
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
