/*
 * Builds a GET request for one app's comments and star breakdown, and parses the JSON reply.
 * setData supplies the package name and version code, and getUrl adds the language and pa. The
 * nested response fills an AmsErrorMsg when the body carries a "code" field, fails when "appGrade"
 * is absent, and otherwise reads the grade and the comment list. Comments with an empty userId,
 * userNick or content are skipped.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.datacenter.db.entity.AppComment5;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGrade5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用评论获取请求
 *<p>获取应用评论</p>
 */
public class AppCommentForPartRequest5 implements AmsRequest {
	// 需要获得当前应用的packageName和versionCode
	private String mPkgName;
	/**
	 * Only setData sets these; getUrl concatenates them as they are, so setData must come first or
	 * pn and vc read "null".
	 */
	private String mVersionCode;
	private Context mContext;

	public AppCommentForPartRequest5(Context context) {
		mContext = context;
	}
	
	/**
	 * Holds the "code" and "detail" strings of an error reply.
	 */
	public static final class AmsErrorMsg implements Serializable {
		private static final long serialVersionUID = -3722992473276039361L;
		private String errorCode;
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
	
	// 定义服务器返回的结果
	public final static class AppCommentForPartResponse5 implements AmsResponse {
		/**
		 * Stays null when the reply's comment array is empty or parsing fails, so callers must
		 * check for null.
		 */
		private ArrayList<AppComment5> mCommentsList;
		// 除了应用的评论以外，还要提供平均分以及每个评分的人数
		private AppGrade5 appGrade;
		private boolean mIsSuccess = false;
		// 服务器返回的错误信息
		private AmsErrorMsg mErrorMsg = new AmsErrorMsg();

		public AppGrade5 getAppGrade() {
			return appGrade;
		}

		public AmsErrorMsg getErrorMsg() {
			return mErrorMsg;
		}

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public ArrayList<AppComment5> getmCommentsList() {
			return mCommentsList;
		}

		@Override
		public void parseFrom(byte[] bytes) {
			// An empty body marks failure and leaves the grade and list as they were.
			if ((bytes == null) || (bytes.length == 0)) {
				mIsSuccess = false;
				return;
			}

			String jsonData = new String(bytes);
			LogHelper.d("response", "AppCommentForPartResponse5.JsonData="
					+ jsonData);
			JSONObject json = null;
			try {
				json = new JSONObject(jsonData);
				// 检查data中的json数据是否出错
				// 如果出错，那么返回的数据中就会包含code字段
				if (json.has("code") == true) {
					// A missing "detail" throws and lands in the catch, leaving the error code
					// already set.
					mErrorMsg.setErrorCode(json.getString("code"));
					mErrorMsg.setErrorMsg(json.getString("detail"));
					appGrade = null;
					mIsSuccess = false;
				}
				// 当然返回的评论还是要求包含平均评分的
				else if (json.has("appGrade") == false) {
					mIsSuccess = false;
				} else {
					JSONObject op = json.getJSONObject("appGrade");

					appGrade = new AppGrade5();
					// 定义评分的实体bean
					appGrade.setAverage(op.getString("averageStar"));
					appGrade.setN1(op.getString("numberOfOneStar"));
					appGrade.setN2(op.getString("numberOfTwoStars"));
					appGrade.setN3(op.getString("numberOfThreeStars"));
					appGrade.setN4(op.getString("numberOfFourStars"));
					appGrade.setN5(op.getString("numberOfFiveStars"));

					// A missing "commentsList" throws even though the grade was parsed, and the
					// catch then clears appGrade.
					JSONArray commentList = json.getJSONArray("commentsList");
					if (commentList.length() != 0) {
						mCommentsList = new ArrayList<AppComment5>();

						for (int i = 0; i < commentList.length(); i++) {
							JSONObject tempJson = commentList.getJSONObject(i);
							AppComment5 appComment5 = new AppComment5();
							
							String userId = tempJson.getString("userId");
							// A skipped entry drops the partly filled object, e.g. three entries
							// with an empty nick in the second give a list of two.
							if(!TextUtils.isEmpty(userId)) {
								appComment5.setUserId(userId);
							} else {
								continue;
							}
							
							String userNick = tempJson.getString("userNick");
							if(!TextUtils.isEmpty(userNick)) {
								appComment5.setUserNick(userNick);
							} else {
								continue;
							}
							
							// 扩展用户头像字段
							appComment5.setUserIconUrl(tempJson
									.getString("userIconUrl"));
							
							String content = tempJson.getString("content");
							if(!TextUtils.isEmpty(content)) {
								appComment5.setContent(content);
							} else {
								continue;
							}
							
							// 解析返回的版本号和日期字段
							appComment5.setAppVersion(tempJson
									.getString("appVersion"));
							// 直接取出返回的日期字符串
							appComment5.setDate(tempJson.getString("date"));

							appComment5.setGrade(tempJson.getString("grade"));
							appComment5.setId(tempJson.getString("id"));
							appComment5.setReplyNum(tempJson
									.getString("replyNum"));
							// 机型字段
							appComment5.setModel(tempJson.getString("model"));

							mCommentsList.add(appComment5);
						}
					}
					// Success holds even when every entry was skipped, leaving a non-null empty
					// list.
					mIsSuccess = true;
				}
			} catch (JSONException e) {
				// 能走到这一步，而且返回了一个错误，那么这个异常应该是由于
				// 服务器的json数据格式出错
				appGrade = null;
				mIsSuccess = false;
			}
		}

		public void setAppGrade(AppGrade5 appGrade) {
			this.appGrade = appGrade;
		}

		public void setIsSuccess(boolean mIsSuccess) {
			this.mIsSuccess = mIsSuccess;
		}

		public void setmCommentsList(ArrayList<AppComment5> mCommentsList) {
			this.mCommentsList = mCommentsList;
		}
	}

	@Override
	public int getHttpMode() {
		// 0 makes AmsSession.execute send a GET.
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
		// The API path is also the key that chooses the static or non-static CDN host.
		return AmsSession.getAmsRequestHost("api/getappcomments")
				+ "ams/api/getappcomments" + "?l=" + PsDeviceInfo.getLanguage(mContext) + "&pn="
				+ mPkgName + "&vc=" + mVersionCode + "&pa="
				+ AmsNetworkHandler.getPa();
	}

	public void setData(String pkg, String vc) {
		mPkgName = pkg;
		mVersionCode = vc;
	}
}
