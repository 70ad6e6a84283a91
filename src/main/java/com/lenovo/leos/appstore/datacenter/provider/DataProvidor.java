/*
 * Collects the client's server calls behind one class, along with three operations on local
 * install records. Almost every network method builds one request object and loads the caller's
 * values into it through setData or a constructor argument. It then passes the request to
 * AmsSession.execute and returns that HttpReturn. Some replace null strings first, and some give
 * execute a third string argument. Only queryCategoryData repeats the call when the response code
 * is not 200. The install-record methods instead open the SQLite database through DBUtil under
 * DBUtil.writeLock, delegate to appInstallDao and close the database before returning; no network
 * method reads or writes a field, so network calls need no particular order.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;

import com.lenovo.leos.ams.AboutRequest5;
import com.lenovo.leos.ams.ActivationReportRequest;
import com.lenovo.leos.ams.AdListRequest;
import com.lenovo.leos.ams.AddFavoriteAppRequest;
import com.lenovo.leos.ams.AdvancedSearchAppRequest;
import com.lenovo.leos.ams.AllAppTypeListRequest6;
import com.lenovo.leos.ams.AllCategoryRequest5;
import com.lenovo.leos.ams.AllPageContentRequest5;
import com.lenovo.leos.ams.AllPageContentRequest6;
import com.lenovo.leos.ams.AmsRSyncRequest;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.ams.AppCommentForPartRequest5;
import com.lenovo.leos.ams.AppDetailCommentCommitRequest;
import com.lenovo.leos.ams.AppDetailCommentListRequest;
import com.lenovo.leos.ams.AppDetailForPartRequest5;
import com.lenovo.leos.ams.AppDetailOtherInfoRequest5;
import com.lenovo.leos.ams.AppDetailReplayCommitRequest;
import com.lenovo.leos.ams.AppDetailRequest5;
import com.lenovo.leos.ams.AppDetailSubscribeRequest5;
import com.lenovo.leos.ams.AppGameActivityRequest;
import com.lenovo.leos.ams.AppGameStrategyRequest;
import com.lenovo.leos.ams.AppGradeRequest5;
import com.lenovo.leos.ams.AppGuessRequest5;
import com.lenovo.leos.ams.AppHistoryRequest5;
import com.lenovo.leos.ams.AppInfoRequest;
import com.lenovo.leos.ams.AppListRequest5;
import com.lenovo.leos.ams.AppTypeRequest5;
import com.lenovo.leos.ams.BatchAppListRequest;
import com.lenovo.leos.ams.CategoryRequest;
import com.lenovo.leos.ams.CategoryRequest5;
import com.lenovo.leos.ams.CheckUpdateRequest;
import com.lenovo.leos.ams.CloudScanDangerAppRequest;
import com.lenovo.leos.ams.CloudScanPirateAppRequest;
import com.lenovo.leos.ams.AddReviewRequest;
import com.lenovo.leos.ams.CommInfoRequest5;
import com.lenovo.leos.ams.DeleteFavoriteAppRequest;
import com.lenovo.leos.ams.EditorRecommendRequest5;
import com.lenovo.leos.ams.FavoriteAppRequest;
import com.lenovo.leos.ams.FeaturedRequest5;
import com.lenovo.leos.ams.GetAppShareInfoRequest;
import com.lenovo.leos.ams.GetHotKeyworkRequest5;
import com.lenovo.leos.ams.GetNickNameRequest5;
import com.lenovo.leos.ams.GetOrderResultRequest;
import com.lenovo.leos.ams.GetPermissionsRequest5;
import com.lenovo.leos.ams.GetRealMidRequest5;
import com.lenovo.leos.ams.GetSystemParamsRequest;
import com.lenovo.leos.ams.GetUserAppsRequest;
import com.lenovo.leos.ams.GetUserBoughtCountRequest5;
import com.lenovo.leos.ams.GiftBagForAppRequest;
import com.lenovo.leos.ams.GiftBagListRequest;
import com.lenovo.leos.ams.GiftBagObtainRequest;
import com.lenovo.leos.ams.HasDownloadAppRequest;
import com.lenovo.leos.ams.IAllPageContentRequest;
import com.lenovo.leos.ams.IsFavoriteRequest;
import com.lenovo.leos.ams.KeywordListRequest5;
import com.lenovo.leos.ams.LatestReplyRequest5;
import com.lenovo.leos.ams.LoadingRequest5;
import com.lenovo.leos.ams.MenuItemRequest5;
import com.lenovo.leos.ams.NotificationRequest5;
import com.lenovo.leos.ams.NotifyCallbackRequest5;
import com.lenovo.leos.ams.PageContentRequest5;
import com.lenovo.leos.ams.PinYinRequest5;
import com.lenovo.leos.ams.PopDialogRequest;
import com.lenovo.leos.ams.ProblemFeedbackRequest5;
import com.lenovo.leos.ams.ProblemTypeRequest5;
import com.lenovo.leos.ams.PushKeyRequest5;
import com.lenovo.leos.ams.QueryUpgradeRequestSmartV2;
import com.lenovo.leos.ams.QueryZJBBRequest5;
import com.lenovo.leos.ams.QuietInstallRequest5;
import com.lenovo.leos.ams.QuiteClientRequest5;
import com.lenovo.leos.ams.RedirectContentRequest5;
import com.lenovo.leos.ams.SearchAppRequest;
import com.lenovo.leos.ams.ShareAppRequest;
import com.lenovo.leos.ams.ShareReportRequest5;
import com.lenovo.leos.ams.StoreFeedbackRequest5;
import com.lenovo.leos.ams.SubscribeActionRequest5;
import com.lenovo.leos.ams.SubscribeAppsRequest5;
import com.lenovo.leos.ams.SubscribeEditorsRequest5;
import com.lenovo.leos.ams.ThirdPageContentRequest;
import com.lenovo.leos.ams.UpdateNickNameRequest5;
import com.lenovo.leos.ams.UpdateRecommentRequest5;
import com.lenovo.leos.ams.UpdateReviewRequest;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.data.SubscribeEntity;
import com.lenovo.leos.appstore.datacenter.db.dao.IAdDao;
import com.lenovo.leos.appstore.datacenter.db.dao.IApplicationDao;
import com.lenovo.leos.appstore.datacenter.db.dao.ICategoryDao;
import com.lenovo.leos.appstore.datacenter.db.dao.ICategoryTypeDao;
import com.lenovo.leos.appstore.datacenter.db.dao.IVisitedAppTypeDao;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.AdDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.AllCacheDataImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.AppActionDataImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.AppInstallDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.AppOtherDataImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.AppPropertyDataImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.ApplicationDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.CategoryDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.CategoryTypeDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.VisitedAppTypeDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.entity.ApplistParams;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerRequest;
import com.lenovo.leos.appstore.datacenter.db.entity.Comment;
import com.lenovo.leos.appstore.datacenter.db.entity.ProblemFeedback5;
import com.lenovo.leos.appstore.utils.LeException;
import com.lenovo.leos.net.HttpReturn;

import java.util.Date;
import java.util.List;
import android.database.sqlite.SQLiteDatabase;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.db.entity.AppInstallRecord;

/**
 * An instance holds only the DAO objects created when it is constructed. No method changes a
 * field, so one instance can serve any number of calls, from subclasses too, since the fields are
 * protected.
 */
public class DataProvidor {

    // 应用相关
    protected IApplicationDao appDao = new ApplicationDaoImpl();

    /**
     * Like the other DAO fields, this is built eagerly per instance rather than on first use, and
     * is reachable from subclasses and same-package classes.
     */
    protected ICategoryDao catDao = new CategoryDaoImpl();

    protected ICategoryTypeDao catTypeDao = new CategoryTypeDaoImpl();

    // 广告相关
    protected IAdDao adDao = new AdDaoImpl();

    // 缓存相关
    protected AllCacheDataImpl dao = new AllCacheDataImpl();

    // 应用行为相关
    protected AppActionDataImpl actionDao = new AppActionDataImpl();

    // 应用属性相关
    protected AppPropertyDataImpl appPropertyDao = new AppPropertyDataImpl();

    protected IVisitedAppTypeDao mVisitedAppTypeDao = new VisitedAppTypeDaoImpl();

    // 其他数据
    protected AppOtherDataImpl otherDataDao = new AppOtherDataImpl();

    // 安装应用相关
    protected AppInstallDaoImpl appInstallDao = new AppInstallDaoImpl();

    /**
     * Exact, case-sensitive match against the literal. "-1" gives true, while "1", " -1" and null
     * all give false, because equals is called on the literal and so never throws on a null code.
     */
    public static boolean useAppPageContent6(String code) {
        return "-1".equals(code);
    }

    // 增加收藏应用
    public HttpReturn addFavoriteApp(Context context, Application app) {
        AddFavoriteAppRequest req = new AddFavoriteAppRequest(context);
        // app must be non-null. Its package name and version code string are the only values sent,
        // and the same pair is used by the detail, comment and permission calls below.
        req.setData(app.getPackageName(), app.getVersioncode());
        return AmsSession.execute(context, req);
    }

    public HttpReturn amsRSync(Context context, String key, String metaMapStr) {
        AmsRSyncRequest req = new AmsRSyncRequest(context);
        // key and metaMapStr go into the request exactly as received; this method neither parses
        // nor checks the metadata string.
        req.setData(key, metaMapStr);
        return AmsSession.execute(context, req);
    }

    /**
     * 提交应用评论
     *
     * @param context
     * @param username  评论对应的用户
     * @param pkgname   应用包名
     * @param versionCode   应用版本
     * @param text  评论内容
     * @param nicker    评论者名字
     * @param avatarId  评论者头像
     * @param score 应用用户给的分数
     */
    public HttpReturn commitAppCommentRequest(Context context, String username, String pkgname,
        String versionCode, String text, String nicker,
        String avatarId, String score) {
        AppDetailCommentCommitRequest request = new AppDetailCommentCommitRequest(context);
        request.setData(username, pkgname, versionCode, text, nicker, avatarId, score);

        return AmsSession.execute(context, request);
    }

    /**
     * 用于发布回复
     *
     * @param context
     * @param text  回复的具体内容
     * @param userName  评论者的usernmae
     * @param commentId 评论ID
     * @param replyId   回复对应的评论ID
     * @param nickName  评论者名字
     */
    public HttpReturn commitAppReplayRequest(Context context, String text, String userName,
        long commentId, long replyId, String nickName) {
        // Unlike the comment-commit request above, this request is built without a context, so
        // context reaches only execute. The two ids are longs here, while comment ids elsewhere
        // come from Comment.getId.
        AppDetailReplayCommitRequest request = new AppDetailReplayCommitRequest();
        request.setData(text, userName, commentId, replyId, nickName);
        return AmsSession.execute(context, request);
    }

    // 删除收藏应用列表
    public HttpReturn delFavoriteApps(Context context, List<Application> apps) {
        DeleteFavoriteAppRequest req = new DeleteFavoriteAppRequest(context);
        // The whole list goes out in one request; nothing here loops per app or checks for an
        // empty list.
        req.setData(apps);
        return AmsSession.execute(context, req);
    }

    /**
     * 订阅和取消订阅
     *
     * @param context
     * @param data  订阅实体
     * @param type  订阅类型
     */
    public HttpReturn doSubcribeAction(Context context, SubscribeEntity data, int type) {
        SubscribeActionRequest5 request = new SubscribeActionRequest5(context);
        // data and type go through unchanged; this method does not check that type is a value the
        // server accepts.
        request.setData(data, type);
        return AmsSession.execute(context, request);
    }

    /**
     * 领取礼包
     *
     * @param context
     * @param packageName
     */
    public HttpReturn obatinGiftBag(Context context, String packageName) {
        GiftBagObtainRequest req = new GiftBagObtainRequest(context);
        req.setData(packageName);
        return AmsSession.execute(context, req);
    }

    //关于商店界面接口
    public HttpReturn queryAboutRequest5(Context context) {
        AboutRequest5 request = new AboutRequest5(context);
        // The no-argument setData is still called before execute, the same two-step pattern used
        // by the other parameterless requests in this class.
        request.setData();
        return AmsSession.execute(context, request);
    }

    /**
     * 获取广告
     *
     * @param context
     * @param isOpt   是否走新的广告流程
     */
    public HttpReturn queryAds(Context context, int w, String isOpt) {
        AdListRequest req = new AdListRequest(context);
        // setData takes isOpt first and the width second, which is the reverse of this method's
        // own parameter order; keep that in mind when editing either signature.
        req.setData(isOpt, w);
        return AmsSession.execute(context, req);
    }

    /**
     * 高级搜索
     *
     * @param context
     * @param paramJson HTTP参数
     */
    public HttpReturn queryAdvancedSearchApp(Context context, int pageIndex,
        int pageSize, String keyWord, String categoryId, String train, String orderBy,
        String paramJson) {
        AdvancedSearchAppRequest req = new AdvancedSearchAppRequest(context);
        // All seven search values, including the raw paramJson string, are forwarded in order
        // without validation or defaults.
        req.setData(pageIndex, pageSize, keyWord, categoryId, train, orderBy,
            paramJson);
        return AmsSession.execute(context, req);
    }


    public HttpReturn queryAllAppTypeList(Context context) {
         // No setData call is made: the request is executed exactly as its constructor leaves it.
         return AmsSession.execute(context, new AllAppTypeListRequest6(context));
    }

    // 所有分类
    public HttpReturn queryAllCategory(Context context, String categgoryId) {
        AllCategoryRequest5 request = new AllCategoryRequest5(context);
        // A null id becomes "root", while any other value, even an empty string, passes through.
        // So queryAllCategory(ctx, null) asks for "root", whereas queryCategory below turns null
        // into "".
        categgoryId = categgoryId == null ? "root" : categgoryId;
        request.setData(categgoryId);
        return AmsSession.execute(context, request);
    }

    /**
     * 频道页内容
     *
     * @param context
     */
    public HttpReturn queryAllPageContent(Context context, String pageCode) {
        // This has the same shape as queryAllPageContent6. Only the concrete class behind the
        // IAllPageContentRequest variable differs, so the rest of the code is shared.
        IAllPageContentRequest request = new AllPageContentRequest5(context);
        request.setData(pageCode);
        return AmsSession.execute(context, request);
    }

    /**
     * 频道页内容
     *
     * @param context
     */
    public HttpReturn queryAllPageContent6(Context context, String pageCode) {
        IAllPageContentRequest request = new AllPageContentRequest6(context);
        request.setData(pageCode);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryAppCommentForPart5(Context context, Application application) {
        AppCommentForPartRequest5 request = new AppCommentForPartRequest5(context);
        // application must be non-null, or this throws NullPointerException before any request is
        // sent.
        request.setData(application.getPackageName(), application.getVersioncode());
        return AmsSession.execute(context, request);
    }

    // 应用评论
    /*
     * packageName:包名
     */
    public HttpReturn queryAppComments(Context context, Application app, Comment comment,
        int type, int flag) {
        CommInfoRequest5 req = new CommInfoRequest5(context);
        // Both app and comment may be null. A null app leaves packageName and versionCode null,
        // and those nulls are what setData receives.
        String packageName = null, versionCode = null, commentId = null;

        if (app != null) {
            packageName = app.getPackageName();
            versionCode = app.getVersioncode();
        }
        if (comment != null) {
            commentId = comment.getId();
        }
        // type and flag are forwarded as given, after the package and version values.
        req.setData(packageName, versionCode, type, flag);
        return AmsSession.execute(context, req);
    }

    // 应用详情
    public HttpReturn queryAppDetail(Context context, Application app) {
        AppInfoRequest req = new AppInfoRequest(context);
        // queryAppDetail and queryAppDetail5 take the same input and differ only in the request
        // class they build.
        req.setData(app.getPackageName(), app.getVersioncode());
        return AmsSession.execute(context, req);
    }

    // 应用详情5的版本
    public HttpReturn queryAppDetail5(Context context, Application app) {
        AppDetailRequest5 req = new AppDetailRequest5(context);
        req.setData(app.getPackageName(), app.getVersioncode());
        return AmsSession.execute(context, req);
    }

    /**
     * 获取应用详情释放部分（截图和关联应用）
     *
     * @param context
     * @param app
     */
    public HttpReturn queryAppDetailForPart5(Context context, Application app) {
        AppDetailForPartRequest5 request = new AppDetailForPartRequest5(context);
        request.setData(app.getPackageName(), app.getVersioncode());
        return AmsSession.execute(context, request);
    }

    /**
     * This is the same request and data as the two-argument overload, but cacheDir is handed to
     * execute as its third argument instead of using the two-argument execute.
     */
    public HttpReturn queryAppDetailForPart5(Context context, Application app, String cacheDir) {
        AppDetailForPartRequest5 request = new AppDetailForPartRequest5(context);
        request.setData(app.getPackageName(), app.getVersioncode());
        return AmsSession.execute(context, request, cacheDir);
    }

    /**
     * 获取应用详情释放部分（该应用安装数和该应用是否被订阅）
     *
     * @param context
     * @param app
     */
    public HttpReturn queryAppDetailOtherInfoForPart5(Context context, Application app) {
        AppDetailOtherInfoRequest5 request = new AppDetailOtherInfoRequest5(context);
        request.setData(app.getPackageName(), app.getVersioncode());
        return AmsSession.execute(context, request);
    }

    /**
     * 查游戏活动
     *
     * @param context
     * @param packageName 游戏包名
     */
    public HttpReturn queryAppGameActivity(Context context, String packageName) {
        AppGameActivityRequest req = new AppGameActivityRequest(context);
        // The game activity and game strategy lookups below share this shape: one package name,
        // with no null check before setData.
        req.setData(packageName);
        return AmsSession.execute(context, req);
    }

    /**
     * 查游戏攻略
     *
     * @param context
     * @param packageName 游戏包名
     */
    public HttpReturn queryAppGameStrategy(Context context, String packageName) {
        AppGameStrategyRequest req = new AppGameStrategyRequest(context);
        req.setData(packageName);
        return AmsSession.execute(context, req);
    }

    public HttpReturn queryAppGrade5(Context context, String pkgname, String versioncode) {
        AppGradeRequest5 request = new AppGradeRequest5(context);
        request.setData(pkgname, versioncode);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryAppGuess5(Context context, int cid, int nid, String code,
        String column) {
        // This uses the four-argument setData. queryAppRecommend5 reuses AppGuessRequest5 with the
        // six-argument form, which adds datatype and extraData.
        AppGuessRequest5 request = new AppGuessRequest5(context);
        request.setData(cid, nid, code, column);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryAppHistory5(Context context, int pageIndex, int pageSize, String realMid,
        String openUdid, String imei) {
        AppHistoryRequest5 request = new AppHistoryRequest5(context);
        // The paging values and the three device identifiers are forwarded in order; none is
        // checked for null here.
        request.setData(pageIndex, pageSize, realMid, openUdid, imei);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryAppRecommend5(Context context, int cid, int nid, String code,
        String column, String datatype, String extraData) {
        AppGuessRequest5 request = new AppGuessRequest5(context);
        request.setData(cid, nid, code, column, datatype, extraData);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryAppType5(Context context, String appType) {
        AppTypeRequest5 request = new AppTypeRequest5(context);
        // null becomes "", so queryAppType5(ctx, null) sends an empty type. The fallback here is
        // empty, not "root" as in queryAllCategory.
        request.setData(appType == null ? "" : appType);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryApplist5(Context context, int pageIndex, int pageSize,
        ApplistParams params) {
        AppListRequest5 request = new AppListRequest5(context);
        // params must be non-null. Its list type, category, code and remark flag are unpacked into
        // setData in that order.
        request.setData(pageIndex, pageSize, params.getListType(), params.getCategory(), params.getCode(), params.getNeedRemark());
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryApplist5(Context context, int pageIndex, int pageSize,
        ApplistParams params, boolean addDeviceInfoOnUrl) {
        AppListRequest5 request = new AppListRequest5(context);
        // The flag is set before setData. The four-argument overload never calls setRotateFlag, so
        // its requests keep the request's default.
        request.setRotateFlag(addDeviceInfoOnUrl);
        request.setData(pageIndex, pageSize, params.getListType(), params.getCategory(), params.getCode(), params.getNeedRemark());
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryBatchApplist5(Context context, int pageIndex, int pageSize,
        ApplistParams params) {
        // This takes the same parameters and unpacking as queryApplist5, but sends them through
        // BatchAppListRequest.
        BatchAppListRequest request = new BatchAppListRequest(context);
        request.setData(pageIndex, pageSize, params.getListType(), params.getCategory(), params.getCode(), params.getNeedRemark());
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryCategory(Context context, String categoryId) {
        CategoryRequest5 request = new CategoryRequest5(context);
        // null becomes "" before setData; unlike queryAllCategory, there is no "root" fallback.
        categoryId = categoryId == null ? "" : categoryId;
        request.setData(categoryId);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryCategoryData(Context context, int ch, int n, String orderBy,
        String appType, String category, String train, String paramJson,
        String isChart, String keyword, String token) {
        CategoryRequest req = new CategoryRequest(context);
        // All ten values are forwarded unchanged in one call, and this same request object is
        // reused by every retry below.
        req.setData(ch, n, orderBy, appType, category, train, paramJson,
            isChart, keyword, token);
        HttpReturn httpReturn = AmsSession.execute(context, req);
        // count tracks retries after the first attempt. Any code other than exactly 200, including
        // any other 2xx code, counts as a failure and triggers the loop.
        int count = 0;
        // 失败时最多重试两次，每次间隔1秒
        while (httpReturn.code != 200) {
            // Trace with every attempt failing: attempt 1 fails with count 0, then sleep and
            // attempt 2 (count 1), then sleep and attempt 3 (count 2), then break. That makes
            // three calls and two sleeps, and the third response is returned.
            if (count >= 2) {
                break;
            }
            try {
                // The sleep runs on the calling thread, so a run where every attempt fails blocks
                // that thread for about two extra seconds beyond the three network calls.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // This sets the interrupt flag again, because catching the exception cleared it,
                // and stops retrying so the last failed response is returned.
                Thread.currentThread().interrupt();
                break;
            }
            httpReturn = AmsSession.execute(context, req);
            count++;
        }
        // Returns whichever response ended the loop: the first 200, or the last failure.
        return httpReturn;
    }

    /**
     * 云端扫描
     *
     * @param context
     * @param entitys
     */
    public HttpReturn queryCloudPirateScanApks(Context context,
        List<CloudDangerRequest> entitys, boolean unInstall) {
        CloudScanPirateAppRequest request = new CloudScanPirateAppRequest(context);
        // The list and the unInstall flag go to the request whole. An empty string is passed as
        // execute's third argument, as in several calls below.
        request.setData(entitys, unInstall);
        return AmsSession.execute(context, request, "");
    }

    /**
     * 云端扫描
     *
     * @param context
     * @param entitys
     * @param debugState
     */
    public HttpReturn queryCloudScanApks(Context context,
        List<CloudDangerRequest> entitys, boolean debugState) {
        CloudScanDangerAppRequest request = new CloudScanDangerAppRequest(context);
        // This has the same shape as the pirate scan above, but with CloudScanDangerAppRequest,
        // and debugState takes the place of unInstall in setData.
        request.setData(entitys, debugState);
        return AmsSession.execute(context, request, "");
    }

    /**
     * 查询评论列表
     *
     * @param context
     * @param packageName   应用包名
     * @param versionCode   应用版本
     * @param pageIndex 查询位置
     * @param pageSize  查询个数
     */
    public HttpReturn queryCommentByPackageName(Context context,
        String packageName, String versionCode, int pageIndex, int pageSize) {
        AppDetailCommentListRequest request = new AppDetailCommentListRequest();
        // The request is built without a context. A fixed "DATE" string goes as the last setData
        // argument, so callers cannot choose that value.
        request.setData(packageName, pageIndex, pageSize, "DATE");

        return AmsSession.execute(context, request);
    }

    /**
     * 我的应用
     *
     * @param context
     */
    public HttpReturn queryDownloadedApps(Context context, String usernmae) {
        GetUserAppsRequest request = new GetUserAppsRequest(context);
        // Only the user name reaches the request; no paging values are involved.
        request.setData(usernmae);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryEditorRecommend(Context context, int pageIndex, int pageSize,
        String editorTypeid) {
        EditorRecommendRequest5 request = new EditorRecommendRequest5(context);
        request.setData(pageIndex, pageSize);
        // setAuthorId runs after setData, so editorTypeid is attached separately from the paging
        // values.
        request.setAuthorId(editorTypeid);
        return AmsSession.execute(context, request);
    }

    /**
     * 某一用的收藏应用
     *
     * @param context
     * @param pageIndex
     * @param pageSize
     */
    public HttpReturn queryFavoritesApp(Context context, int pageIndex, int pageSize) {
        FavoriteAppRequest req = new FavoriteAppRequest(context);
        req.setData(pageIndex, pageSize);
        return AmsSession.execute(context, req);
    }

    public HttpReturn queryFeatured5(Context context, String keyword) {
        FeaturedRequest5 request = new FeaturedRequest5(context);
        request.setData(keyword);
        return AmsSession.execute(context, request);
    }

    /**
     * 获取昵称
     *
     * @param context
     */
    public HttpReturn queryGetNickName5(Context context) {
        GetNickNameRequest5 request = new GetNickNameRequest5(context);
        request.setData();
        // The request is loaded with the no-argument setData and sent with an empty third argument
        // to execute.
        return AmsSession.execute(context, request, "");
    }

    /**
     * 获取用户已购买应用数量
     *
     * @param context
     */
    public HttpReturn queryGetUserBoughtCount(Context context) {
        GetUserBoughtCountRequest5 request = new GetUserBoughtCountRequest5(context);
        request.setData();
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryGiftBagApp(Context context, String packageName) {
        GiftBagForAppRequest req = new GiftBagForAppRequest(context);
        req.setData(packageName);
        return AmsSession.execute(context, req);
    }

    /**
     * 查询礼包列表
     *
     * @param context
     * @param type 1是最新，2是最热
     */
    public HttpReturn queryGiftBagList(Context context, int pageIndex, int pageSize, int type) {
        GiftBagListRequest req = new GiftBagListRequest(context);
        // The page index, page size and type are forwarded without range checks.
        req.setData(pageIndex, pageSize, type);
        return AmsSession.execute(context, req);
    }

    public HttpReturn queryHasDownloadApp(Context context, String packageName, String versionCode) {
        HasDownloadAppRequest request = new HasDownloadAppRequest(context);
        request.setData(packageName, versionCode);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryHotKeyword(Context context) {
        // An empty string goes as the third argument of execute.
        return AmsSession.execute(context, new GetHotKeyworkRequest5(context),
            "");
    }

    public HttpReturn queryIsFavoriteApp(Context context, String packageName, String versionCode) {
        IsFavoriteRequest req = new IsFavoriteRequest(context);
        // Package name and version code go as separate strings; either may be null, since this
        // method does not check them.
        req.setData(packageName, versionCode);
        return AmsSession.execute(context, req);
    }

    public HttpReturn queryKeyWordList5(Context context, String category) {
        KeywordListRequest5 request = new KeywordListRequest5(context);
        request.setData();
        return AmsSession.execute(context, request, "");
    }

    public HttpReturn addReviewRequest(Context context, Comment review) {
        AddReviewRequest req = new AddReviewRequest(context);
        // The whole Comment is handed to setData; this method reads none of its fields.
        req.setData(review);
        return AmsSession.execute(context, req);
    }

    public HttpReturn replyRequest(Context context, Comment reply) {
        // Replies travel the same path as reviews: the same AddReviewRequest is used, so the
        // request sent differs only through the Comment passed in.
        return addReviewRequest(context, reply);
    }

    public HttpReturn queryLastestReply(Context context, String userName) {
        LatestReplyRequest5 request = new LatestReplyRequest5(context);
        request.setData(userName);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryLoadingData(Context context, String cacheKey) {
        // The caller's cacheKey becomes execute's third argument. No setData call is made, so the
        // request is sent exactly as constructed.
        return AmsSession.execute(context, new LoadingRequest5(context),
            cacheKey);
    }

    /**
     * 获取菜单
     *
     * @param context
     */
    public HttpReturn queryMenuItem(Context context, String token) {
        MenuItemRequest5 request = new MenuItemRequest5(context);
        // A null token becomes "" before setData, so the request never receives null from this
        // method.
        token = token == null ? "" : token;
        request.setData(token);

        return AmsSession.execute(context, request);
    }

    /**
     * 通知查询
     *
     * @param context
     */
    public HttpReturn queryNotifycation(Context context) {
        NotificationRequest5 request = new NotificationRequest5(context);
        request.setData();
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryNotifycationCallback(Context context, List<Integer> list) {
        NotifyCallbackRequest5 request = new NotifyCallbackRequest5(context);
        // The Integer list is passed whole; nothing here removes duplicates or checks for an empty
        // list.
        request.setData(list);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryOrderAppResult(Context context, String respToPayUrl) {
        GetOrderResultRequest req = new GetOrderResultRequest(context);
        // respToPayUrl is passed to setData exactly as received.
        req.setData(respToPayUrl);
        return AmsSession.execute(context, req);
    }

    /**
     * 频道页内容
     *
     * @param context
     */
    public HttpReturn queryPageContent5(Context context, String pageCode) {
        PageContentRequest5 request = new PageContentRequest5(context);
        request.setData(pageCode);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryPermissions(Context context, Application application) {
        GetPermissionsRequest5 request = new GetPermissionsRequest5(context);
        // application must be non-null. Its package name and version code are sent with an empty
        // third argument to execute.
        request.setData(application.getPackageName(), application.getVersioncode());
        return AmsSession.execute(context, request, "");
    }

    public HttpReturn queryPinyin(Context context, List<Application> apps) {
        PinYinRequest5 request = new PinYinRequest5(context);
        // The whole application list goes into a single request.
        request.setData(apps);
        return AmsSession.execute(context, request, "");
    }

    /**
     * 获取弹框数据
     *
     * @param context
     */
    public HttpReturn queryPopWindowData(Context context) {
        // This is built without a context and with no setData call; context reaches only execute.
        return AmsSession.execute(context, new PopDialogRequest());
    }

    // 问题上报
    public HttpReturn queryProblemFeedBack5(Context context, ProblemFeedback5 data) {
        ProblemFeedbackRequest5 request = new ProblemFeedbackRequest5(context);
        // The feedback entity is passed whole. Like the problem-type, push-key, quiet-install,
        // quit and real-mid calls below, this uses execute's three-argument form with "".
        request.setData(data);
        return AmsSession.execute(context, request, "");
    }

    public HttpReturn queryProblemTypeList5(Context context) {
        ProblemTypeRequest5 request = new ProblemTypeRequest5(context);
        request.setData();
        return AmsSession.execute(context, request, "");
    }

    public HttpReturn queryPushKey(Context context, String appKey, String pushKey,
        String trackCode) {
        PushKeyRequest5 request = new PushKeyRequest5(context);
        // The three keys are forwarded in order and none is checked for null.
        request.setData(appKey, pushKey, trackCode);
        return AmsSession.execute(context, request, "");
    }

    public HttpReturn queryQuietInstall5(Context context, String stringFromCategoryResponse) {
        QuietInstallRequest5 request = new QuietInstallRequest5(context);
        request.setData(stringFromCategoryResponse);
        return AmsSession.execute(context, request, "");
    }

    /**
     * 退出
     *
     * @param context
     */
    public HttpReturn queryQuitClient5(Context context) {
        QuiteClientRequest5 request = new QuiteClientRequest5(context);
        request.setData();
        return AmsSession.execute(context, request, "");
    }

    public HttpReturn queryRealmid(Context context, String mid) {
        GetRealMidRequest5 request = new GetRealMidRequest5(context);
        request.setData(mid);
        return AmsSession.execute(context, request, "");
    }

    public HttpReturn queryRedirectContent(Context context, String applistTypeB64) {
        RedirectContentRequest5 request = new RedirectContentRequest5(context);
        // applistTypeB64 is passed exactly as received; this method decodes nothing.
        request.setData(applistTypeB64);
        return AmsSession.execute(context, request);
    }

    /**
     * 搜索
     *
     * @param key  关键字
     * @param or   排序方式
     * @param app  应用类型
     * @param cat  分类类型
     * @param page 起始页面编码
     * @param size 查询数量
     */
    public HttpReturn querySearchApp(Context context, int page, int size, String key, String or,
        String app, String cat) {
        // Unlike the other requests here, the app type goes into the constructor, while the paging
        // and search values go through setData.
        SearchAppRequest req = new SearchAppRequest(context, app);
        req.setData(page, size, key, or, cat);
        return AmsSession.execute(context, req);
    }
    /**
     * 应用分享：分享
     *
     * @param context
     * @param pkgName   分享哪个应用的包名
     * @param chnnlId   分享渠道号
     * @param addChnl   是否添加渠道号
     */
    public HttpReturn queryShareApp(Context context, String pkgName, String chnnlId,
        boolean addChnl) {
        ShareAppRequest request = new ShareAppRequest(context);
        request.setData(pkgName, chnnlId, addChnl);
        return AmsSession.execute(context, request);
    }

    /**
     * 应用分享：分享短信/微信
     *
     * @param context
     * @param app
     */
    public HttpReturn queryShareMessage(Context context, Application app, String chnnlType,
        String source) throws LeException {
        // app must be non-null. A null package name or version code throws LeException before any
        // request is built, so nothing is sent in that case.
        String packageName = app.getPackageName();
        String versionCode = app.getVersioncode();

        if ((null == packageName) || (null == versionCode)) {
            throw new LeException("Wrong application data!");
        }
        GetAppShareInfoRequest req = new GetAppShareInfoRequest(context);
        req.setData(packageName, versionCode, chnnlType, source);
        return AmsSession.execute(context, req);
    }

    /**
     * 分享渠道上报
     *
     * @param context
     * @param pkgname   分享的包名
     * @param channelId 分享渠道
     * @param updateChannel 是否有更新渠道的表示
     */
    public HttpReturn queryShareReport5(Context context, String pkgname, String tag,
        String channelId, String updateChannel) {
        ShareReportRequest5 request = new ShareReportRequest5(context);
        // All four values are forwarded unchanged; updateChannel stays a string and is not parsed
        // here.
        request.setData(pkgname, tag, channelId, updateChannel);
        return AmsSession.execute(context, request);
    }

    // 商店意见反馈
    public HttpReturn queryStoreFeedBack5(Context context, String data) {
        StoreFeedbackRequest5 request = new StoreFeedbackRequest5(context);
        request.setData(data);
        return AmsSession.execute(context, request);
    }

    /**
     * 订阅应用列表
     *
     * @param context
     * @param lastCode  起始位置
     * @param pageSize  查询数量
     */
    public HttpReturn querySubscribeApplist5(Context context, int lastCode, int pageSize) {
        SubscribeAppsRequest5 request = new SubscribeAppsRequest5(context);
        // The app and editor subscription lists share the same (lastCode, pageSize) shape and
        // differ only in request class.
        request.setData(lastCode, pageSize);
        return AmsSession.execute(context, request);
    }

    /**
     * 订阅编辑者列表
     */
    public HttpReturn querySubscribeEditorlist5(Context context, int lastCode, int pageSize) {
        SubscribeEditorsRequest5 request = new SubscribeEditorsRequest5(context);
        request.setData(lastCode, pageSize);
        return AmsSession.execute(context, request);
    }

    /**
     * 系统开关接口
     *
     * @param context
     */
    public HttpReturn querySystemParams(Context context) {
        // This is built without a context, has no setData call, and uses "" as execute's third
        // argument.
        return AmsSession.execute(context, new GetSystemParamsRequest(), "");
    }

    /**
     * 查询第三方页面内容接口
     */
    public HttpReturn queryThirdPageContent(Context context, String categoryId, boolean isFloatPageSize, String floatPageSizeImageTypeV2,
        int backFunction, int pageSize) {
        ThirdPageContentRequest request = new ThirdPageContentRequest(context);
        // All five values are forwarded in order, including both page-size related values.
        request.setData(categoryId, isFloatPageSize, floatPageSizeImageTypeV2, backFunction, pageSize);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryUpdateEditorRecommend(Context context, int subscr, String authorId) {
        UpdateRecommentRequest5 request = new UpdateRecommentRequest5(context);
        request.setData(subscr, authorId);
        return AmsSession.execute(context, request);
    }

    public HttpReturn queryUpdateInfo(Context context, String packageName, String versionCode,
        long versionCodeInt) {
        // Both forms of the version code are sent, the string and the long, and this method does
        // not check that they agree.
        CheckUpdateRequest req = new CheckUpdateRequest(context);
        req.setData(packageName, versionCode, versionCodeInt);
        return AmsSession.execute(context, req);
    }

    /**
     * 修改昵称
     *
     * @param context
     * @param username
     */
    public HttpReturn queryUpdateNickName5(Context context, String username) {
        UpdateNickNameRequest5 request = new UpdateNickNameRequest5(context);
        request.setData(username);
        // The new nick name is passed unchanged, and the request goes out with "" as execute's
        // third argument.
        return AmsSession.execute(context, request, "");

    }

    /**
     * 更新评论
     *
     * @param context
     * @param packageName 应用包名
     * @param versionCode
     * @param realMid
     * @param source
     */
    public HttpReturn queryUpdateReview(Context context, String packageName, String versionCode,
        String realMid, String source) {
        UpdateReviewRequest req = new UpdateReviewRequest(context);
        req.setData(packageName, versionCode, realMid, source);
        return AmsSession.execute(context, req);
    }

    // 升级应用
    public HttpReturn queryUpgradeApp(Context context, List<Application> apps,
        long postUpdatesDelayDestTime, String cacheDir) {
        // This builds the same request with the same setData as queryUpgradeSmartV2. The two
        // methods differ only in which caller string becomes execute's third argument: cacheDir
        // here, flag there.
        QueryUpgradeRequestSmartV2 r = new QueryUpgradeRequestSmartV2(context);
        // setData takes the delay time first and the application list second.
        r.setData(postUpdatesDelayDestTime, apps);
        return AmsSession.execute(context, r, cacheDir);
    }

    /**
     * 升级应用,V2接口
     *
     * @param context
     * @param apps
     * @param postUpdatesDelayDestTime
     * @param flag
     */
    public HttpReturn queryUpgradeSmartV2(Context context, List<Application> apps,
        long postUpdatesDelayDestTime, String flag) {
        QueryUpgradeRequestSmartV2 r = new QueryUpgradeRequestSmartV2(context);
        r.setData(postUpdatesDelayDestTime, apps);
        return AmsSession.execute(context, r, flag);
    }

    public HttpReturn queryZJBBRequest5(Context context, List<Application> apps,
        Date checkdate, Date nextCheckDate) {
        QueryZJBBRequest5 request = new QueryZJBBRequest5(context);
        // Both dates go to the request as given; this method does not check their order.
        request.setData(apps, checkdate, nextCheckDate);
        return AmsSession.execute(context, request);
    }

    /**
     * 上报机器信息
     *
     * @param context
     * @param deviceId 终端mac地址
     * @param appVersion   商店版本
     * @param channel  渠道id
     * @param ext  其他信息
     */
    public HttpReturn sendActivationReport(Context context, String deviceId, String appVersion,
        String channel, String ext) {
        ActivationReportRequest req = new ActivationReportRequest(context);
        // All four values are forwarded unchanged in one request.
        req.setData(deviceId, appVersion, channel, ext);
        return AmsSession.execute(context, req);
    }

    /** Marks the app's unactivated install record of this user as activated; false when none matched. */
    public boolean updateAppInstalledToActivated(Context context, String packageName, int versionCode, String userId) {
        // Holding DBUtil.writeLock from open to close means these three install-record methods
        // never overlap one another within the process.
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                // The database is opened inside the try, so a failure while opening also ends in
                // the catch and finally blocks.
                db = DBUtil.openDatabase(context);
                // The record is built from the three values, and the DAO's count of updated rows
                // becomes a boolean: 0 rows gives false, while 1 or 2 rows give true. versionCode
                // is an int here, unlike the string version codes used by the network methods.
                return appInstallDao.updateAppInstalledToActivated(new AppInstallRecord(packageName, versionCode, userId), db) > 0;
            } catch (Exception e) {
                // Any exception is printed and reported only as false, so callers cannot tell a
                // database error from no matching record.
                e.printStackTrace();
                return false;
            } finally {
                // Because the return sits inside try, this finally closes the database after the
                // result is computed and before it reaches the caller.
                DBUtil.closeDatabase(db);
            }
        }
    }

    /** The activated install records not reported yet; null when the database fails. */
    public List<AppInstallRecord> getActivatedAppRecordList(Context context) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                // The DAO's list is returned as is; the database closes after it is obtained.
                return appInstallDao.getActivatedAppRecordList(db);
            } catch (Exception e) {
                e.printStackTrace();
                // null, not an empty list, signals failure, so callers must check for null before
                // iterating.
                return null;
            } finally {
                DBUtil.closeDatabase(db);
            }
        }
    }

    /**
     * Nothing is returned: a failure is only printed, so callers cannot tell whether the records
     * were deleted.
     */
    public void deleteAppActivateRecords(Context context, List<AppInstallRecord> records) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                // The records list is handed to the DAO whole; this method does not check it for
                // null or emptiness.
                appInstallDao.deleteAppActivateRecords(db, records);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBUtil.closeDatabase(db);
            }
        }
    }

    /**
     * 订阅某个应用
     *
     * @param context
     * @param packageName  应用包名
     * @param versionCode  应用版本
     * @param action   订阅还是取消订阅
     */
    public HttpReturn subcribeApp(Context context, String packageName, String versionCode,
        int action) {
        AppDetailSubscribeRequest5 request = new AppDetailSubscribeRequest5(context);
        // action is forwarded as given, after the package name and version code.
        request.setData(packageName, versionCode, action);

        return AmsSession.execute(context, request);
    }
}
