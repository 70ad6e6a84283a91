/*
 * Fetches an app's detail by package name and version with a GET request, then parses the reply
 * into an AppDetail5. setData stores the package and version, and getUrl puts them into the query
 * string alongside the device language and AmsNetworkHandler.getPa(). The response's parseFrom
 * treats a top-level "code" key as a server error. Otherwise it reads the "appInfo" object:
 * optional flags and tab pages first, then required fields, then optional lists and attributes.
 * Any JSONException discards the detail and reports failure.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailForPartRequest5 implements AmsRequest {

	private String mPkgName;
	private String mVersionCode;
	private Context mContext;

	public AppDetailForPartRequest5(Context context) {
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
		// For example, package "a.b" with a null version gives
		// "...ams/api/appinfo?l=<language>&pn=a.b&vc=&woi=0&pa=<pa>". Values are concatenated
		// without encoding.
		return AmsSession.getAmsRequestHost("api/appinfo")+"ams/api/appinfo" + "?l=" + PsDeviceInfo.getLanguage(mContext) + "&pn=" + mPkgName +
				"&vc=" + mVersionCode + "&woi=0&pa=" + AmsNetworkHandler.getPa();
	}

	/**
	 * 设置查看App详细信息时所需的数据
	 * 
	 * @param pkgName
	 *            包名
	 * @param versionCode
	 *            应用版本号
	 */
	public void setData(String pkgName, String versionCode) {
		this.mPkgName = pkgName;
		// A null version becomes "" so the URL carries "vc=" rather than the text "null".
		if (versionCode == null) {
			mVersionCode = "";
		} else {
			mVersionCode = versionCode;
		}

	}

	/**
	 * AmsResponse的异常信息类
	 */
	public static final class AmsErrorMsg implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized error objects readable as long as the fields
		 * stay compatible.
		 */
		private static final long serialVersionUID = -3722992473276039361L;

		/** 错误代码 **/
		private String errorCode;
		/** 错误信息 **/
		private String errorMsg;

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}

	}

	/**
	 * Starts as an empty AppDetail5 with success false. After parseFrom, getAppInfo returns null
	 * if the server sent an error or a JSONException occurred. It keeps the empty object if
	 * "appInfo" was missing.
	 */
	public static final class AppDetailForPartResponse5 implements AmsResponse {

		/** 是否执行成功 **/
		private boolean mIsSuccess = false;

		/** 异常信息 **/
		private AmsErrorMsg mErrorMsg = new AmsErrorMsg();

		/** App信息和描述信息 **/
		private AppDetail5 mAppInfo = new AppDetail5();
		/** 预览图列表 **/
		private ArrayList<String> mSnapshotsList;
		/**
		 * Filled from the optional "fSnapList" array, where mSnapshotsList comes from the required
		 * "snapList".
		 */
		private ArrayList<String> mFSnapshotsList;
		private String destTabName;
		private List<String> mTabPages;

		public AppDetail5 getAppInfo() {
			return this.mAppInfo;
		}

		public AmsErrorMsg getErrorMsg() {
			return this.mErrorMsg;
		}

		public boolean getIsSuccess() {
			return this.mIsSuccess;
		}

		/**
		 * 用来转换 Json 数据，如果有错误，则解析出错误信息
		 */
		@Override
		public void parseFrom(byte[] data) {
			if (data != null && data.length != 0) {
				// 获取 Json 数据
				String jsonData = new String(data);
				LogHelper.dLstr("response", "AppDetailForPartResponse5.JsonData=" + jsonData);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					// 首先检查数据是否存在错误
					if (jsonObject.has("code")) {
						this.mErrorMsg.setErrorCode(jsonObject.getString("code"));
						this.mErrorMsg.setErrorMsg(jsonObject.getString("detail"));

						// 异常
						this.mAppInfo = null;
						this.mIsSuccess = false;
					} else if (!jsonObject.has("appInfo")) { // 没有 appInfo 数据的情况
						// No error message is recorded here, and mAppInfo stays the empty object
						// rather than null.
						this.mIsSuccess = false;
					} else {
						// 获取应用数据
						JSONObject appObject = new JSONObject(jsonObject.getString("appInfo"));
						boolean hasGameCard=false;
						boolean hasGameStrategy=false;
						boolean hasGameActivity=false;
						String privilegeUrl="";
						// optString yields "" when "jumpCode" is absent, so the default target
						// page is then an empty string.
						destTabName =appObject.optString("jumpCode");
						String hasActivity =appObject.optString("hasActivity","0");
						privilegeUrl=appObject.optString("privilege_url","");
						// The hasGameCard value is inverted: "0" means the card exists, and an
						// absent key defaults to "1", meaning no card. hasStrategy and hasActivity
						// mean yes only when "1" and default to "0".
						String hasGameCardTmp =appObject.optString("hasGameCard","1");
						String hasGameStrategyTmp =appObject.optString("hasStrategy","0");
						if(null!=hasGameCardTmp&&hasGameCardTmp.equals("0"))
							hasGameCard=true;
						if(null!=hasGameStrategyTmp&&hasGameStrategyTmp.equals("1"))
							hasGameStrategy =true;
						if(null!=hasActivity&&hasActivity.equals("1"))
							hasGameActivity=true;
						// A fresh list on every parse. When "tab" is absent, setTabPageList still
						// receives an empty list, not null.
						mTabPages = new ArrayList<String>();
                        JSONArray tabView=appObject.optJSONArray("tab"); 
						if(tabView!=null){
                            int len=tabView.length(); 
                            for(int i=0;i<len;i++){ 
                            	mTabPages.add(tabView.getString(i));
                            } 
                        } 
						if(hasGameCard){
							mAppInfo.setHasGameCard();
						}
						if(hasGameStrategy){
							mAppInfo.setHasGameStrategy();
						}
						if(hasGameActivity){
							mAppInfo.setHasGameActivity();
						}
						if(!TextUtils.isEmpty(privilegeUrl)){
							mAppInfo.setHasBoonActivity(privilegeUrl);
						}
						mAppInfo.setTabPageList(mTabPages);
						mAppInfo.setDefaultTargetPage(destTabName);
						// From here each getString key is required. A missing key throws
						// JSONException, and the flags already set above are discarded because
						// mAppInfo becomes null.
						mAppInfo.setCommentsNum(ToolKit.convertErrorData(appObject.getString("commentsNum")));

						mAppInfo.setAverageStar(ToolKit.convertErrorData(appObject.getString("averageStar")));
						mAppInfo.setDescription(ToolKit.convertErrorData(appObject.getString("description")));
						mAppInfo.setDeveloperId(appObject.getString("develperId"));
						mAppInfo.setDeveloperName(appObject.getString("developerName"));
						mAppInfo.setDiscount(appObject.getString("discount"));
						mAppInfo.setIconAddr(appObject.getString("iconAddr"));
						mAppInfo.setIspay(ToolKit.convertErrorData(appObject.getString("ispay")));
						mAppInfo.setName(ToolKit.convertErrorData(appObject.getString("name")));
						mAppInfo.setOverflowPrice(appObject.getString("overflowPrice"));
						mAppInfo.setPackageName(appObject.getString("packageName"));
						mAppInfo.setPrice(ToolKit.convertErrorData(appObject.getString("price")));
						mAppInfo.setPublishDate(ToolKit.convertErrorData(appObject.getString("publishDate")));
						mAppInfo.setSize(appObject.getString("size"));
						mAppInfo.setSmsSupport(appObject.getString("smsSupport"));
						mAppInfo.setVersion(appObject.getString("version"));
						mAppInfo.setVersioncode(appObject.getString("versioncode"));
						mAppInfo.setVcNum(appObject.getString("vcNum"));
						mAppInfo.setAuthorProNum(appObject.getString("authorProNum"));
						// Runs after "size" is stored, so "apkSize" wins whenever both are
						// present.
						if (appObject.has("apkSize")) {
							mAppInfo.setSize(appObject.getString("apkSize"));
						}
						if (appObject.has("oState")) {
							mAppInfo.setoState(ToolKit.convertErrorData(appObject.getString("oState")));
						}
						if (appObject.has("fState")) {
							mAppInfo.setfState(appObject.getString("fState"));
						}
						if (appObject.has("hState")) {
							mAppInfo.sethState(appObject.getString("hState"));
						}
						if (appObject.has("v5State")) {
							mAppInfo.setvState(appObject.getString("v5State"));
						}
						if (appObject.has("lStateText")) {
							mAppInfo.setlStateText(appObject.getString("lStateText"));
						}
						if (appObject.has("canBeSubscribe")) {
							mAppInfo.setCanBeSubscribe(appObject.getInt("canBeSubscribe"));
						}

						// 获取预览图列表
						JSONArray snapArray = appObject.getJSONArray("snapList");

						mSnapshotsList = new ArrayList<String>();

						if (snapArray.length() != 0) {
							for (int i = 0; i < snapArray.length(); i++) {

								JSONObject snapObject = snapArray.getJSONObject(i);
								mSnapshotsList.add(snapObject.getString("APPIMG_PATH"));
							}
							mAppInfo.setSnapList(mSnapshotsList);
						}
						
						// 获取功能图列表
						if (appObject.has("fSnapList")) {
							JSONArray fsnapArray = appObject.getJSONArray("fSnapList");
							
							mFSnapshotsList = new ArrayList<String>();
							
							if (fsnapArray.length() != 0) {
								for (int i = 0; i < fsnapArray.length(); i++) {
									
									JSONObject fsnapObject = fsnapArray.getJSONObject(i);
									mFSnapshotsList.add(fsnapObject.getString("APPIMG_PATH"));
								}
								mAppInfo.setfSnapList(mFSnapshotsList);
							}
						}
						
						// 获取应用画质分辨率
						if (appObject.has("definition")) {
							// Only a non-blank value is stored. For example, "  " trims to length
							// 0 and is skipped.
							String definition = appObject.getString("definition");
							if (!TextUtils.isEmpty(definition)
									&& definition.trim().length() > 0) {
								mAppInfo.setDefinition(definition);
							}
						}

						// 获取应用是否包含广告
						if(appObject.has("hasAd")){
							// getInt throws unless the value is a number or numeric text, and that
							// failure discards the whole detail.
							mAppInfo.setHasAd(appObject.getInt("hasAd"));
						}
						if(appObject.has("advertiseDesc")){
							mAppInfo.setHasAdDesc(appObject.getString("advertiseDesc"));
						}

						// 获取应用是否包含内购
						if(appObject.has("hasInnerPay")){
							mAppInfo.setHasInnerPay(appObject.getInt("hasInnerPay"));
						}
						if(appObject.has("paymentDesc")){
							mAppInfo.setHasInnerPayDesc(appObject.getString("paymentDesc"));
						}

						// 获取应用的适配机型
						if (appObject.has("compatible")) {
							mAppInfo.setCompatible(appObject.getString("compatible"));
						}
						if (appObject.has("compatibleDesc")) {
							mAppInfo.setCompatibleDesc(appObject.getString("compatibleDesc"));
						}

						// 获取已被标记为精品应用
						if (appObject.has("highQualityTag")) {
							mAppInfo.setHighQualityTag(appObject.getInt("highQualityTag"));
						}
						// 获取应用的汉化信息
						if (appObject.has("chinesize")) {
							mAppInfo.setChinesize(appObject.getString("chinesize"));
						}
						// 获取应用的破解标记
						if (appObject.has("crack")) {
							mAppInfo.setCrack(appObject.getInt("crack"));
						}
						if(appObject.has("network_identity")){
							mAppInfo.setNetworkIdentity(appObject.getString("network_identity"));
						}

						// Reached only when every required key was read and every present optional
						// value had a usable type.
						this.mIsSuccess = true;
					}
				} catch (JSONException e) {
					// JSONException
					this.mAppInfo = null;
					this.mIsSuccess = false;
				}

			} else {
				// An empty reply leaves mAppInfo as the empty AppDetail5 and mErrorMsg unset.
				this.mIsSuccess = false;
			}
		}

		/**
		 * These setters let a caller fill the response without calling parseFrom.
		 */
		public void setAppInfo(AppDetail5 appInfo) {
			this.mAppInfo = appInfo;
		}

		public void setIsSuccess(boolean isSuccess) {
			this.mIsSuccess = isSuccess;
		}

	}
}
