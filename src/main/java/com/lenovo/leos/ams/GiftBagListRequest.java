/*
 * Builds the GET address for one page of apps that carry promotional gift bags, and parses the
 * JSON reply into app objects that each hold their gift bag items. The request keeps the start
 * index, count and flag given to setData, which must be called before getUrl reads them.
 * GiftBagListResponse.parseFrom turns the raw bytes into a list of GiftBagApp, each with an
 * optional list of GiftBagItem, and records the total count, the last-page flag and the success
 * flag. Each GiftBagApp stores the server's current time together with the local clock reading
 * taken when that time was set.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 促销礼包列表请求
 *
 */
public class GiftBagListRequest implements AmsRequest {
	/**
	 * Used only in getUrl, to read the device language.
	 */
	private Context mContext;
	// 开始下标，从0开始
	private int mStartIndex;
	// 读取数量
	private int mCount;
	// 请求标志  0:获取全部礼包     1:获取我的礼包
	private int mFlag;

	/**
	 * The two flags are tested as bits in getUrl, so only the lowest bit of mFlag selects "my gift
	 * bags".
	 */
	public final static int FLAG_FILTER_INCLUDE_ALL = 0;  //包括全部礼包
	public final static int FLAG_FILTER_INCLUDE_MINE = 1; //我的礼包

	public GiftBagListRequest(Context context) {
		mContext = context;
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getUrl() {
		// The host is looked up by this relative path, and then the longer path is appended after
		// it, so both strings must change together if the endpoint moves.
		String relativeURL = "api/gameapplist";
		String host = AmsSession.getAmsRequestHost(relativeURL);
		StringBuilder sb = new StringBuilder();
		sb.append(host);
		sb.append("ams/api/gameapplist");
		sb.append("?l=");
		sb.append(PsDeviceInfo.getLanguage(mContext));
		sb.append("&si=");
		sb.append(mStartIndex);
		sb.append("&c=");
		sb.append(mCount);
		// The ism=1 parameter is added only when the flag is non-zero and has its lowest bit set.
		// For example, flag 1 adds it, flag 2 or 0 does not, and flag 3 does.
		if(mFlag!=FLAG_FILTER_INCLUDE_ALL&&(mFlag
				& FLAG_FILTER_INCLUDE_MINE)!=0){
			sb.append("&ism=");
			sb.append("1");
		}
		sb.append("&pa=");
		sb.append(AmsNetworkHandler.getPa());
		return sb.toString();
	}

	/**
	 * Without this call all three fields stay 0, so the URL asks for si=0&c=0 with all gift bags.
	 */
	public void setData(int startIndex, int count, int flag) {
		mStartIndex = startIndex;
		mCount = count;
		mFlag = flag;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	/**
	 * 促销礼包实体
	 *
	 */
	public static final class GiftBagApp extends Application implements Serializable {
		private static final long serialVersionUID = 1L;
		private boolean existDetail; // 是否存在详情
		private List<GiftBagItem> giftBags;
		/**
		 * Every app from one response gets the same value, taken from the top-level currentTime
		 * field, or 0 when that field is absent.
		 */
		private long sysCurTime;  // 服务端返回的当前时间
		private long obatinTime;  // 设置服务端时间时本地获取的时间

		public List<GiftBagItem> getGiftBags() {
			return giftBags;
		}

		public long getObatinTime() {
			return obatinTime;
		}

		public long getSysCurTime() {
			return sysCurTime;
		}

		public boolean isExistDetail() {
			return existDetail;
		}

		public void setExistDetail(boolean existDetail) {
			this.existDetail = existDetail;
		}

		public void setGiftBags(List<GiftBagItem> giftBags) {
			this.giftBags = giftBags;
		}

		public void setSysCurTime(long sysCurTime) {
			this.sysCurTime = sysCurTime;
			// The local time is captured at the moment the server time is stored, so a caller can
			// relate the server's clock to the device clock using these two values.
			this.obatinTime = System.currentTimeMillis();
		}
	}

	/**
	 * 促销礼包实体
	 *
	 */
	public static final class GiftBagItem implements Serializable{
		private static final long serialVersionUID = 1L;
		private String cardId;  // 礼包ID
		private String key;     // 礼包Key
		private String info;    // 礼包内容摘要
		private int remainder;  // 礼包剩余数量
		private long startDate; // 礼包开始时间
		private long endDate; 	// 礼包领取结束时间
		private long tendDate;	// 礼包使用结束时间
		private int mButtonStatus; //按钮状态
		private String mButtonText; //按钮文案
		private boolean available; //用来领取时判断是否有效
		private String errMessage; //领取礼包时返回错误信息
		private String infoPrompt; //礼包内容提示
		public int getButtonStatus() {
			return mButtonStatus;
		}

		public String getButtonText() {
			return mButtonText;
		}

		public String getCardId() {
			return cardId;
		}

		public long getEndDate() {
			return endDate;
		}
		
		public String getErrMessage() {
			return errMessage;
		}

		public String getInfo() {
			return info;
		}

		public String getInfoPrompt() {
			return infoPrompt;
		}

		public String getKey() {
			return key;
		}

		public int getRemainder() {
			return remainder;
		}

		public long getStartDate() {
			return startDate;
		}
		
		public long getTendDate() {
			return tendDate;
		}

		public boolean isAvailable() {
			return available;
		}

		/**
		 * Returns true when key is neither null nor empty.
		 */
		public boolean obatined() {
		 return !TextUtils.isEmpty(key);
		}

		public void setAvailable(boolean available) {
			this.available = available;
		}

		public void setButtonStatus(int buttonStatus) {
			this.mButtonStatus = buttonStatus;
		}

		public void setButtonText(String buttonText) {
			this.mButtonText = buttonText;
		}

		public void setCardId(String cardId) {
			this.cardId = cardId;
		}

		public void setEndDate(long endDate) {
			this.endDate = endDate;
		}

		public void setErrMessage(String errMessage) {
			this.errMessage = errMessage;
		}

		public void setInfo(String info) {
			// 去除内容首尾的空格
			if (!TextUtils.isEmpty(info)) {
				this.info = info.trim();
			}else {
				this.info = info;
			}
		}
		
		public void setInfoPrompt(String infoPrompt) {
			this.infoPrompt = infoPrompt;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setRemainder(int remainder) {
			this.remainder = remainder;
		}

		public void setStartDate(long startDate) {
			this.startDate = startDate;
		}
		
		public void setTendDate(long tendDate) {
			this.tendDate = tendDate;
		}
	}

	/**
	 * 促销礼包列表响应
	 *
	 */
	public static final class GiftBagListResponse implements AmsResponse {
		private List<GiftBagApp> giftBagApps;
		private boolean mIsSuccess = false;
		private boolean mIsFinish = false;
		private int mTotal = 0;
		private Context mContext;
		public GiftBagListResponse(Context context){
			mContext = context;
		}
		public int getAllCount() {
			return mTotal;
		}

		public List<GiftBagApp> getData() {
			return giftBagApps;
		}

		public boolean isFinish() {
			return mIsFinish;
		}

		public boolean isSuccess() {
			return mIsSuccess;
		}

		@Override
		public void parseFrom(byte[] b) {
			try {
				// On null or empty input the list stays null, and the total and finish fields keep
				// their earlier values.
				if (b == null || b.length == 0) {
					mIsSuccess = false;
				} else {
					// The bytes are decoded with the platform's default charset.
					String val = new String(b);
					LogHelper.dLstr("response", "GiftBagListResponse.JsonData=" + val);
					JSONObject root = new JSONObject(val);
					if (root.has("endpage")) {
						// An endpage of 0 means the last page was reached. Any other value, or a
						// missing key, means more pages follow; for example, endpage 1 gives
						// false.
						mIsFinish = root.optInt("endpage", 0) == 0;
					} else {
						mIsFinish = false;
					}
					// The total is overwritten only when allcount is present; otherwise it keeps
					// its previous value, which is 0 or whatever setAllCount stored.
					if (root.has("allcount")) {
						mTotal = root.optInt("allcount");
					}
					// Any datatype other than applist skips list parsing but still reports
					// success, leaving giftBagApps null.
					String dataType = root.optString("datatype", "applist");
					final long sysCurTime = root.optLong("currentTime", 0);
					if (dataType.equals("applist")) {
						// A missing datalist makes getJSONArray throw, and the catch below then
						// marks the parse as failed.
						final JSONArray array = root.getJSONArray("datalist");
						final int count = array.length();
						// The list is created before the count check, so an empty datalist gives
						// success with an empty, non-null list.
						giftBagApps = new ArrayList<GiftBagApp>();
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								JSONObject obj = array.getJSONObject(i);
								final GiftBagApp app = new GiftBagApp();
								app.setSysCurTime(sysCurTime);
								app.setName(obj.optString("appname"));
								//是否详细数据exists   0:无详情  1:有详情
								app.setExistDetail("1".equals(obj.optString("exists", "0")));
								app.setPackageName(obj.optString("package_name"));
								app.setVersioncode(obj.optString("app_versioncode"));
								app.setPrice(obj.optString("app_price"));
								app.setVersion(obj.optString("app_version"));
								app.setIconAddr(obj.optString("icon_addr"));
								app.setAverageStar(obj.optString("star_level"));
								app.setDownloadCount(obj.optString("downloadCount"));
								// apk_size is set only when present, so the size keeps its default
								// otherwise.
								if (obj.has("apk_size"))
									app.setSize(obj.getString("apk_size"));
								app.setIspay(obj.optString("ispay", "0"));

								app.setfState(obj.optString("fState"));
								app.sethState(obj.optString("hState"));
								app.setlState(obj.optString("lState"));
								app.setvState(obj.optString("vState"));
								app.setChinesize(obj.optString("chinesize"));
								app.setNoAd(obj.optString("noAd"));
								app.setoState(obj.optString("oState"));

								// When gamekey_cards is missing or empty, setGiftBags is never
								// called and getGiftBags returns null rather than an empty list.
								if (obj.has("gamekey_cards")) {
									final JSONArray keyArray = obj.getJSONArray("gamekey_cards");
									final int keyCount = keyArray.length();
									if (keyCount > 0) {
										final List<GiftBagItem> giftBags = new ArrayList<GiftBagItem>();
										for (int k = 0; k < keyCount; k++) {
											final JSONObject keyObj = keyArray.getJSONObject(k);
											final GiftBagItem giftBag = new GiftBagItem();
											giftBag.setCardId(keyObj.optString("card_id"));
											giftBag.setKey(keyObj.optString("key"));
											giftBag.setInfo(keyObj.optString("info"));
											giftBag.setRemainder(keyObj.optInt("remainder", 0));
											giftBag.setStartDate(keyObj.optLong("start_date", 0));
											giftBag.setEndDate(keyObj.optLong("end_date", 0));
											giftBag.setTendDate(keyObj.optLong("tend_date", 0));
											giftBag.setButtonStatus(keyObj.optInt("button_status", 0));
											giftBag.setButtonText(keyObj.optString("button_text"));
											// Only the integer 1 counts as available; a missing
											// key defaults to 0, which gives false.
											giftBag.setAvailable(1 == keyObj.optInt("available", 0));
											giftBags.add(giftBag);
										}
										app.setGiftBags(giftBags);
									}
								}

								giftBagApps.add(app);
							}
						}
					}
					// Success is set only after the whole reply is parsed. An exception part-way
					// through leaves a partly filled list and possibly an updated total and finish
					// flag, but success stays false.
					mIsSuccess = true;
				}
			} catch (Exception e) {
				mIsSuccess = false;
			}
		}

		/**
		 * These setters let a caller set the response state without parsing, and a later parseFrom
		 * may overwrite them.
		 */
		public void setAllCount(int totalCount) {
			this.mTotal = totalCount;
		}

		public void setFinish(boolean isFinish) {
			this.mIsFinish = isFinish;
		}

		public void setSuccess(boolean isSuccess) {
			this.mIsSuccess = isSuccess;
		}
	}
}
