/*
 * Fetches an app's detail data for one package and version and parses it into an AppDetail5: app
 * info, screenshots, recommended apps, comments and the star distribution. setData stores the
 * package and version, and getUrl builds a GET query from them plus the device language and the pa
 * value from AmsNetworkHandler. The nested response parses in a fixed order: server error check,
 * appInfo, snapshots, recommendations, comments, then grade. A JSON error at any step discards the
 * partly built AppDetail5 and reports failure. AmsErrorMsg carries an error code and text sent by
 * the server.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.entity.AppComment5;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGrade5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailRequest5 implements AmsRequest {
    private String mPkgName;
    private String mVersionCode;
    private Context mContext;
    public AppDetailRequest5(Context context){
        this.mContext = context;
    }

    @Override
    public String getUrl() {
        String api = "api/appinfo";
        // Only pn and vc come from setData; the language is read from the context on each call.
        return AmsSession.getAmsRequestHost(api) +
                "ams/" + api + "?l=" +
                PsDeviceInfo.getLanguage(mContext) +
                "&pn=" + mPkgName +
                "&vc=" + mVersionCode +
                "&pa=" + AmsNetworkHandler.getPa();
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

    public void setData(String pkgName, String versionCode) {
        mPkgName = pkgName;
        // A null version becomes empty, so the query reads "&vc=" rather than "&vc=null".
        if (versionCode == null) {
            versionCode = "";
        }
        mVersionCode = versionCode;
    }

    public static final class AppDetailResponse5 implements AmsResponse {
        private boolean mIsSuccess = false;
        private AmsErrorMsg mErrorMsg = new AmsErrorMsg();
        /**
         * Starts as an empty object, so getAppInfo is non-null unless a server error or a parse
         * failure sets it to null.
         */
        private AppDetail5 mAppInfo = new AppDetail5();

        private ArrayList<Application> mRecommentAppList;
        private ArrayList<AppComment5> mCommentsList;
        private ArrayList<String> mSnapshotsList;

        public AppDetail5 getAppInfo() {
            return mAppInfo;
        }

        public AmsErrorMsg getErrorMsg() {
            return mErrorMsg;
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        @Override
        public void parseFrom(byte[] data) {
            // Fails without touching mAppInfo or mErrorMsg.
            if (data == null || data.length == 0) {
                this.mIsSuccess = false;
                return;
            }

            String jsonData = new String(data);
            LogHelper.d("response", "AppDetailResponse5.JsonData=" + jsonData);
            try {
                JSONObject json = new JSONObject(jsonData);
                // Any reply carrying code is treated as a server error, whatever else it holds. A
                // missing detail throws instead and lands in the catch below, with errorCode
                // already set.
                if (json.has("code")) {
                    // error
                    mErrorMsg.setErrorCode(json.getString("code"));
                    mErrorMsg.setErrorMsg(json.getString("detail"));
                    mAppInfo = null;
                    mIsSuccess = false;
                    return;

                }
                // Unlike the error path, this leaves mAppInfo as the empty object rather than
                // null.
                if (!json.has("appInfo")) {
                    mIsSuccess = false;
                    //如果数据错误或者返回为空
                    return;
                }
                // app详情数据
                JSONObject appInfo = new JSONObject(json.getString("appInfo"));
                // Each getString here requires its key, so a missing one throws and the catch
                // clears mAppInfo. The appInfo value was read as text and parsed again into this
                // nested object.
                mAppInfo.setCommentsNum(ToolKit.convertErrorData(appInfo.getString("commentsNum")));
                mAppInfo.setAverageStar(ToolKit.convertErrorData(appInfo.getString("averageStar")));
                mAppInfo.setDescription(ToolKit.convertErrorData(appInfo.getString("description")));
                mAppInfo.setDeveloperId(appInfo.getString("develperId"));
                mAppInfo.setDeveloperName(appInfo.getString("developerName"));
                mAppInfo.setDiscount(appInfo.getString("discount"));
                mAppInfo.setIconAddr(appInfo.getString("iconAddr"));
                mAppInfo.setIspay(ToolKit.convertErrorData(appInfo.getString("ispay")));
                mAppInfo.setName(ToolKit.convertErrorData(appInfo.getString("name")));
                mAppInfo.setOverflowPrice(appInfo.getString("overflowPrice"));
                mAppInfo.setPackageName(appInfo.getString("packageName"));
                mAppInfo.setPrice(ToolKit.convertErrorData(appInfo.getString("price")));
                mAppInfo.setPublishDate(ToolKit.convertErrorData(appInfo.getString("publishDate")));
                // size is set first and apkSize overwrites it when present, so apkSize wins when
                // both are sent.
                mAppInfo.setSize(appInfo.getString("size"));
                if(appInfo.has("apkSize")){
                    mAppInfo.setSize(appInfo.getString("apkSize"));
                }
                mAppInfo.setSmsSupport(appInfo.getString("smsSupport"));
                mAppInfo.setVersion(appInfo.getString("version"));
                mAppInfo.setVersioncode(appInfo.getString("versioncode"));

                mAppInfo.setVcNum(appInfo.getString("vcNum"));
                mAppInfo.setAuthorProNum(appInfo.getString("authorProNum"));

                // snapList must exist. The list is handed to mAppInfo only when it has entries, so
                // an empty array leaves AppDetail5's own snapshot value unchanged.
                JSONArray snapshotJsonArray = appInfo.getJSONArray("snapList");
                mSnapshotsList = new ArrayList<String>();
                if (snapshotJsonArray.length() != 0) {
                    JSONObject snapshottemp;
                    for (int i = 0; i < snapshotJsonArray.length(); i++) {
                        snapshottemp = snapshotJsonArray.getJSONObject(i);
                        // Each snapshot entry must be an object with APPIMG_PATH.
                        mSnapshotsList.add(snapshottemp.getString("APPIMG_PATH"));
                    }
                    mAppInfo.setSnapList(mSnapshotsList);
                }
                // 推荐的列表
                Application tmp;

                // recommendList must exist, or getString throws. Its text "null" skips the
                // section, and an empty array leaves mRecommentAppList null.
                if (!"null".equals(json.getString("recommendList"))) {
                    JSONArray jsonArray = json.getJSONArray("recommendList");
                    if (jsonArray.length() != 0) // 判断是否为空
                    {
                        mRecommentAppList = new ArrayList<Application>();
                        JSONObject obj;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            obj = jsonArray.getJSONObject(i);
                            tmp = new Application();
                            tmp.setAverageStar(obj.getString("averageStar"));
                            tmp.setDeveloperId(obj.getString("develperId"));
                            tmp.setDeveloperName(obj.getString("developerName"));
                            tmp.setDiscount(obj.getString("discount"));
                            // fState, hState, lState and, at the end, vState are required by
                            // unconditional getString calls, so among the has-guarded reads below
                            // only chinesize and noAd are optional in effect.
                            tmp.setfState(obj.getString("fState"));
                            tmp.sethState(obj.getString("hState"));
                            tmp.setIconAddr(obj.getString("iconAddr"));
                            tmp.setIspay(obj.getString("ispay"));
                            tmp.setlState(obj.getString("lState"));
                            if(obj.has("vState")){
                                tmp.setvState(obj.getString("vState"));
                            }
                            if(obj.has("hState")){
                                tmp.sethState(obj.getString("hState"));
                            }
                            if(obj.has("fState")){
                                tmp.setfState(obj.getString("fState"));
                            }
                            if(obj.has("chinesize")){
                                tmp.setChinesize(obj.getString("chinesize"));
                            }
                            if(obj.has("noAd")){
                                tmp.setNoAd(obj.getString("noAd"));
                            }
                            tmp.setName(obj.getString("name"));
                            tmp.setPackageName(obj.getString("packageName"));
                            tmp.setPrice(obj.getString("price"));
                            tmp.setPublishDate(obj.getString("publishDate"));
                            tmp.setSize(obj.getString("size"));
                            // As with the app itself, apkSize overrides size for a recommended
                            // entry.
                            if(obj.has("apkSize")){
                                tmp.setSize(obj.getString("apkSize"));
                            }
                            tmp.setVersion(obj.getString("version"));
                            tmp.setVersioncode(obj.getString("versioncode"));
                            tmp.setvState(obj.getString("vState"));
                            mRecommentAppList.add(tmp);
                        }
                        // Attached only when at least one entry was parsed.
                        mAppInfo.setRecommendList(mRecommentAppList);
                    }
                }

                // 评论列表
                if (!json.getString("commentsList").equals("null")) {
                    // commentsList follows the same rule as recommendList: its text "null" skips
                    // it and an empty array leaves the list unset. Each comment needs all ten keys
                    // read below.
                    JSONArray commentsArray = json.getJSONArray("commentsList");
                    if (commentsArray.length() != 0) // 判断是否为空
                    {
                        AppComment5 tcomment;
                        JSONObject commentJson;
                        mCommentsList = new ArrayList<AppComment5>();

                        for (int i = 0; i < commentsArray.length(); i++) {
                            commentJson = commentsArray.getJSONObject(i);

                            tcomment = new AppComment5();
                            tcomment.setAppVersion(commentJson.getString("appVersion"));
                            tcomment.setContent(commentJson.getString("content"));

                            tcomment.setDate(commentJson.getString("date"));
                            tcomment.setGrade(commentJson.getString("grade"));
                            tcomment.setId(commentJson.getString("id"));
                            tcomment.setReplyNum(commentJson.getString("replyNum"));
                            tcomment.setUserIconUrl(commentJson.getString("userIconUrl"));
                            tcomment.setUserId(commentJson.getString("userId"));
                            tcomment.setUserNick(commentJson.getString("userNick"));
                            tcomment.setModel(commentJson.getString("model"));

                            mCommentsList.add(tcomment);
                        }

                        mAppInfo.setCommentsList(mCommentsList);
                    }
                }

                // 评分分布
                JSONObject appGrade = json.getJSONObject("appGrade");
                // appGrade is required; without it the whole parse fails after all earlier
                // sections succeeded.
                AppGrade5 grade = new AppGrade5();
                // Copies the average already stored on mAppInfo, so the grade has to be built
                // after averageStar was set above.
                grade.setAverage(mAppInfo.getAverageStar());
                grade.setN1(appGrade.getString("numberOfOneStar"));
                grade.setN2(appGrade.getString("numberOfTwoStars"));
                grade.setN3(appGrade.getString("numberOfThreeStars"));
                grade.setN4(appGrade.getString("numberOfFourStars"));
                grade.setN5(appGrade.getString("numberOfFiveStars"));
                mAppInfo.setAppGrade(grade);

                // Reached only when every section parsed.
                mIsSuccess = true;
            } catch (JSONException e) {
                // Drops the partly filled object so a half-parsed detail is never returned.
                mAppInfo = null;
                mIsSuccess = false;
            }
        }

        /**
         * Lets a caller replace the parsed result and the success flag directly.
         */
        public void setAppInfo(AppDetail5 appInfo) {
            mAppInfo = appInfo;
        }

        public void setIsSuccess(boolean isSuccess) {
            mIsSuccess = isSuccess;
        }
    }

    /**
     * Holds the server's code and detail strings; the fixed serialVersionUID keeps serialized
     * instances readable while the class changes.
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
}
