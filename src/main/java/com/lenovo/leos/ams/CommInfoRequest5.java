/*
 * Requests one page of user comments for an app package and version, then turns the JSON reply
 * into CommInfo objects. A caller fills the query with setData and builds the URL from getUrl. The
 * reply bytes then go to CommInfoResponse5.parseFrom, which reads the flat dataList, folds reply
 * rows into their parent comment's child list and drops rows that fail its checks.
 * checkAppComments screens parent comment text; when it rejects one, it prepends that text to a
 * capped log kept in Setting under invalidAppComments. CommInfo is the serializable record used
 * for both parents and replies.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <功能描述>评论信息请求
 */

public class CommInfoRequest5 implements AmsRequest {

	/**
	 * Query values for the next getUrl call; they stay unset until setData runs.
	 */
	private String mPkgName;
	private String mVersionCode;
	private int mStartIndex;
	private int mCount;
	private Context mContext;

	public CommInfoRequest5(Context context) {
		mContext = context;
	}

	public String getPriority() {
		return "high";
	}

	public int getHttpMode() {
		return 0;
	}

	/**
	 * Builds a GET query from the language, package (pn), version code (vc), start index (si),
	 * page size (c) and pa. Values are appended as they are, so setData must run first; otherwise
	 * pn and vc read as the text null, and si and c as 0.
	 */
	public String getUrl() {
		StringBuilder urlCommInfo = new StringBuilder();
		urlCommInfo.append(AmsSession.getAmsRequestHost("api/getcomment"))
				.append("ams/api/getcomment?l=")
				.append(PsDeviceInfo.getLanguage(mContext))
				.append("&pn=").append(mPkgName).append("&vc=")
				.append(mVersionCode).append("&si=").append(mStartIndex)
				.append("&c=").append(mCount).append("&pa=");
        urlCommInfo.append(AmsNetworkHandler.getPa());
		return urlCommInfo.toString();
	}

	/**
	 * No body: every parameter travels in the query built by getUrl.
	 */
	public String getPost() {
		return null;
	}

	/**
	 * <评论列表>
	 */
	public static final class CommInfoResponse5 implements AmsResponse {

		/**
		 * Parsed top-level comments in reply order; replies are nested in each entry's child list
		 * rather than stored here.
		 */
		private ArrayList<CommInfo> mCommInfos = new ArrayList<CommInfo>();
		/**
		 * si, c and totalCount hold the server's paging values; si is exposed through getSi, and
		 * all three feed mIsFinish.
		 */
		private int si;
		private int c;
		private int totalCount;
		private boolean mIsFinish = false;
		private boolean mIsSuccess = false;
		/**
		 * Filled only when the reply lacks dataList but carries a code; otherwise it keeps its
		 * defaults.
		 */
		private AppInfoRequest.AmsErrorMsg mErrorMsg = new AppInfoRequest.AmsErrorMsg();

		public CommInfoResponse5() {
			super();
		}

		public boolean isFinish() {
			return mIsFinish;
		}

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public int getItemCount() {
			return mCommInfos.size();
		}

		public CommInfo getItem(int position) {
			return mCommInfos.get(position);
		}

		public int getSi() {
			return si;
		}

		public ArrayList<CommInfo> getItemList() {
			return mCommInfos;
		}

		private final static String TAG = "CommInfoResponse5";
		public AppInfoRequest.AmsErrorMsg getErrorMsg() {
			return mErrorMsg;
		}

		/**
		 * Parses one reply into mCommInfos. Entries are only appended, so reusing an instance
		 * mixes pages. A missing required key or a wrong type raises JSONException, which clears
		 * mIsSuccess but keeps the entries already added.
		 */
		public void parseFrom(byte[] jsData) {
            if (jsData == null || jsData.length == 0) {
                mIsSuccess = false;
                return;
            }
			String jsonData = new String(jsData);
			LogHelper.i("response", "CommInfoResponse5.JsonData="+jsonData);
			try {
				Boolean isDevelopr;
				JSONObject commInfoObject = new JSONObject(jsonData);

                // A reply without dataList is treated as an error reply. If code comes without
                // detail, getString throws, and the catch below reports failure.
                if(!commInfoObject.has("dataList")){
                    mIsSuccess = false;
                    if (commInfoObject.has("code")) {
                        mErrorMsg.setErrorCode(commInfoObject.getString("code"));
                        mErrorMsg.setErrorMsg(commInfoObject.getString("detail"));
                    }
                    return;
                }

				JSONArray dateList = commInfoObject.getJSONArray("dataList");
				si = commInfoObject.getInt("si");
				c = commInfoObject.getInt("c");
				totalCount  = commInfoObject.getInt("totalCount");

				// Paging ends once the window reaches the total: si=20, c=10, totalCount=30 gives
				// 30 >= 30, so it is finished, while totalCount=45 leaves more pages. It is set
				// before the list is read, so an empty page still reports it.
				mIsFinish = (si + c >= totalCount) ? true : false;
				if (dateList.length() == 0) {
                    mIsSuccess = true;
					return;
				} else {
					CommInfo info;
					JSONObject object;
					String user_id;
					String user_nick;
					String comment_id;
                    String comment_context;
					// dataList is flat: a parent row is followed by exactly count reply rows,
					// which the inner loop consumes by advancing i.
					for (int i = 0; i < dateList.length(); ++i) {
						object = dateList.getJSONObject(i);
						info = new CommInfo();
						user_id = object.getString("user_id");
						if (!TextUtils.isEmpty(user_id)) {
							info.setUserId(user_id);
						} else {
							// Skips a rejected parent together with its replies: a parent at index
							// 3 with count 2 moves i to 5, and ++i resumes at 6. Math.max stops a
							// negative count from stepping i backwards, and optInt gives 0 when
							// count is missing. The two checks below skip the same way.
							i += Math.max(0, object.optInt("count"));
							continue;
						}
						user_nick = object.getString("user_nick");
						if (!TextUtils.isEmpty(user_nick)) {
							info.setUserNick(user_nick);
						} else {
							i += Math.max(0, object.optInt("count"));
							continue;
						}
						info.setFaceUrl(object.getString("face_url"));
						comment_id = object.getString("comment_id");
						if (!TextUtils.isEmpty(comment_id)) {
							info.setCommentId(comment_id);
						} else {
							i += Math.max(0, object.optInt("count"));
							continue;
						}
						// Kept as text; the reply loop below reads it back through
						// ToolKit.convertInteger.
						info.setCount(object.getString("count"));
						
						info.setAppVersion(object.getString("app_version"));
						info.setIconAddr(object.getString("icon_addr"));
						info.setApptypeId(object.getString("apptype_id"));
						info.setCommentDate(ToolKit.convertErrorData(object
								.getString("comment_date")));
                        comment_context = object.getString("comment_context");
						isDevelopr = object.getBoolean("isDeveloper");
						info.setDeveloper(isDevelopr);
                        if (TextUtils.isEmpty(comment_context)
                                || !checkAppComments(comment_context, user_nick)) {
                            // Text is screened only here, for parents, and checkAppComments may
                            // also write the rejected text to Setting.
                            i += Math.max(0, object.optInt("count"));
                            continue;//过滤
                        }
						info.setCommentContext(comment_context);
						info.setAppName(object.getString("appname"));
						info.setGrade(ToolKit.convertErrorData(object.getString("grade")));
						info.setGradeId(object.getString("grade_id"));

						if (object.has("model")){
							info.setDeviceModel(object.getString("model"));
						}
						
						// optBoolean yields false when isOperator is absent, whereas a missing
						// isDeveloper fails the whole parse.
						info.setOfficial(object.optBoolean("isOperator"));//isOperator=true,运营商评论
						
						// 二级评论
						int count = ToolKit.convertInteger(info.getCount());
						if (count > 0) {
							List<CommInfo> childComments = new ArrayList<CommInfo>();
							// Each pass consumes the next row as a reply. A reply with empty text
							// is dropped but still counts toward count, so i stays in step with
							// the parent's row layout.
							for (int j = 0; j < count; j++) {
								i = i + 1;
								object = dateList.getJSONObject(i);
								CommInfo child_info = new CommInfo();
								child_info.setCommentId(object
										.getString("comment_id"));
								child_info.setCount(object.getString("count"));
								child_info.setAppVersion(object.getString("app_version"));
								child_info.setIconAddr(object.getString("icon_addr"));
								child_info.setApptypeId(object.getString("apptype_id"));
								child_info.setCommentDate(ToolKit.convertErrorData(object.getString("comment_date")));
                                comment_context = object.getString("comment_context");
								if (TextUtils.isEmpty(comment_context))
								      continue;//过滤
								child_info.setDeveloper(object.getBoolean("isDeveloper"));
                                child_info.setCommentContext(comment_context);
								child_info.setAppName(object.getString("appname"));
								child_info.setGrade(ToolKit.convertErrorData(object.getString("grade")));
								child_info.setGradeId(object.getString("grade_id"));
								child_info.setUserId(object.getString("user_id"));
								child_info.setUserNick(object.getString("user_nick"));
								child_info.setFaceUrl(object.getString("face_url"));	
								
								if (object.has("model")){
									child_info.setDeviceModel(object.getString("model"));
								}
								child_info.setOfficial(object.optBoolean("isOperator"));
								
								childComments.add(child_info);
							}
							info.setChildComments(childComments);
						}
						// Reached only by parents that passed every check, with their replies
						// already attached.
						mCommInfos.add(info);
					}
				}
                mIsSuccess = true;
			} catch (JSONException e) {
                mIsSuccess = false;
				LogHelper.e("response", "parseFrom", e);
			}
		}
		
		/**
		 * Matches dotted runs of word characters, such as a.b.c or host-name.com; at least one dot
		 * is required, so plain words are left alone.
		 */
		private static String urlPattern = "\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        /**
         * Replaces each match with a fixed placeholder: "see a.b.c now" becomes "see xxx.xxxx.xxx
         * now".
         */
        public static String filterAppComments(String text) {
            return text.replaceAll(urlPattern, "xxx.xxxx.xxx");//将url替换为非url格式
        }

        /**
         * Returns false when text is empty or contains any listed scheme or prefix. Every check
         * runs, so a rejected text is logged once per marker it contains before the record step.
         * Exceptions thrown by the checks are swallowed, and the result stays as it was at that
         * point.
         */
        public static boolean checkAppComments(String text,String username){

            boolean isValid = true;
            try{
                if (TextUtils.isEmpty(text)){
                    isValid = false;
                }
                if (text.contains("mailto:")){
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if (text.contains("QQ:")){
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if (text.contains("tencent:")){
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if (text.contains("baidu:")){
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if (text.contains("hiapk://")){
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if (text.contains("himarket://")){
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if (text.contains("market://")){
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                // links are rejected right away, without being recorded
                if (text.contains("http://")){
                    LogHelper.v(TAG, "invalid comments:" + text);
                    return false;
                }
                if (text.contains("https://")){
                    LogHelper.v(TAG, "invalid comments:" + text);
                    return false;
                }
                if (text.contains("appstore:")){//过滤appstore:
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if (text.contains("lestore:")){//过滤lestore:
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if(text.contains("magicplus:")){//过滤magicplus:
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if(text.contains("magicplusall:")){//过滤magicplusall:
                    LogHelper.v(TAG, "invalid comments:" + text);
                    isValid = false;
                }
                if(text.contains("test:")){//过滤test:
                    isValid = false;
                }

            }catch(Exception ignored){
            }

            // The rejected text is prepended to the stored list as date:username=text and followed
            // by at most 100 earlier non-empty entries. The list therefore holds at most 101
            // entries, newest first, separated by semicolons.
            if (!isValid){
                String invalidComments = Setting.getString("invalidAppComments", ";");
                String[] lines = invalidComments.split(";");
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                StringBuffer sb = new StringBuffer(df.format(new Date()) + ":"+username +"="+ text);
                for (int i = 0; i < lines.length && i < 100; i++) {
                    if (!TextUtils.isEmpty(lines[i])) {
                        sb.append(";").append(lines[i]);
                    }
                }

                Setting.putString("invalidAppComments", sb.toString());
                Setting.commit();
            }
            return isValid;
        }
	}

	/**
	 * Must be called before getUrl; startIndex and count become si and c in the query.
	 */
	public void setData(String pkgName, String versionCode, int startIndex,
			int count) {
		mPkgName = pkgName;
		mVersionCode = versionCode;
		mStartIndex = startIndex;
		mCount = count;
	}

	/**
	 * <评论>
	 */
	public static final class CommInfo implements Serializable {
		private static final long serialVersionUID = 3421758003318847262L;
		/**
		 * Defaults stand until a setter runs, so a row missing optional keys such as model keeps
		 * an empty device model, and childComments starts as an empty list.
		 */
		private String mCommentId = "";
		private String count = "0"; // 子评论数
		private String mAppVersion = "";
		private String mIconAddr = "";
		private String mAppTypeId = "";
		private String mCommentDate = "0";
		private String mCommentContext = "";
		private String grade = "0";
		private String appName = "";
		private String mUserId = "";
		private String mUserNick = "";
		private String mFaceUrl = "";
		private String mGradeId = "";
		private String mDeviceModel = "";// 描述手机型号

		private boolean isOfficial = false; //是否是运营商评论
		/**
		 * 子评论信息
		 */
		private List<CommInfo> childComments = new ArrayList<CommInfo>();

		/**
		 *  是否是开发者评论
		 */
		private boolean isDeveloper = false;

		public CommInfo() {
		}

		public String getCommentId() {
			return mCommentId;
		}

		public String getCount() {
			return count;
		}

		public String getAppVersion() {
			return mAppVersion;
		}

		public String getIconAddr() {
			return mIconAddr;
		}

		public String getApptypeId() {
			return mAppTypeId;
		}

		public String getCommentDate() {
			return mCommentDate;
		}

		public String getCommentContext() {
			return mCommentContext;
		}

		public String getGrade() {
			return grade;
		}

		public String getAppName() {
			return appName;
		}

		public String getUserId() {
			return mUserId;
		}

		public String getUserNick() {
			return mUserNick;
		}

		public String getFaceUrl() {
			return mFaceUrl;
		}

		public String getGradeId() {
			return mGradeId;
		}

		public List<CommInfo> getChildComments() {
			return childComments;
		}

		public String getDeviceModel() {
			return mDeviceModel;
		}

		public boolean isDeveloper() {
			return isDeveloper;
		}

		public void setCommentId(String commentId) {
			mCommentId = commentId;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public void setAppVersion(String appVersion) {
			mAppVersion = appVersion;
		}

		public void setIconAddr(String iconAddr) {
			mIconAddr = iconAddr;
		}

		public void setApptypeId(String apptypeId) {
			mAppTypeId = apptypeId;
		}

		public void setCommentDate(String commentDate) {
			mCommentDate = commentDate;
		}

		public void setCommentContext(String commentContext) {
			mCommentContext = commentContext;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public void setUserId(String userId) {
			mUserId = userId;
		}

		public void setUserNick(String userNick) {
			mUserNick = userNick;
		}

		public void setFaceUrl(String faceUrl) {
			mFaceUrl = faceUrl;
		}

		public void setGradeId(String gradeId) {
			mGradeId = gradeId;
		}

		public void setChildComments(List<CommInfo> childComments) {
			this.childComments = childComments;
		}

		public void setDeviceModel(String deviceModel) {
			mDeviceModel = deviceModel;
		}

		public void setDeveloper(boolean isDeveloper) {
			this.isDeveloper = isDeveloper;
		}

		public boolean isOfficial() {
			return isOfficial;
		}

		public void setOfficial(boolean isOfficial) {
			this.isOfficial = isOfficial;
		}
	}

}
