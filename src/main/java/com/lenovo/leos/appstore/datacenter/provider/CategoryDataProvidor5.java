/*
 * Serves app store data by pairing network requests with a local SQLite cache, and keeps per-app
 * local records such as flags, usage, ignore state, checksums and category visits. Most read
 * methods share one pattern: look up a stored payload by a string key, use it while its stored
 * expiry time is still ahead or the device is offline, otherwise request it from the network and,
 * when it parses successfully, store the raw bytes again through saveCacheContent on a background
 * thread. App lists also have a table-based cache, filled by cacheAppListResponseToDB and gated by
 * expiry times kept in the in-memory codeStatus map. Most writes take the shared DBUtil.writeLock
 * and run in a transaction, and report failure as -1 or null. A group of private helpers reorders
 * a tree of visited categories by stored visit counts and writes the new order back.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lenovo.leos.ams.AboutRequest5.AboutResponse5;
import com.lenovo.leos.ams.AdvancedSearchAppRequest.AdvancedSearchAppResponse;
import com.lenovo.leos.ams.AllAppTypeListRequest6.AllAppTypeListResponse6;
import com.lenovo.leos.ams.AllCategoryRequest5.AllCategoryResponse5;
import com.lenovo.leos.ams.AllPageContentRequest5.AllPageContentResponse5;
import com.lenovo.leos.ams.AllPageContentRequest6.AllPageContentResponse6;
import com.lenovo.leos.ams.AllPageContentResponse;
import com.lenovo.leos.ams.AppCommentForPartRequest5.AppCommentForPartResponse5;
import com.lenovo.leos.ams.AppDetailCommentListRequest.AppDetailCommentListResponse;
import com.lenovo.leos.ams.AppDetailForPartRequest5.AppDetailForPartResponse5;
import com.lenovo.leos.ams.AppDetailOtherInfoRequest5.AppDetailOtherInfoForPartResponse5;
import com.lenovo.leos.ams.AppDetailRequest5.AppDetailResponse5;
import com.lenovo.leos.ams.AppGameStrategyRequest.AppGameStrategyResponse;
import com.lenovo.leos.ams.AppGradeRequest5.AppGradeResponse5;
import com.lenovo.leos.ams.AppGuessRequest5.AppGuessResponse5;
import com.lenovo.leos.ams.AppHistoryRequest5.AppHistoryResponse5;
import com.lenovo.leos.ams.AppListRequest5.AppListResponse5;
import com.lenovo.leos.ams.AppTypeRequest5.AppTypeResponse5;
import com.lenovo.leos.ams.BatchAppListRequest.BatchAppListResponse;
import com.lenovo.leos.ams.EditorRecommendRequest5.EditorRecommendResponse5;
import com.lenovo.leos.ams.FeaturedRequest5.FeaturedResponse5;
import com.lenovo.leos.ams.GetHotKeyworkRequest5.GetHotKeyworkResponse5;
import com.lenovo.leos.ams.GetNickNameRequest5.GetNickNameResponse5;
import com.lenovo.leos.ams.GetPermissionsRequest5.GetPermissionsResponse5;
import com.lenovo.leos.ams.GetRealMidRequest5.GetRealMidResponse5;
import com.lenovo.leos.ams.GetUserBoughtCountRequest5.GetUserBoughtCountResponse5;
import com.lenovo.leos.ams.GiftBagForAppRequest.GiftBagForAppResponse;
import com.lenovo.leos.ams.GiftBagListRequest.GiftBagListResponse;
import com.lenovo.leos.ams.GiftBagObtainRequest.GiftBagObtainResponse;
import com.lenovo.leos.ams.KeywordListRequest5.KeywordListResponse5;
import com.lenovo.leos.ams.LatestReplyRequest5.LatestReplyResponse5;
import com.lenovo.leos.ams.MenuItemRequest5.MenuItemResponse5;
import com.lenovo.leos.ams.NotificationRequest5.NotificationResponse5;
import com.lenovo.leos.ams.NotifyCallbackRequest5.NotifyCallbackResponse5;
import com.lenovo.leos.ams.PageContentRequest5.PageContentResponse5;
import com.lenovo.leos.ams.PinYinRequest5.PinYinResponse5;
import com.lenovo.leos.ams.PopDialogRequest.PopDialogResponse;
import com.lenovo.leos.ams.ProblemFeedbackRequest5.ProblemFeedbackResponse5;
import com.lenovo.leos.ams.ProblemTypeRequest5.ProblemTypeResponse5;
import com.lenovo.leos.ams.PushKeyRequest5.PushKeyResponse5;
import com.lenovo.leos.ams.QueryZJBBRequest5.QueryZJBBResponse5;
import com.lenovo.leos.ams.QuietInstallRequest5.QuietInstallResponse5;
import com.lenovo.leos.ams.QuiteClientRequest5.QuiteClientResponse5;
import com.lenovo.leos.ams.RedirectContentRequest5.RedirectContentResponse5;
import com.lenovo.leos.ams.ShareReportRequest5.ShareReportResponse5;
import com.lenovo.leos.ams.StoreFeedbackRequest5.StoreFeedbackResponse5;
import com.lenovo.leos.ams.SubscribeAppsRequest5.SubscribeAppsResponse5;
import com.lenovo.leos.ams.SubscribeEditorsRequest5.SubscribeEditorsResponse5;
import com.lenovo.leos.ams.ThirdPageContentRequest.ThirdPageContentResponse;
import com.lenovo.leos.ams.UpdateNickNameRequest5.UpdateNickNameResponse5;
import com.lenovo.leos.ams.UpdateRecommentRequest5.UpdateRecommentResponse5;
import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.data.MonitApp;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.db.entity.AppAction;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.db.entity.ApplistParams;
import com.lenovo.leos.appstore.datacenter.db.entity.CacheContentResponse;
import com.lenovo.leos.appstore.datacenter.db.entity.CategoryApp;
import com.lenovo.leos.appstore.datacenter.db.entity.CategoryType;
import com.lenovo.leos.appstore.datacenter.db.entity.ProblemFeedback5;
import com.lenovo.leos.appstore.datacenter.db.entity.TagMenuItem;
import com.lenovo.leos.appstore.datacenter.db.entity.VisitedCategory;
import com.lenovo.leos.appstore.datacenter.result.AppDetailDataResult5;
import com.lenovo.leos.appstore.datacenter.result.FeaturedListDataResult5;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.net.HttpReturn;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryDataProvidor5 extends DataProvidor {
    /**
     * Log tag for most LogHelper calls in this class; a few debug lines and one error line use
     * their own tags instead.
     */
    private static final String TAG = "CategoryDataProvidor5";

    /**
     * One generic message logged with each caught exception; the exception passed alongside it
     * carries the real detail.
     */
    private static final String msg = "unknow error";

    /**
     * Static, so one realm id cache is shared by every instance for the life of the process, keyed
     * by package name. Entries are only added, in updateEditorRecommend, and nothing in this class
     * removes them. Hashtable synchronizes each single get and put.
     */
    private static Hashtable<String, String> realmMap = new Hashtable<String, String>();

    /**
     * Sets the visit count of every node in the tree to zero, recursing through each node's
     * sub-categories. orderVisitedCategoryByVisits calls this first, so counts already on the list
     * do not mix with the stored counts that fillServerVisitsFromMap adds afterwards.
     */
    private void clearVisitedData(List<VisitedCategory> categories) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        for (VisitedCategory category : categories) {
            category.setVisits(0);
            clearVisitedData(category.getAllSubVisitedCategories());
        }
    }

    /**
     * Flattens the stored visit tree into a map keyed by client code, parent before children. If
     * two nodes share a client code, the one visited later in this depth-first walk replaces the
     * earlier one, so only its count survives.
     */
    private void fillMap(Map<String, VisitedCategory> map, List<VisitedCategory> categories) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            VisitedCategory cat = categories.get(i);
            map.put(cat.getClientCode(), cat);
            fillMap(map, cat.getAllSubVisitedCategories());
        }
    }

    /**
     * Gives each non-ctgry node a new visit score: its own stored count from the map plus the
     * totals of its sub-tree, with a bonus for codes already ordered on top. Returns the sum of
     * these scores at this level so that the parent can add it. If no client code matches the map,
     * every score is zero, plus any on-top bonus.
     */
    private int fillServerVisitsFromMap(Set<String> onTopCodes, Map<String, VisitedCategory> map,
            List<VisitedCategory> categories) {
        int totalVisits = 0;
        if (categories == null || categories.size() == 0) {
            return totalVisits;
        }
        VisitedCategory visitedCategory;
        for (int i = 0; i < categories.size(); i++) {
            visitedCategory = categories.get(i);
            // ctgry entries are skipped outright. They get no count, their sub-tree is not walked,
            // and they add nothing to the parent's total. Their visits stay at whatever
            // clearVisitedData left.
            if ("ctgry".equals(visitedCategory.getCategoryType())) {
                continue;
            }

            // Example: a node stored with 3 visits whose children return a total of 5 scores 8
            // before any bonus.
            int currentVisits = 0;
            VisitedCategory visitedCategoryFromMap = map.get(visitedCategory.getClientCode());
            if (visitedCategoryFromMap != null) {
                currentVisits += visitedCategoryFromMap.getVisits();
            }

            int subVisits = fillServerVisitsFromMap(onTopCodes, map,
                    visitedCategory.getAllSubVisitedCategories());
            currentVisits += subVisits;
            totalVisits += currentVisits;

            // This reads the node's count from before this call. After clearVisitedData that is
            // zero, so in the normal flow this line adds nothing to the total.
            totalVisits += visitedCategory.getVisits();
            // categories already ordered on top get a bonus depending on their level
            if (onTopCodes != null
                    && onTopCodes.contains(visitedCategory.getClientCode())) {
                // The bonus is added after totalVisits has been updated. It lifts this node among
                // its siblings without raising its parent's score. Levels other than the three
                // listed get no bonus.
                if (VisitedCategory.TYPE_LEVEL_FIRST == visitedCategory.getTypeLevel()) {
                    currentVisits += VisitedCategory.ORDER_BASE_FIRST_MORE;
                } else if (VisitedCategory.TYPE_LEVEL_SECOND == visitedCategory.getTypeLevel()) {
                    currentVisits += VisitedCategory.ORDER_BASE_SECOND_MORE;
                } else if (VisitedCategory.TYPE_LEVEL_THIRD == visitedCategory.getTypeLevel()) {
                    currentVisits += VisitedCategory.ORDER_BASE_THIRD_MORE;
                }
            }
            // The stored count now becomes the ranking key that the orderLevel methods compare.
            visitedCategory.setVisits(currentVisits);
        }
        return totalVisits;
    }

    /**
     * Builds a list of at most four entries, sorted by visits from high to low, by insertion.
     * Example with visits 5, 9, 5, 7, 2: [5], then [9,5], then [9,5,5], then 7 goes in at index 1
     * to give [9,7,5,5], and 2 is dropped because four entries are already kept.
     */
    private List<VisitedCategory> getTop4(List<VisitedCategory> categories) {
        List<VisitedCategory> categoryTop4 = new ArrayList<VisitedCategory>();
        if (categories == null || categories.size() == 0) {
            return categoryTop4;
        }
        VisitedCategory category;
        for (int i = 0; i < categories.size(); i++) {
            category = categories.get(i);
            for (int j = 0; j < categoryTop4.size(); j++) {
                // Strict comparison: an entry is placed only ahead of a smaller one. On a tie the
                // earlier entry stays in front, so equal counts keep their list order.
                if (category.getVisits() <= categoryTop4.get(j).getVisits()) {
                    continue;
                }

                categoryTop4.add(j, category);

                // Inserting into a list that already holds four pushes the last one out, so at
                // most four are ever kept.
                if (categoryTop4.size() > 4) {
                    categoryTop4.remove(categoryTop4.size() - 1);
                }
                // Setting the entry to null marks it as placed, so the append below is skipped for
                // it.
                category = null;
                break;
            }
            // An entry smaller than every kept one is appended only while fewer than four are
            // kept. The first entry always lands here, because the inner loop does not run over an
            // empty list.
            if (category != null && categoryTop4.size() < 4) {
                categoryTop4.add(category);
            }
        }
        return categoryTop4;
    }

    /**
     * version is the cached list's expiry time in milliseconds, as cacheAppListResponseToDB stores
     * it in codeStatus. Example: an expiry an hour ahead returns true. An expired but positive
     * value returns true only while offline. Zero, the caller's value when nothing is recorded,
     * returns false.
     */
    private boolean isVersionOk(Context context, Long version) {
        // 本地有版本库的
        if (version > System.currentTimeMillis()) {
            return true;
        }
        // 无网络，有版本库的
        if (version > 0 && !Tool.isNetworkAvailable(context)) {
            return true;
        }
        return false;
    }

    /**
     * Moves the most visited non-ctgry entry to sit just after as many positions as there are
     * ctgry entries. Example: [ctgry A, B with 3, C with 7] gives insertIndex 1, so C moves to
     * index 1 and the list becomes [A, C, B].
     */
    private void orderLevel1st(List<VisitedCategory> categories) {
        if (categories == null || categories.size() < 2) {
            return;
        }
        VisitedCategory category1st = null;
        int insertIndex = 0;
        for (int i = 0; i < categories.size(); i++) {
            VisitedCategory visitedCategory = categories.get(i);
            // insertIndex counts ctgry entries wherever they sit in the list, not only those at
            // the front.
            if ("ctgry".equals(visitedCategory.getCategoryType())) {
                ++insertIndex;
                continue;
            } else {
                // Strict comparison keeps the first of several entries with equal visits as the
                // winner.
                if (category1st == null || visitedCategory.getVisits() > category1st.getVisits()) {
                    category1st = visitedCategory;
                }
            }
        }

        // remove matches by equals. Removing first and then inserting keeps one copy of the winner
        // at insertIndex.
        categories.remove(category1st);
        categories.add(insertIndex, category1st);
    }

    /**
     * Moves the two most visited entries to the front, highest first. Unlike level one, ctgry
     * entries are ranked here too. Needs at least three entries. Example with visits [2, 6, 4, 1]:
     * first is 6 and second is 4, which gives [6, 4, 2, 1].
     */
    private void orderLevel2nd(List<VisitedCategory> categories) {
        if (categories == null || categories.size() < 3) {
            return;
        }
        VisitedCategory category1st = null;
        VisitedCategory category2nd = null;
        for (int i = 0; i < categories.size(); i++) {
            VisitedCategory visitedCategory = categories.get(i);

            // The first entry seeds category1st. A later, higher entry pushes the current leader
            // down to second, and any other entry replaces second only if it has strictly more
            // visits.
            if (category1st == null) {
                category1st = visitedCategory;
            } else {
                if (visitedCategory.getVisits() > category1st.getVisits()) {
                    category2nd = category1st;
                    category1st = visitedCategory;
                } else {
                    if (category2nd == null
                            || visitedCategory.getVisits() > category2nd.getVisits()) {
                        category2nd = visitedCategory;
                    }
                }
            }
        }

        // Both entries are removed before either is added back. Adding second and then first at
        // index 0 leaves first at index 0 and second at index 1.
        categories.remove(category1st);
        categories.remove(category2nd);

        categories.add(0, category2nd);
        categories.add(0, category1st);
    }

    /**
     * Only for lists longer than four. Moves the top four entries to the front, highest first, and
     * keeps the rest in their old relative order. Example with visits [1,5,3,8,2,7]: getTop4 gives
     * [8,7,5,3], and the loop inserts 3, 5, 7 and then 8 at index 0, which gives [8,7,5,3,1,2].
     */
    private void orderLevel3rd(List<VisitedCategory> categories) {
        if (categories == null || categories.size() <= 4) {
            return;
        }
        List<VisitedCategory> categoryTop4 = getTop4(categories);
        VisitedCategory visitedCategory;
        // Walking backwards while inserting at index 0 leaves the highest entry first once the
        // loop ends.
        for (int i = categoryTop4.size() - 1; i >= 0; i--) {
            visitedCategory = categoryTop4.get(i);
            categories.remove(visitedCategory);
            categories.add(0, categoryTop4.get(i));
        }
    }

    /**
     * The level of the first entry chooses the rule for the whole list. Third-level lists are
     * reordered but not descended into. First- and second-level lists are reordered and then each
     * non-ctgry child list is ordered by the same rule. The recursion ends on an empty or null
     * child list.
     */
    private void orderVisitedCategories(List<VisitedCategory> categories) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        int level = categories.get(0).getTypeLevel();
        if (level == VisitedCategory.TYPE_LEVEL_THIRD) {
            orderLevel3rd(categories);
        } else {
            if (level == VisitedCategory.TYPE_LEVEL_FIRST) {
                orderLevel1st(categories);
            } else if (level == VisitedCategory.TYPE_LEVEL_SECOND) {
                orderLevel2nd(categories);
            }

            VisitedCategory category;
            for (int i = 0; i < categories.size(); i++) {
                category = categories.get(i);
                if ("ctgry".equals(category.getCategoryType())) {
                    continue;
                }
                orderVisitedCategories(category.getAllSubVisitedCategories());
            }
        }
    }

    /**
     * Writes flags for each action in one transaction. An existing row gets only its flags
     * updated, and a missing one is inserted whole. Returns the rows written, using the stored row
     * in place of the input where one existed. Empty or null input returns an empty list, and a
     * failed write returns null.
     */
    public List<AppAction> addAppFlagsToDB(Context context, List<AppAction> appActionList) {
        List<AppAction> writtenList = new ArrayList<AppAction>();
        if (appActionList == null || appActionList.isEmpty()) {
            return writtenList;
        }
        // The shared write lock keeps this batch from interleaving with the other writers in this
        // class that take the same lock.
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                for (AppAction appAction : appActionList) {
                    AppAction storedAction = actionDao.getAppAction(appAction.getPackageName(), db);
                    if (storedAction != null) {
                        storedAction.setFlags(appAction.getFlags());
                        actionDao.updateAppFlags(storedAction, db);
                        writtenList.add(storedAction);
                    } else {
                        actionDao.insertAppAction(appAction, db);
                        writtenList.add(appAction);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                // Rows added to the list before the failure were never committed, since
                // setTransactionSuccessful was not reached, so the partial list is replaced with
                // null.
                writtenList = null;
            } finally {
                // Ends the transaction begun above. Under SQLiteDatabase rules only a transaction
                // marked successful commits, so an exception rolls back every row of the batch.
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return writtenList;
        }
    }

    /**
     * Records the launch count and total usage time for one package. An existing row is updated;
     * otherwise a new row is inserted with only these two values set. Returns 0 on success and -1
     * if any step throws, in which case the transaction is rolled back.
     */
    public int addAppUsageToDB(Context context, String packageName, int launchCount, long usageTime){
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                AppAction appAction = actionDao.getAppAction(packageName, db);
                if (appAction != null) {
                    appAction.setLaunchCount(launchCount);
                    appAction.setUsageTime(usageTime);
                    actionDao.updateAppUsage(appAction, db);
                }else{
                	appAction = new AppAction(packageName);
                	appAction.setLaunchCount(launchCount);
                	appAction.setUsageTime(usageTime);
                	actionDao.insertAppAction(appAction, db);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return 0;
		}
    }
    
    /**
     * Records the version code and checksum for one package, updating an existing row or inserting
     * a new one that has only these fields set. Returns 0 on success and -1 on any exception.
     */
    public int addLmd5ToDB(Context context, String packageName, long packageVersionCode,
            String md5) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                AppAction appAction = actionDao.getAppAction(packageName, db);
                if (appAction != null) {
                    appAction.setVersionCode(packageVersionCode);
                    appAction.setMd5(md5);
                    actionDao.updateAppMd5(appAction, db);
                } else {
                    appAction = new AppAction(packageName);
                    appAction.setVersionCode(packageVersionCode);
                    appAction.setMd5(md5);
                    actionDao.insertAppAction(appAction, db);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return 0;
        }
    }

    /**
     * Batch form of addLmd5ToDB: all packages are upserted in one transaction. Any failure returns
     * -1 with nothing written, and that includes a null list, since the loop then throws inside
     * the try.
     */
    public int addLmd5ToDBTransaction(Context context, List<Application> appList) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();

                for (Application app : appList) {
                    AppAction appAction = actionDao.getAppAction(app.getPackageName(), db);

                    if (appAction != null) {
                        // Long.parseLong throws on a version code that is not a number. The catch
                        // then rolls back the whole batch, not only this package.
                        appAction.setVersionCode(Long.parseLong(app.getVersioncode()));
                        appAction.setMd5(app.getLmd5());
                        actionDao.updateAppMd5(appAction, db);
                    } else {
                        appAction = new AppAction(app.getPackageName());
                        appAction.setVersionCode(Long.parseLong(app.getVersioncode()));
                        appAction.setMd5(app.getLmd5());
                        actionDao.insertAppAction(appAction, db);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return 0;
        }
    }

    /**
     * Replaces the whole set of rows stored under data type vendorAppInfo with appList. Delete and
     * insert share one transaction, so on failure the old set stays. getVendorAppsFromDB reads the
     * same data type back.
     */
    public int addVendorAppsToDB(Context context, List<Application> appList) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                otherDataDao.deletAppOtherDataByDataType("vendorAppInfo", db);
                otherDataDao.inserOtherDataAndList("vendorAppInfo", appList, db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            	e.printStackTrace();
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
        }
        // Success is returned after the lock is released. Failure returns from inside the catch,
        // while the lock is still held.
        return 0;
    }

    /**
     * Plain network call with no cache. Any status other than 200, or an exception, yields the
     * unparsed response object, so callers must check its own success state.
     */
    public AdvancedSearchAppResponse advancedSearchApp(Context context, int start, int count,
            String keyword, String category, String type, String label, String extra) {
        AdvancedSearchAppResponse advancedSearchAppResponse = new AdvancedSearchAppResponse();
        try {

            HttpReturn hr = queryAdvancedSearchApp(context, start, count, keyword, category, type,
                    label, extra);
            if (hr.code == 200) {
                advancedSearchAppResponse.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return advancedSearchAppResponse;
    }

    /**
     * Writes a successful app list into the category tables under the key params.toString(): one
     * CategoryApp row per app in response order, the app details, and a category type row holding
     * the total count and expiry. An unsuccessful response writes nothing. Null params return at
     * once.
     */
    public void cacheAppListResponseToDB(Context context, ApplistParams params, AppListResponse5 appListResponse5) {
        if (params == null) {
            return;
        }
        // This string keys the app rows, the category type row and the codeStatus entry read by
        // getAppList. The same parameters must therefore always give the same string.
        String code = params.toString();
        // The timer starts before the lock is taken, so the logged duration includes any wait for
        // other writers.
        long time = System.currentTimeMillis();
        if (appListResponse5.getIsSuccess()) {
            CategoryType cacheContentResponse = new CategoryType();
            cacheContentResponse.setId(code);
            // The version is the expiry time in milliseconds, stored as text. It is parsed back
            // with Long.valueOf below for codeStatus.
            cacheContentResponse.setVersion(String.valueOf(appListResponse5.getExpireDate()
                    .getTime()));
            cacheContentResponse.setPageTag(1);
            cacheContentResponse.setCount(appListResponse5.getAllCount());
            List<Application> applications = appListResponse5.getApplicationItemList();
            synchronized (DBUtil.writeLock) {
                SQLiteDatabase db = null;
                try {
                    db = DBUtil.openDatabase(context);
                    db.beginTransaction();
                    // Rows for this key are deleted first, so afterwards the stored order is
                    // exactly the new response's.
                    catDao.deleteCategoryApp(code, db);
                    final int size = applications.size();
                    for (int i = 0; i < size; i++) {
                        Application app = applications.get(i);
                        CategoryApp categoryApp = new CategoryApp();
                        // orderId is one-based: the third app in the response gets 3.
                        categoryApp.setOrderId(i + 1);
                        categoryApp.setTypeId(code);
                        categoryApp.setPackageName(app.getPackageName());
                        categoryApp.setVersionCode(app.getVersioncode());
                        catDao.insertCategoryApp(categoryApp, db);
                        // Each app is tagged with the list key before being stored, linking its
                        // detail row to this list.
                        app.setCatTypeId(code);
                        appDao.insertOrUpdateApp(app, db);
                    }
                    catTypeDao.insertOrUpdateCategoryType(cacheContentResponse, db);
                    time = System.currentTimeMillis() - time;
                    LogHelper.d(TAG, "cacheAppListResponseToDB spend time: " + time + "ms");
                    // codeStatus is the in-memory record that getAppList and getAppListFromCache
                    // consult to decide whether the table copy may be served.
                    LeApp.Constant.DBStatus.codeStatus.put(code, Long.valueOf(cacheContentResponse.getVersion()));
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                } finally {
                    DBUtil.endTransaction(db);
                    DBUtil.closeDatabase(db);
                }
            }
        }
    }

    /**
     * Clears the ignore-update mark for a package. A package with no row is left as is, and this
     * still returns 0 and reports success to Tracer. Failure returns -1 and reports false.
     */
    public int cancelIgnoreAppToDB(Context context, String packageName) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                AppAction appAction = actionDao.getAppAction(packageName, db);
                if (appAction != null) {
                    appAction.setIgnoreUpdate(0);
                    actionDao.updateIgnoreUpdate(appAction, db);
                }
                db.setTransactionSuccessful();
                // Success is reported here, after the transaction is marked successful but before
                // it is ended in finally.
                Tracer.cancelIgnoreApp(packageName, true);
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                Tracer.cancelIgnoreApp(packageName, false);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return 0;
        }
    }
    
    /**
     * Removes both the action row and the property rows of a package in one transaction, so either
     * both go or neither does. Returns 0 or -1.
     */
    public int deleteLocalAppToDB(Context context, String packageName) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();

                actionDao.deletAppActionByPkgName(packageName, db);
                appPropertyDao.deleteByPkgName(packageName, db);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return 0;
        }
    }

    /**
     * Sends a problem report. On a status other than 200 the raw response body is logged as text
     * for diagnosis. Exceptions are logged, and the unparsed response is returned.
     */
    public ProblemFeedbackResponse5 feedbackProblem5(Context context, ProblemFeedback5 problemFeedback5) {
        ProblemFeedbackResponse5 problemFeedbackResponse = new ProblemFeedbackResponse5();
        try {
            HttpReturn hr = queryProblemFeedBack5(context, problemFeedback5);
            if (hr.code == 200) {
                problemFeedbackResponse.parseFrom(hr.bytes);
            } else {
                LogHelper.e(TAG,
                        "ProblemFeedbackResponse5.JsonData=" +  new String(hr.bytes));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return problemFeedbackResponse;
    }

    /**
     * Network only, with no cache. The response is parsed only on status 200.
     */
    public AboutResponse5 getAboutRequest5(Context context) {
        AboutResponse5 aboutResponse5 = new AboutResponse5();
        try {
            HttpReturn hr = queryAboutRequest5(context);
            if (hr.code == 200) {
                aboutResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return aboutResponse5;
    }

    /**
     * Cache-first read under the fixed key allapptyplist. The cached payload is used while fresh
     * or while offline. Otherwise, if online, the list is fetched and, when it parses
     * successfully, cached again. Offline with no usable cache returns the unparsed response.
     */
    public AllAppTypeListResponse6 getAllAppTypeList(Context context) {
        AllAppTypeListResponse6 response = new AllAppTypeListResponse6();

        final String ALL_APP_TYPE_LIST_CODE = "allapptyplist";

        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(
                    ALL_APP_TYPE_LIST_CODE, db);

            // A stored payload of two bytes or fewer is treated as no cache at all.
            if (cacheRes != null && cacheRes.getContent().length > 2) {
                // getVersion holds the expiry time in milliseconds taken from the response when it
                // was saved. Example: an expiry an hour ahead serves the cache. An expired entry
                // is served only while the device is offline.
                if ((System.currentTimeMillis() < cacheRes.getVersion() || !Tool.isNetworkAvailable(context))) {
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }

        // hr.code is 200 here only when a usable cache entry was found above.
        if (hr.code == 200) {
            response.parseFrom(hr.bytes);
        }
        // A cached payload that fails to parse also falls through to the network, so bad cache
        // content gets replaced.
        if (!response.getIsSuccess() && Tool.isNetworkAvailable(context)) {
            hr = queryAllAppTypeList(context);
            if (hr.code == 200) {
                response.parseFrom(hr.bytes);
                // Only a payload that parses successfully is cached. saveCacheContent writes on
                // its own thread, so a read right after this may still see the old entry.
                if (response.getIsSuccess()) {
                    CacheContentResponse cacheRes = new CacheContentResponse();
                    cacheRes.setContent(hr.bytes);
                    cacheRes.setId(ALL_APP_TYPE_LIST_CODE);
                    cacheRes.setVersion(hr.time);
                    saveCacheContent(context, cacheRes);
                }
            }
        }
        return response;
    }

    /**
     * Despite the name, this reads the cache first, under the key allcategory: followed by
     * topCode, and goes to the network only when the cache is expired and the device is online, or
     * when the cache is missing or fails to parse.
     */
    public AllCategoryResponse5 getAllCategoryFromHttp(Context context, String topCode) {
        AllCategoryResponse5 allCategoryResponse = new AllCategoryResponse5();
        String cacheId = "allcategory:" + topCode;
        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheId, db);
            if (cacheRes != null && cacheRes.getContent().length > 2) {
                if ((System.currentTimeMillis() < cacheRes.getVersion() || !Tool.isNetworkAvailable(context))) {
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }
        if (hr.code == 200) {
            allCategoryResponse.parseFrom(hr.bytes);
        }

        if (!allCategoryResponse.getIsSuccess() && Tool.isNetworkAvailable(context)) {
            hr = queryAllCategory(context, topCode);
            if (hr.code == 200) {
                allCategoryResponse.parseFrom(hr.bytes);
                if (allCategoryResponse.getIsSuccess()) {
                    CacheContentResponse cacheRes = new CacheContentResponse();
                    cacheRes.setContent(hr.bytes);
                    cacheRes.setId(cacheId);
                    cacheRes.setVersion(hr.time);
                    saveCacheContent(context, cacheRes);
                }
            }
        }
        return allCategoryResponse;
    }

    /**
     * Reads all stored app actions as a map. On failure it returns a new empty map instead of
     * throwing.
     */
    public Map<String, App> getAllInstalledAppMapFromDB(Context context) {
        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            return actionDao.getAllAppMap(db);
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
            return new HashMap<String, App>();
        } finally {
            DBUtil.closeDatabase(db);
        }
    }

    /**
     * Map of stored checksums from the action table. On failure it returns an empty map.
     */
    public Map<String, String> getAllLmd5FromDB(Context context) {
        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            return actionDao.getAllMd5Map(db);
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
            return new HashMap<String, String>();
        } finally {
            DBUtil.closeDatabase(db);
        }
    }

    /**
     * Same cache-then-network flow under the key AllPageContent: followed by type. This key is
     * separate from the AllPageContent6 keys used by the version 6 methods, so the two formats
     * never read each other's bytes.
     */
    public AllPageContentResponse getAllPageContents(Context context, String type) {
        AllPageContentResponse5 allPageContentResponse = new AllPageContentResponse5();

        final String ALLPAGE_CACHE_KEY_PREFIX = "AllPageContent";
        String cacheKey = ALLPAGE_CACHE_KEY_PREFIX + ":" + type;

        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheKey, db);

            if (cacheRes != null && cacheRes.getContent().length > 2) {
                if ((System.currentTimeMillis() < cacheRes.getVersion() || !Tool.isNetworkAvailable(context))) {
                    LogHelper.i(TAG,"getAllPageContents:" + type + ", expired:" + ToolKit.convertDate(cacheRes.getVersion()));
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }

        if (hr.code == 200) {
            allPageContentResponse.parseFrom(hr.bytes);
        }
        if (!allPageContentResponse.getIsSuccess() && Tool.isNetworkAvailable(context)) {
            hr = queryAllPageContent(context, type);
            if (hr.code == 200) {
                allPageContentResponse.parseFrom(hr.bytes);
                if (allPageContentResponse.getIsSuccess()) {
                    CacheContentResponse cacheRes = new CacheContentResponse();
                    cacheRes.setContent(hr.bytes);
                    cacheRes.setId(cacheKey);
                    cacheRes.setVersion(hr.time);
                    saveCacheContent(context, cacheRes);
                }
            }
        }
        return allPageContentResponse;
    }

    /**
     * Cache-then-network under AllPageContent6: followed by type, with two additions. The expiry
     * date is copied onto the response, and when online but the server fails, the expired cached
     * copy is served instead of an empty response.
     */
    public AllPageContentResponse getAllPageContents6(Context context, String type) {
        AllPageContentResponse6 allPageContentResponse = new AllPageContentResponse6();

        final String ALLPAGE_CACHE_KEY_PREFIX = "AllPageContent6";
        String cacheKey = ALLPAGE_CACHE_KEY_PREFIX + ":" + type;
        // Declared outside the try so the stale copy is still at hand if the network request below
        // fails.
        CacheContentResponse cacheRes = null;
        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            cacheRes = dao.getCacheContentResponse(cacheKey, db);

            if (cacheRes != null && cacheRes.getContent().length > 2) {
                if ((System.currentTimeMillis() < cacheRes.getVersion() || !Tool.isNetworkAvailable(context))) {
                    LogHelper.i(TAG,"getAllPageContents:" + type + ", expired:" + ToolKit.convertDate(cacheRes.getVersion()));
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }

        if (hr.code == 200) {
            allPageContentResponse.parseFrom(hr.bytes);
            // The stored time becomes the response's expiry date, so callers can tell when a
            // cached page goes stale.
            allPageContentResponse.setExpireDate(new Date(hr.time));
        }
        if (!allPageContentResponse.getIsSuccess() && Tool.isNetworkAvailable(context)) {
            hr = queryAllPageContent6(context, type);
            if (hr.code == 200) {
                allPageContentResponse.parseFrom(hr.bytes);
                allPageContentResponse.setExpireDate(new Date(hr.time));
                if (allPageContentResponse.getIsSuccess()) {
                    CacheContentResponse cacheResCc = new CacheContentResponse();
                    cacheResCc.setContent(hr.bytes);
                    cacheResCc.setId(cacheKey);
                    cacheResCc.setVersion(hr.time);
                    saveCacheContent(context, cacheResCc);
                }
            } else if (cacheRes != null && cacheRes.getContent().length > 2) {
                allPageContentResponse.parseFrom(cacheRes.getContent());
                allPageContentResponse.setExpireDate(new Date(cacheRes.getVersion()));
            }
        }
        return allPageContentResponse;
    }

    /**
     * Cache-only read of the same AllPageContent6 key. Expiry is ignored and the network is never
     * used. With no entry it returns the unparsed response.
     */
    public AllPageContentResponse getAllPageContents6Cached(Context context, String type) {
        AllPageContentResponse6 allPageContentResponse = new AllPageContentResponse6();

        final String ALLPAGE_CACHE_KEY_PREFIX = "AllPageContent6";
        String cacheKey = ALLPAGE_CACHE_KEY_PREFIX + ":" + type;

        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheKey, db);

            if (cacheRes != null && cacheRes.getContent().length > 2) {
                hr.code = 200;
                hr.bytes = cacheRes.getContent();
                hr.time = cacheRes.getVersion();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }

        if (hr.code == 200) {
            allPageContentResponse.parseFrom(hr.bytes);
            allPageContentResponse.setExpireDate(new Date(hr.time));
        }
        return allPageContentResponse;
    }

    /**
     * Skips reading the cache but still refreshes it. When online it fetches and, on a successful
     * parse, stores the result under the shared AllPageContent6 key. Offline, or on an exception,
     * it returns the unparsed response.
     */
    public AllPageContentResponse getAllPageContents6NoCache(Context context, String type) {
        AllPageContentResponse6 allPageContentResponse = new AllPageContentResponse6();

        final String ALLPAGE_CACHE_KEY_PREFIX = "AllPageContent6";
        String cacheKey = ALLPAGE_CACHE_KEY_PREFIX + ":" + type;

        HttpReturn hr = new HttpReturn();

        try {
            if (Tool.isNetworkAvailable(context)) {
                hr = queryAllPageContent6(context, type);
                if (hr.code == 200) {
                    allPageContentResponse.parseFrom(hr.bytes);
                    allPageContentResponse.setExpireDate(new Date(hr.time));
                    if (allPageContentResponse.getIsSuccess()) {
                        CacheContentResponse cacheResCc = new CacheContentResponse();
                        cacheResCc.setContent(hr.bytes);
                        cacheResCc.setId(cacheKey);
                        cacheResCc.setVersion(hr.time);
                        saveCacheContent(context, cacheResCc);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }

        return allPageContentResponse;
    }

    /**
     * Always takes the full network detail path; no cache is consulted.
     */
    public AppDetailDataResult5 getAppDetail(Context context, Application app) {

        return getAppDetailResult5FromHttp(context, app);
    }

    /**
     * Passing a null apkStatus makes the three-argument form choose the query without status.
     */
    public AppDetailDataResult5 getAppDetailForPartResult5FromHttp(Context context, Application app) {
        return this.getAppDetailForPartResult5FromHttp(context, app, null);
    }
    
    /**
     * Cache-then-network for part of an app's detail. Both the cache and the network path set the
     * result's code and, when there is one, the app info. A fresh successful network response is
     * cached again.
     */
    public AppDetailDataResult5 getAppDetailForPartResult5FromHttp(Context context, Application app, String apkStatus) {
        AppDetailDataResult5 appDetailDataResult5 = new AppDetailDataResult5();
        AppDetailForPartResponse5 appDetailForPartResponse5 = new AppDetailForPartResponse5();

        // Keyed by package and version code, so each version gets its own entry, for example
        // detail:com.example.app:120.
        final String cacheKey = "detail:" + app.getPackageName() + ":" + app.getVersioncode();
        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheKey, db);

            if (cacheRes != null && cacheRes.getContent().length > 2) {
                if (System.currentTimeMillis() < cacheRes.getVersion()
                        || !Tool.isNetworkAvailable(context)) {
                    LogHelper.i("getAppDetailForPartResult5FromHttp", "getAppDetailForPartResult5FromHttp from DB :" + cacheKey);
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }
        // The code is 200 on a cache hit; otherwise it is whatever the fresh HttpReturn holds. A
        // network request below overwrites it.
        appDetailDataResult5.setCode(hr.code);
        if (hr.code == 200) {
            appDetailForPartResponse5.parseFrom(hr.bytes);
            appDetailDataResult5.setApp(appDetailForPartResponse5.getAppInfo());
        }
        if (!appDetailForPartResponse5.getIsSuccess() && Tool.isNetworkAvailable(context)) {
            // An empty or null apkStatus chooses the query form without it.
            if (TextUtils.isEmpty(apkStatus))
                hr = queryAppDetailForPart5(context, app);
            else
                hr = queryAppDetailForPart5(context, app, apkStatus);
            appDetailDataResult5.setCode(hr.code);
            if (hr.code == 200) {
                appDetailForPartResponse5.parseFrom(hr.bytes);
                appDetailDataResult5.setApp(appDetailForPartResponse5.getAppInfo());
                if (appDetailForPartResponse5.getIsSuccess()) {
                    CacheContentResponse cacheRes = new CacheContentResponse();
                    cacheRes.setContent(hr.bytes);
                    cacheRes.setId(cacheKey);
                    cacheRes.setVersion(hr.time);
                    saveCacheContent(context, cacheRes);
                }
            }
        }
        return appDetailDataResult5;
    }

    /**
     * Network only, with no cache and no catch, so an exception from the query or parse reaches
     * the caller.
     */
    public AppDetailOtherInfoForPartResponse5 getAppDetailOtherInfoForPartResult5FromHttp(
            Context context, Application app) {
        AppDetailOtherInfoForPartResponse5 appDetailOtherInfoForPartResponse5 = new AppDetailOtherInfoForPartResponse5();
        HttpReturn hr = queryAppDetailOtherInfoForPart5(context, app);
        if (hr.code == 200) {
            appDetailOtherInfoForPartResponse5.parseFrom(hr.bytes);
        }
        return appDetailOtherInfoForPartResponse5;
    }

    /**
     * Builds a detail response from the local app table by package and version code. A missing row
     * or an exception marks the response as failed; otherwise its success flag is left as the
     * response object sets it.
     */
    public AppDetailResponse5 getAppDetailResult5FromDB(Context context, Application app) {
        AppDetailResponse5 appDetailResponse5 = new AppDetailResponse5();
        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            AppDetail5 appDetail5 = appDao.getAppDetail(app.getPackageName(),
                    app.getVersioncode(), db);
            if (appDetail5 != null) {
                appDetailResponse5.setAppInfo(appDetail5);
            } else {
                appDetailResponse5.setIsSuccess(false);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
            appDetailResponse5.setIsSuccess(false);
        } finally {
            DBUtil.closeDatabase(db);
        }
        return appDetailResponse5;
    }

    /**
     * No cache. The result's code is the HTTP status of a completed request, or -2 when the query
     * or parse threw. The app is set only on 200.
     */
    public AppDetailDataResult5 getAppDetailResult5FromHttp(Context context, Application app) {
        AppDetailDataResult5 result5 = new AppDetailDataResult5();
        try {
            HttpReturn hr = queryAppDetail5(context, app);
            result5.setCode(hr.code);
            if (hr.code == 200) {
                AppDetailResponse5 appDetailResponse5 = new AppDetailResponse5();
                appDetailResponse5.parseFrom(hr.bytes);
                result5.setApp(appDetailResponse5.getAppInfo());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
            // 这里无法判断是网络问题还是实际本身问题
            result5.setCode(-2);
        }
        return result5;
    }

    /**
     * Cache first under appgameActivity_ followed by the package name, then the network if the
     * cached entry is missing, stale while online, or unsuccessful.
     */
    public AppGameStrategyResponse getAppGameActivity(Context context, String packageName) {
        String cacheKey = "appgameActivity_" + packageName;
        AppGameStrategyResponse appGameActivityResponse = getAppGameActivityFromDB(context, cacheKey);
        if (!appGameActivityResponse.isSuccess()) {
            appGameActivityResponse = getAppGameActivityFromHttp(context, packageName,
                    cacheKey);
        }
        return appGameActivityResponse;
    }

    /**
     * The payload is parsed only when the entry is fresh or the device is offline. A parse failure
     * lands in the catch and leaves the response unsuccessful.
     */
    public AppGameStrategyResponse getAppGameActivityFromDB(
            Context context, String cacheKey) {
        AppGameStrategyResponse appGameActivityResponse =  new AppGameStrategyResponse();
        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheKey, db);
            if (cacheRes != null && cacheRes.getContent().length > 2) {
                if ((System.currentTimeMillis() < cacheRes.getVersion())
                        || !Tool.isNetworkAvailable(context)) {
                    LogHelper.d(TAG,"getGiftBagList form DB :" + cacheKey);
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                    appGameActivityResponse.parseFrom(hr.bytes);
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }
        return appGameActivityResponse;
    }

    /**
     * Unlike most fetchers here, any 200 body is cached, whether or not it parses successfully.
     */
    public AppGameStrategyResponse getAppGameActivityFromHttp(Context context, String packageName, String cacheKey) {
        AppGameStrategyResponse appGameActivityResponse = new AppGameStrategyResponse();
        try {
            HttpReturn hr = queryAppGameActivity(context, packageName);
            if (hr.code == 200) {
                appGameActivityResponse.parseFrom(hr.bytes);
                CacheContentResponse cacheRes = new CacheContentResponse();
                cacheRes.setContent(hr.bytes);
                cacheRes.setId(cacheKey);
                cacheRes.setVersion(hr.time);
                saveCacheContent(context, cacheRes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return appGameActivityResponse;
    }

    /**
     * Same flow as getAppGameActivity, under the key appgameStrategy_ followed by the package
     * name.
     */
    public AppGameStrategyResponse getAppGameStrategy(Context context, String packageName) {
        String cacheKey = "appgameStrategy_" + packageName;
        AppGameStrategyResponse appGameStrategyResponse = getAppGameStrategyFromDB(context, cacheKey);
        if (!appGameStrategyResponse.isSuccess()) {
            appGameStrategyResponse = getAppGameStrategyFromHttp(context, packageName, cacheKey);
        }
        return appGameStrategyResponse;
    }

    /**
     * Parses the cached entry only while it is fresh or the device is offline. Any exception
     * leaves the returned response unsuccessful.
     */
    public AppGameStrategyResponse getAppGameStrategyFromDB(Context context, String cacheKey) {

        AppGameStrategyResponse appGameStrategyResponse =  new AppGameStrategyResponse();
        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheKey, db);
            if (cacheRes != null && cacheRes.getContent().length > 2) {
                if ((System.currentTimeMillis() < cacheRes.getVersion())
                        || !Tool.isNetworkAvailable(context)) {
                    LogHelper.d(TAG,"getGiftBagList form DB :" + cacheKey);
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                    appGameStrategyResponse.parseFrom(hr.bytes);
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }
        return appGameStrategyResponse;
    }

    /**
     * Caches every 200 body without checking the parse result, so a later getAppGameStrategyFromDB
     * call may read it back as unsuccessful and fetch again.
     */
    public AppGameStrategyResponse getAppGameStrategyFromHttp(Context context, String packageName, String cacheKey) {
        AppGameStrategyResponse appGameStrategyResponse = new AppGameStrategyResponse();
        try {
            HttpReturn hr = queryAppGameStrategy(context, packageName);
            if (hr.code == 200) {
                appGameStrategyResponse.parseFrom(hr.bytes);
                CacheContentResponse cacheRes = new CacheContentResponse();
                cacheRes.setContent(hr.bytes);
                cacheRes.setId(cacheKey);
                cacheRes.setVersion(hr.time);
                saveCacheContent(context, cacheRes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return appGameStrategyResponse;
    }

    /**
     * Network only. It sends the package name and version code of the given application.
     */
    public AppGradeResponse5 getAppGrade5(Context context, Application application) {
        AppGradeResponse5 appGradeResponse5 = new AppGradeResponse5();
        try {
            HttpReturn hr = queryAppGrade5(context, application.getPackageName(),
                    application.getVersioncode());
            if (hr.code == 200) {
                appGradeResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return appGradeResponse5;
    }

    /**
     * Paged network request with no cache. Failures yield the unparsed response.
     */
    public AppGuessResponse5 getAppGuessListFromHttp(Context context, int begin, int limit,
            String packageName, String types) {

        AppGuessResponse5 appGuessResponse = new AppGuessResponse5();
        try {
            HttpReturn hr = queryAppGuess5(context, begin, limit, packageName, types);

            if (hr.code == 200) {
                appGuessResponse.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }

        return appGuessResponse;
    }

    /**
     * Paged network request with no cache. The version code and extra values are passed through
     * unchanged.
     */
    public AppHistoryResponse5 getAppHistoryListFromHttp(Context context, int begin, int limit,
            String packageName, String vc, String extra) {

        AppHistoryResponse5 appHistoryResponse5 = new AppHistoryResponse5();
        try {
            HttpReturn hr = queryAppHistory5(context, begin, limit, packageName, vc, extra);

            if (hr.code == 200) {
                appHistoryResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }

        return appHistoryResponse5;
    }

    /**
     * Serves early pages from the table cache written by cacheAppListResponseToDB when the DB is
     * usable and isVersionOk accepts the recorded expiry. Any other request, or an unsuccessful
     * table read, goes to getAppListFromHttp, which has its own per-page payload cache.
     */
    public AppListResponse5 getAppList(Context context, int start, int count, ApplistParams params) {
        AppListResponse5 appListResponse5 = null;
        String code = params.toString();
        Long version = 0L;
        // With no recorded expiry, version stays 0, which isVersionOk always rejects.
        if (LeApp.Constant.DBStatus.codeStatus.containsKey(code)) {
            version = LeApp.Constant.DBStatus.codeStatus.get(code);
        }
        // Only requests starting before position 60 may use the table cache. Example: start 0 with
        // count 20 can be served from the table, while start 60 always takes the payload path.
        if (start < 60) {
            if (DBUtil.isDBOk(context) && isVersionOk(context, version)) {
                appListResponse5 = getAppListFromDB(context, start, count, params);
                // An empty or failed table read falls through to the network path instead of
                // returning.
                if (appListResponse5.getIsSuccess() == true) {
                    return appListResponse5;
                }
            }
        }
        appListResponse5 = getAppListFromHttp(context, start, count, params);
        return appListResponse5;
    }

    /**
     * Defaults needRemark to "0".
     */
    public AppListResponse5 getAppList(Context context, int start, int count, String listType,
            String category, String code) {
        return this.getAppList(context, start, count, listType, category, code, "0");
    }

    /**
     * Wraps the separate values in ApplistParams so that the cache keys come from
     * params.toString().
     */
    public AppListResponse5 getAppList(Context context, int start, int count, String listType,
            String category, String code, String needRemark) {
        ApplistParams params = new ApplistParams();
        params.setListType(listType);
        params.setCategory(category);
        params.setCode(code);
        params.setNeedRemark(needRemark);

        return getAppList(context, start, count, params);
    }

    /**
     * Uses "developer" as the list type, an empty category and the developer id as the code.
     * getAppListFromHttp still consults its payload cache first.
     */
    public AppListResponse5 getAppListByDevId(Context context, String deveId, int begin, int limit) {
    	//到开发者页面时，需要从网络获取数据
        return getAppListFromHttp(context, begin, limit, "developer", "",
                deveId);
    }

    /**
     * Offline-oriented read. It tries the table cache for early pages, then falls back to
     * getAppListFromHttpCache, which reads stored payloads only. No network request is made on any
     * path.
     */
    public AppListResponse5 getAppListFromCache(Context context, int start, int count,
            String listType, String category, String code, boolean isRotate) {
        ApplistParams params = new ApplistParams();
        params.setListType(listType);
        params.setCategory(category);
        params.setCode(code);
        params.setRotate(isRotate);

        AppListResponse5 appListResponse5 = null;
        String typeCode = params.toString();
        Long version = 0L;
        if (LeApp.Constant.DBStatus.codeStatus.containsKey(typeCode)) {
            version = LeApp.Constant.DBStatus.codeStatus.get(typeCode);
        }
        if (start < 60) {
            // Any recorded expiry counts here, stale or not, since this path never refreshes from
            // the network.
            if (DBUtil.isDBOk(context) && version > 0){
                appListResponse5 = getAppListFromDB(context, start, count, params);
                if (appListResponse5.getIsSuccess() == true) {
                    return appListResponse5;
                }
            }
        }

        appListResponse5 = getAppListFromHttpCache(context, start, count, params);

        return appListResponse5;
    }

    /**
     * Reads one page of a cached list from the category tables: the app ids for the page, the
     * total count from the category type row, and the full app rows. Success needs both a category
     * type row and at least one app detail row.
     */
    public AppListResponse5 getAppListFromDB(Context context, int start, int count,
            ApplistParams params) {
        AppListResponse5 appListResponse5 = new AppListResponse5();
        SQLiteDatabase db = null;
        String code = params.toString();
        try {
            db = DBUtil.openDatabase(context);
            List<Application> appTempList = new ArrayList<Application>();
            // The page is selected by offset start and limit count.
            List<CategoryApp> apps = catDao.getCategoryApp(code, start, count, db);
            for (int i = 0; i < apps.size(); i++) {
                CategoryApp catApp = apps.get(i);
                Application app = new Application();
                app.setPackageName(catApp.getPackageName());
                app.setVersioncode(catApp.getVersionCode());
                app.setCatTypeId(catApp.getTypeId());
                appTempList.add(app);
            }
            CategoryType catType = catTypeDao.getCategoryType(code, db);
            // Without a category type row there is no total count, so the page is reported as
            // failed even if app rows were read.
            if (catType == null) {
                appListResponse5.setmIsSuccess(false);
                return appListResponse5;
            }
            appListResponse5.setAllCount(catType.getCount());
            // Example: start 40, count 20 and a total of 55 gives 60 ≥ 55, so this page is marked
            // as the last.
            if ((start + count) >= appListResponse5.getAllCount()) {
                appListResponse5.setmIsFinish(true);
            }
            List<Application> detailApps = appDao.getAppList(appTempList, db);
            appListResponse5.setmApplications(detailApps);
            // A page whose ids match no stored app details is reported as failed, which sends
            // getAppList to the network.
            if (detailApps != null && detailApps.size() > 0) {
                appListResponse5.setmIsSuccess(true);
            } else {
                appListResponse5.setmIsSuccess(false);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
            appListResponse5.setmIsSuccess(false);
        } finally {
            DBUtil.closeDatabase(db);
        }

        return appListResponse5;
    }

    /**
     * Defaults needRemark to "0".
     */
    public AppListResponse5 getAppListFromDB(Context context, int start, int count,
            String listType, String category, String code) {
        return this.getAppListFromDB(context, start, count, listType, category, code, "0");
    }

    public AppListResponse5 getAppListFromDB(Context context, int start, int count,
            String listType, String category, String code, String needRemark) {
        ApplistParams params = new ApplistParams();
        params.setListType(listType);
        params.setCategory(category);
        params.setCode(code);
        params.setNeedRemark(needRemark);

        return getAppListFromDB(context, start, count, params);
    }

    /**
     * Per-page payload cache, then network. The stored bytes are used while fresh or offline.
     * Otherwise, when online, the page is fetched and cached only if it has apps, and an expired
     * copy is returned when the server fails.
     */
    public AppListResponse5 getAppListFromHttp(Context context, int start, int count,
            ApplistParams params) {
        AppListResponse5 appListResponse5 = new AppListResponse5();

        // Each page has its own key, for example the params string followed by :0:20 for the first
        // twenty.
        String cacheKey = params.toString() + ":" + start + ":" + count;

        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        CacheContentResponse cacheRes = null;
        try {
            db = DBUtil.openDatabase(context);
            cacheRes = dao.getCacheContentResponse(cacheKey, db);
            // cacheRes stays outside the try so that the stale fallback below can reuse it.
            if (cacheRes != null) {
                if (cacheRes.getContent().length > 2) {
                    if ((System.currentTimeMillis() < cacheRes.getVersion() || !Tool
                            .isNetworkAvailable(context))) {
                        LogHelper.d(TAG,"getAppList form DB :" + cacheKey);
                        hr.code = 200;
                        hr.bytes = cacheRes.getContent();
                        hr.time = cacheRes.getVersion();
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }

        if (hr.code == 200) {
            appListResponse5.parseFrom(hr.bytes);
            appListResponse5.setExpireDate(new Date(hr.time));
        }
        // A response reporting zero total apps also triggers a refetch, even when it was parsed
        // successfully.
        if (!appListResponse5.getIsSuccess() || appListResponse5.getAllCount() == 0) {
            if (Tool.isNetworkAvailable(context)) {
                hr = queryApplist5(context, start, count, params);
                if (hr.code == 200) {
                    appListResponse5.parseFrom(hr.bytes);
                    appListResponse5.setExpireDate(new Date(hr.time));
                    // Empty lists are not cached, so the next call asks the server again.
                    if (appListResponse5.getIsSuccess()
                            && appListResponse5.getApplicationItemList().size() > 0) {
                        CacheContentResponse cacheResCc = new CacheContentResponse();
                        cacheResCc.setContent(hr.bytes);
                        cacheResCc.setId(cacheKey);
                        cacheResCc.setVersion(hr.time);
                        saveCacheContent(context, cacheResCc);
                    }
                } else if (cacheRes != null && cacheRes.getContent().length > 2) {
                    appListResponse5.parseFrom(cacheRes.getContent());
                    appListResponse5.setExpireDate(new Date(cacheRes.getVersion()));
                }
            }
        }

        return appListResponse5;
    }

    public AppListResponse5 getAppListFromHttp(Context context, int start, int count,
            String listType, String category, String code) {
        ApplistParams params = new ApplistParams();
        params.setListType(listType);
        params.setCategory(category);
        params.setCode(code);
        return getAppListFromHttp(context, start, count, params);
    }

    /**
     * The same as the five-argument form but sets the rotate flag, which changes params and so its
     * cache key.
     */
    public AppListResponse5 getAppListFromHttp(Context context, int start, int count,
            String listType, String category, String code, boolean isRotate) {
        ApplistParams params = null;
        params = new ApplistParams();
        params.setListType(listType);
        params.setCategory(category);
        params.setCode(code);
        params.setRotate(isRotate);
        LogHelper.d("edison", "getAppListFromHttp code:" + code + ",isRotate:" + isRotate);
        return getAppListFromHttp(context, start, count, params);
    }

    /**
     * Cache-only read of a stored page: no expiry check and no network. The rotate flag picks the
     * response constructor and adds true to the key, matching the keys written by
     * getAppListFromHttpNoCache.
     */
    public AppListResponse5 getAppListFromHttpCache(Context context, int start, int count, ApplistParams params) {
    	AppListResponse5 appListResponse5 = null;
    	String cacheKey = null;
    	if(params.isRotate()){
    		appListResponse5 = new AppListResponse5(true);
    		// Example key with rotate: the params string followed by :true:0:20.
    		cacheKey = params.toString() + ":" + params.isRotate() + ":" + start + ":" + count;
    	}
    	else{
    		appListResponse5 = new AppListResponse5();
    		cacheKey = params.toString() + ":" + start + ":" + count;
    	}
        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheKey, db);
            LogHelper.d(TAG,"getAppList form DB :" + cacheKey);
            if (cacheRes != null) {
                if (cacheRes.getContent().length > 2) {
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }

        if (hr.code == 200) {
            appListResponse5.parseFrom(hr.bytes);
            appListResponse5.setExpireDate(new Date(hr.time));
        }

        return appListResponse5;
    }

    /**
     * Builds params with the rotate flag and delegates to the cache-only read.
     */
    public AppListResponse5 getAppListFromHttpCache(Context context, int start, int count,
            String listType, String category, String code,boolean isRotate) {
        ApplistParams params = new ApplistParams();
        params.setListType(listType);
        params.setCategory(category);
        params.setCode(code);
        params.setRotate(isRotate);
        LogHelper.d("edison", "getAppListFromHttpCache code:" + code + ",isRotate:" + isRotate);
        return getAppListFromHttpCache(context, start, count, params);
    }

    /**
     * Network read that skips any cached copy but stores a non-empty result under the same key
     * that getAppListFromHttpCache reads. Offline, it returns the unparsed response.
     */
    public AppListResponse5 getAppListFromHttpNoCache(Context context, int start, int count, ApplistParams params) {
    	AppListResponse5 appListResponse5 = null;
    	String cacheKey = null;
    	if(params.isRotate()){
    		appListResponse5 = new AppListResponse5(true);
    		cacheKey = params.toString() + ":" + params.isRotate() + ":" + start + ":" + count;
    	}
    	else{
    		appListResponse5 = new AppListResponse5();
    		cacheKey = params.toString() + ":" + start + ":" + count;
    	}

        if (Tool.isNetworkAvailable(context)) {
            HttpReturn hr = queryApplist5(context, start, count, params,params.isRotate());
            // A 404 for the rotating list is retried once without rotation. The result is then
            // still cached under the key that includes rotation.
            if(hr.code == 404 && params.isRotate()){
                hr = queryApplist5(context, start, count, params);//没有轮换应用列表，查询所有应用
            }
            if (hr.code == 200) {
                appListResponse5.parseFrom(hr.bytes);
                appListResponse5.setExpireDate(new Date(hr.time));
                LogHelper.d("edison", "setExpireDate:" + new Date(hr.time).toLocaleString());
                if (appListResponse5.getIsSuccess()
                        && appListResponse5.getApplicationItemList().size() > 0) {
                    CacheContentResponse cacheResCc = new CacheContentResponse();
                    cacheResCc.setContent(hr.bytes);
                    cacheResCc.setId(cacheKey);
                    cacheResCc.setVersion(hr.time);
                    saveCacheContent(context, cacheResCc);
                }
            }
        }

        return appListResponse5;
    }

    /**
     * Builds params with the rotate flag and delegates to the network-only read.
     */
    public AppListResponse5 getAppListFromHttpNoCache(Context context, int start, int count,
            String listType, String category, String code,boolean isRotate) {
        ApplistParams params = null;
        params = new ApplistParams();
        params.setListType(listType);
        params.setCategory(category);
        params.setCode(code);
        params.setRotate(isRotate);
        LogHelper.d("edison", "getAppListFromHttpNoCache code:" + code + ",isRotate:" + isRotate);
        return getAppListFromHttpNoCache(context, start, count, params);
    }
    
    

    /**
     * Note the argument order: count comes before start, and both are passed to the query in that
     * order.
     */
    public AppGuessResponse5 getAppRecommendListFromHttp(Context context, int count, int start,
            String packageName, String packageVC, String appRecommendListType, String imei) {
        AppGuessResponse5 appRecommendResponse = new AppGuessResponse5();
        try {
            HttpReturn hr = queryAppRecommend5(context, count, start, packageName, packageVC,
                    appRecommendListType, imei);
            if (hr.code == 200) {
                appRecommendResponse.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return appRecommendResponse;
    }

    /**
     * Cache-then-network under apptype: followed by typeCode, caching again only on a successful
     * parse.
     */
    public AppTypeResponse5 getAppTypeFromHttp(Context context, String typeCode) {
        AppTypeResponse5 appTypeResponse5 = new AppTypeResponse5();

        String cacheKey = "apptype:" + typeCode;

        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheKey, db);

            if (cacheRes != null) {
                if (cacheRes.getContent().length > 2) {
                    if ((System.currentTimeMillis() < cacheRes.getVersion() || !Tool
                            .isNetworkAvailable(context))) {
                        LogHelper.d(TAG,"getAppType form DB :" + typeCode);
                        hr.code = 200;
                        hr.bytes = cacheRes.getContent();
                        hr.time = cacheRes.getVersion();
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }

        if (hr.code == 200) {
            appTypeResponse5.parseFrom(hr.bytes);
        }
        if (!appTypeResponse5.getIsSuccess()) {
            if (Tool.isNetworkAvailable(context)) {
                hr = queryAppType5(context, typeCode);
                if (hr.code == 200) {
                    appTypeResponse5.parseFrom(hr.bytes);
                    if (appTypeResponse5.getIsSuccess()) {
                        CacheContentResponse cacheResCc = new CacheContentResponse();
                        cacheResCc.setContent(hr.bytes);
                        cacheResCc.setId(cacheKey);
                        cacheResCc.setVersion(hr.time);
                        saveCacheContent(context, cacheResCc);
                    }
                }
            }
        }
        return appTypeResponse5;
    }

    /**
     * Reads the stored usage list. On failure it returns an empty list.
     */
    public List<String> getAppUseAgeListFromDB(Context context) {
        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            return actionDao.getAppUsageList(db);
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
            return new ArrayList<String>();
        } finally {
            DBUtil.closeDatabase(db);
        }
    }

    /**
     * Network only, with no cache. The expiry date is set from the response time on status 200.
     */
    public BatchAppListResponse getBatchAppListFromHttp(Context context, int start, int count,
            ApplistParams params) {
        BatchAppListResponse appListResponse5 = new BatchAppListResponse();

        try {
            HttpReturn hr = queryBatchApplist5(context, start, count, params);

            if (hr.code == 200) {
                appListResponse5.parseFrom(hr.bytes);
                appListResponse5.setExpireDate(new Date(hr.time));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }

        return appListResponse5;
    }

    /**
     * Cache-only read of the hotTag entry written by queryHotKeyword5. Expiry is ignored and the
     * network is never used.
     */
    public GetHotKeyworkResponse5 getCachedHotKeyword5(Context context) {
        GetHotKeyworkResponse5 hotTagsResponse = new GetHotKeyworkResponse5();

        final String HOT_TAGS_CODE = "hotTag";
        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(HOT_TAGS_CODE, db);
            if (cacheRes != null && cacheRes.getContent().length > 2) {
                LogHelper.d(TAG,"getHotTags form DB");
                hr.code = 200;
                hr.bytes = cacheRes.getContent();
                hr.time = cacheRes.getVersion(); // getVersion()这儿拿的是时间
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }
        if (hr.code == 200) {
            hotTagsResponse.parseFrom(hr.bytes);
        }
        return hotTagsResponse;
    }
    
    /**
     * Paged comment request with no cache. Failures return the unparsed response.
     */
    public AppDetailCommentListResponse getCommentByPackageName(Context context,
            String packageName, String vc, int begin, int limit) {

        AppDetailCommentListResponse appCommentResponse5 = new AppDetailCommentListResponse();
        try {
            HttpReturn hr = queryCommentByPackageName(context, packageName, vc, begin, limit);

            if (hr.code == 200) {
                appCommentResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }

        return appCommentResponse5;
    }

    /**
     * No catch, so exceptions from the query or parse reach the caller.
     */
    public AppCommentForPartResponse5 getCommentForPartResult5FromHttp(Context context,
            Application app) {
        AppCommentForPartResponse5 appCommentForPartResponse5 = new AppCommentForPartResponse5();

        HttpReturn hr = queryAppCommentForPart5(context, app);
        if (hr.code == 200) {
            appCommentForPartResponse5.parseFrom(hr.bytes);
        }

        return appCommentForPartResponse5;
    }

    /**
     * Returns a fixed result with an empty list and code 200, without reading the network or the
     * database.
     */
    public FeaturedListDataResult5 getDemoFeatured() {
        FeaturedListDataResult5 result = new FeaturedListDataResult5();
        result.setDataList(new ArrayList<>());
        result.setCode(200);
        return result;
    }

    /**
     * Network only. It sends the paging values and the package name.
     */
    public EditorRecommendResponse5 getEditorRecommend(Context context, int begin, int limit,
            String packageName) {
        EditorRecommendResponse5 editorRecommendResponse5 = new EditorRecommendResponse5();
        try {
            HttpReturn hr = queryEditorRecommend(context, begin, limit, packageName);

            if (hr.code == 200) {
                editorRecommendResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return editorRecommendResponse5;
    }

    /**
     * Network only. The response is parsed on status 200.
     */
    public FeaturedResponse5 getFeatured5(Context context, String pkgName) {
        FeaturedResponse5 featuredResponse5 = new FeaturedResponse5();
        try {
            HttpReturn hr = queryFeatured5(context, pkgName);
            if (hr.code == 200) {
                featuredResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return featuredResponse5;
    }

    /**
     * The response is built with the context. Paging and sort are passed straight to the query.
     */
    public GiftBagListResponse getGiftBagAppListFromHttp(Context context, int begin, int limit,
            int sort) {

        GiftBagListResponse giftBagAppListResponse = new GiftBagListResponse(context);
        try {
            HttpReturn hr = queryGiftBagList(context, begin, limit, sort);

            if (hr.code == 200) {
                giftBagAppListResponse.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }

        return giftBagAppListResponse;
    }

    /**
     * Network only. The response is built with the context.
     */
    public GiftBagForAppResponse getGiftBagForApp(Context context, String packageName) {
        GiftBagForAppResponse giftBagForAppResponse = new GiftBagForAppResponse(context);
        try {
            HttpReturn hr = queryGiftBagApp(context, packageName);
            if (hr.code == 200) {
                giftBagForAppResponse.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return giftBagForAppResponse;
    }

    /**
     * Delegates to the network request with no cache.
     */
    public GiftBagListResponse getGiftBagList(Context context, int begin, int limit, int sort) {

        return getGiftBagAppListFromHttp(context, begin, limit, sort);
    }

    /**
     * Never returns null: a failed read gives an empty list. The list size is reported to Tracer
     * even when the read failed, in which case it is 0.
     */
    public List<String> getIgnoreAppMapFromDB(Context context) {
        List<String> ignoreList = null;

        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            ignoreList = actionDao.getAllIgnoreUpdateList(db);
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }

        if (ignoreList == null) {
            ignoreList = new ArrayList<String>();
        }
        Tracer.getignoreAppList("" + ignoreList.size());
        return ignoreList;
    }

    /** The whole keyword list (the request takes no question). */
    public KeywordListResponse5 getKeyWordList5(Context context) {
        return getKeyWordList5(context, null);
    }

    /**
     * question may be null, as the one-argument form passes. The expiry date comes from the
     * response time on status 200.
     */
    public KeywordListResponse5 getKeyWordList5(Context context, String question) {
        KeywordListResponse5 keyWordResponse5 = new KeywordListResponse5();
        try {
            HttpReturn hr = queryKeyWordList5(context, question);
            if (hr.code == 200) {
                keyWordResponse5.parseFrom(hr.getBytes());
                keyWordResponse5.setExpireDate(new java.util.Date(hr.getTime()));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return keyWordResponse5;
    }

    /**
     * Network only, keyed by comment id.
     */
    public LatestReplyResponse5 getLastestReply(Context context, String commentid) {
        LatestReplyResponse5 latestReplyResponse = new LatestReplyResponse5();
        try {
            HttpReturn hr = queryLastestReply(context, commentid);
            if (hr.code == 200) {
                latestReplyResponse.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return latestReplyResponse;
    }

    /**
     * Network only. Nothing is cached for topCode.
     */
    public MenuItemResponse5 getMenuItemFromHttp(Context context, String topCode) {
        MenuItemResponse5 menuItemResponse5 = new MenuItemResponse5();
        try {
            HttpReturn hr = queryMenuItem(context, topCode);
            if (hr.code == 200) {
                menuItemResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return menuItemResponse5;
    }

    /**
     * Network only. The response is parsed on status 200.
     */
    public GetNickNameResponse5 getNickName5(Context context) {
        GetNickNameResponse5 getNickNameResponse5 = new GetNickNameResponse5();
        try {
            HttpReturn hr = queryGetNickName5(context);
            if (hr.code == 200) {
                getNickNameResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return getNickNameResponse5;
    }

    /**
     * Network only. Exceptions are logged and an unparsed response is returned.
     */
    public NotificationResponse5 getNotifycation(Context context) {
        NotificationResponse5 notificaitonResponse5 = new NotificationResponse5();
        try {
            HttpReturn hr = queryNotifycation(context);
            if (hr.code == 200) {
                notificaitonResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return notificaitonResponse5;
    }

    /**
     * Network only. The response is parsed on status 200.
     */
    public GiftBagObtainResponse getObtainGiftBagResponse(Context context, String packageName) {
        GiftBagObtainResponse giftBagObtainResponse = new GiftBagObtainResponse();
        try {
            HttpReturn hr = obatinGiftBag(context, packageName);
            if (hr.code == 200) {
                giftBagObtainResponse.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return giftBagObtainResponse;
    }

    /**
     * Network only, with no cache, unlike getAllPageContents.
     */
    public PageContentResponse5 getPageContent5(Context context, String pageCode) {
        PageContentResponse5 pageContentResponse5 = new PageContentResponse5();
        try {
            HttpReturn hr = queryPageContent5(context, pageCode);
            if (hr.code == 200) {
                pageContentResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return pageContentResponse5;

    }

    /**
     * The query runs before the response object exists and there is no catch, so an exception
     * reaches the caller.
     */
    public GetPermissionsResponse5 getPermissions(Context context, Application app) {
        HttpReturn hr = queryPermissions(context, app);
        GetPermissionsResponse5 permissionsResponse5 = new GetPermissionsResponse5();
        if (hr.code == 200) {
            permissionsResponse5.parseFrom(hr.bytes);
        }
        return permissionsResponse5;
    }

    /**
     * Sends the application list for pinyin lookup. Failures return the unparsed response.
     */
    public PinYinResponse5 getPinyin(Context context, List<Application> nameList) {
        PinYinResponse5 pinyinResponse5 = new PinYinResponse5();
        try {
            HttpReturn hr = queryPinyin(context, nameList);
            if (hr.code == 200) {
                pinyinResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return pinyinResponse5;
    }

    /**
     * Exceptions are swallowed without logging. Callers only see an unparsed response.
     */
    public PopDialogResponse getPopwidowResponse(Context context) {
        PopDialogResponse popDialogResponse = new PopDialogResponse();
        try {
            HttpReturn hr = queryPopWindowData(context);
            if (hr.code == 200) {
                popDialogResponse.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
        }
        return popDialogResponse;
    }

    /**
     * Network only. The response is parsed on status 200.
     */
    public ProblemTypeResponse5 getProblemType5(Context context) {
        ProblemTypeResponse5 problemTypeResponse5 = new ProblemTypeResponse5();
        try {
            HttpReturn hr = queryProblemTypeList5(context);
            if (hr.code == 200) {
                problemTypeResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return problemTypeResponse5;
    }

    /**
     * Cache-then-network. The key prefix begins with a space, so the key is exactly "
     * RedirectContent:" followed by pageCode, and any other reader must use the same string.
     */
    public RedirectContentResponse5 getRedirectContents(Context context, String pageCode) {
        RedirectContentResponse5 redirectContentResponse5 = new RedirectContentResponse5();

        final String ALLPAGE_CACHE_KEY_PREFIX = " RedirectContent";
        String cacheKey = ALLPAGE_CACHE_KEY_PREFIX + ":" + pageCode;

        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheKey, db);
            if (cacheRes != null && cacheRes.getContent().length > 2) {
                if ((System.currentTimeMillis() < cacheRes.getVersion() || !Tool.isNetworkAvailable(context))) {
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }
        if (hr.code == 200) {
            redirectContentResponse5.parseFrom(hr.bytes);
        }
        if (!redirectContentResponse5.getIsSuccess() && Tool.isNetworkAvailable(context)) {
            hr = queryRedirectContent(context, pageCode);
            if (hr.code == 200) {
                redirectContentResponse5.parseFrom(hr.bytes);
                if (redirectContentResponse5.getIsSuccess()) {
                    CacheContentResponse cacheRes = new CacheContentResponse();
                    cacheRes.setContent(hr.bytes);
                    cacheRes.setId(cacheKey);
                    cacheRes.setVersion(hr.time);
                    saveCacheContent(context, cacheRes);
                }
            }
        }
        return redirectContentResponse5;
    }

    /**
     * Delegates to the network request with no cache.
     */
    public SubscribeAppsResponse5 getSubscribeApps(Context context, int begin, int limit) {
        return getSubscribeAppsFromHttp(context, begin, limit);
    }

    /**
     * No catch: exceptions from the query reach the caller. The expiry date is set from the
     * response time.
     */
    public SubscribeAppsResponse5 getSubscribeAppsFromHttp(Context context, int begin,
            int limit) {
        SubscribeAppsResponse5 subscribeAppResponse5 = new SubscribeAppsResponse5();
        HttpReturn hr = querySubscribeApplist5(context, begin, limit);
        if (hr.code == 200) {
            subscribeAppResponse5.parseFrom(hr.bytes);
            subscribeAppResponse5.setExpireDate(new Date(hr.time));
        }

        return subscribeAppResponse5;
    }

    /**
     * Delegates to the network request with no cache.
     */
    public SubscribeEditorsResponse5 getSubscribeEditors(Context context, int begin, int limit) {
        return getSubscribeEditorsFromHttp(context, begin, limit);
    }

    /**
     * No catch: exceptions from the query reach the caller. The expiry date is set from the
     * response time.
     */
    public SubscribeEditorsResponse5 getSubscribeEditorsFromHttp(Context context, int begin,
            int limit) {
        SubscribeEditorsResponse5 subscribeEditorResponse5 = new SubscribeEditorsResponse5();
        HttpReturn hr = querySubscribeEditorlist5(context, begin, limit);

        if (hr.code == 200) {
            subscribeEditorResponse5.parseFrom(hr.bytes);
            subscribeEditorResponse5.setExpireDate(new Date(hr.time));
        }

        return subscribeEditorResponse5;
    }

    /**
     * Loads the list with type "top", using the menu item's id as the category and its code as the
     * code, through getAppList's table and payload caches.
     */
    public ThirdPageContentResponse getThirdPageContents(Context context, TagMenuItem menuItem,
            int begin, int limit) {
        ThirdPageContentResponse response = new ThirdPageContentResponse();
        try {
            AppListResponse5 appListResponse5 = getAppList(context, begin, limit,
                    "top", menuItem.getId(), menuItem.getCode());
            response.setAppListResponse(appListResponse5);
            // Success is set whenever getAppList returned, whether or not the list itself
            // succeeded, so callers should check the inner response.
            response.setSuccess(true);
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return response;
    }

    /**
     * Cache-then-network for a third-level page, keyed by every request value.
     */
    public ThirdPageContentResponse getThirdPageContents(Context context, String topCode,
            boolean isRotate, String category, int begin, int limit) {

        ThirdPageContentResponse response = new ThirdPageContentResponse();

        final String ALLPAGE_CACHE_KEY_PREFIX = "ThirdPageContentResponse";
        // The values after the colon are joined without separators. Example: topCode home, rotate
        // false, category game, begin 0 and limit 20 give
        // ThirdPageContentResponse:homefalsegame020.
        String cacheKey = ALLPAGE_CACHE_KEY_PREFIX + ":" + topCode + isRotate + category + begin
                + limit;

        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(cacheKey, db);
            if (cacheRes != null && cacheRes.getContent().length > 2) {
                if ((System.currentTimeMillis() < cacheRes.getVersion() || !Tool.isNetworkAvailable(context))) {
                    LogHelper.i(TAG,"getAllPageContents:" + topCode + ", expired:"+ ToolKit.convertDate(cacheRes.getVersion()));
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion();
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }
        if (hr.code == 200) {
            response.parseFrom(hr.bytes);
        }
        if (!response.getIsSuccess() && Tool.isNetworkAvailable(context)) {
            hr = queryThirdPageContent(context, topCode, isRotate, category, begin,
                    limit);
            if (hr.code == 200) {
                response.parseFrom(hr.bytes);
                if (response.getIsSuccess()) {
                    CacheContentResponse cacheRes = new CacheContentResponse();
                    cacheRes.setContent(hr.bytes);
                    cacheRes.setId(cacheKey);
                    cacheRes.setVersion(hr.time);
                    saveCacheContent(context, cacheRes);
                }
            }
        }
        return response;
    }

    /**
     * Network only. The response is parsed on status 200.
     */
    public GetUserBoughtCountResponse5 getUserBoughtCount5(Context context) {
        GetUserBoughtCountResponse5 getUserBoughtCountResponse5 = new GetUserBoughtCountResponse5();
        try {
            HttpReturn hr = queryGetUserBoughtCount(context);
            if (hr.code == 200) {
                getUserBoughtCountResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return getUserBoughtCountResponse5;
    }

    /**
     * Reads the map stored under vendorAppInfo by addVendorAppsToDB. On failure it returns an
     * empty map.
     */
    public Map<String, String> getVendorAppsFromDB(Context context) {
        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            return otherDataDao.getVendorSigntureMapByActionType(
                    "vendorAppInfo", db);
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
            return new HashMap<String, String>();
        } finally {
            DBUtil.closeDatabase(db);
        }
    }

    /**
     * Sends the apps and the date range. A status other than 200 is logged with its code and
     * leaves the response unparsed.
     */
    public QueryZJBBResponse5 getZJBBRequest5(Context context, List<Application> apps,
            Date beginDate, Date endDate) {
        QueryZJBBResponse5 queryZJBBResponse5 = new QueryZJBBResponse5();
        try {
            HttpReturn hr = queryZJBBRequest5(context, apps, beginDate, endDate);
            if (hr.code == 200) {
                queryZJBBResponse5.parseFrom(hr.bytes);
            } else {
            	LogHelper.e("zz", "getZJBBRequest5 : " + hr.code);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return queryZJBBResponse5;
    }

    /**
     * Marks a package to skip updates, inserting a row if none exists. Unlike cancelIgnoreAppToDB,
     * a missing row is created. Returns 0 or -1 and reports the outcome to Tracer.
     */
    public int ignoreAppToDB(Context context, String packageName) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();

                AppAction appAction = actionDao.getAppAction(packageName, db);
                if (appAction != null) {
                    appAction.setIgnoreUpdate(1);
                    actionDao.updateIgnoreUpdate(appAction, db);
                } else {
                    appAction = new AppAction(packageName);
                    appAction.setIgnoreUpdate(1);
                    actionDao.insertAppAction(appAction, db);
                }

                db.setTransactionSuccessful();
                Tracer.ignoreApp(packageName, true);
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                Tracer.ignoreApp(packageName, false);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return 0;
        }
    }

    /**
     * Stamps the category with the current time and a visit count of 1 before inserting it.
     * Returns the DAO's result, or -1 on failure.
     */
    public long insertCategoryVisit(Context context, VisitedCategory visitedCategory) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                visitedCategory.setVisitTime(System.currentTimeMillis());
                visitedCategory.setVisits(1);
                long result = mVisitedAppTypeDao.insertVisitedCategory(db, visitedCategory);
                db.setTransactionSuccessful();
                return result;
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
        }
    }

    /**
     * Inserts a visit record built from the titles, client codes and type. Returns the DAO's
     * result, or -1 on failure.
     */
    public long insertCategoryVisitTag(Context context, String title, String clientCode,
            String parentTitle, String parentClientCode, String categoryType) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();
                long result = mVisitedAppTypeDao.insertVisitedCategory(db, categoryType, title,
                        clientCode, parentTitle, parentClientCode, 3);
                db.setTransactionSuccessful();
                return result;
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
        }
    }

    /**
     * Sends the notification ids back to the server. Failures return the unparsed response.
     */
    public NotifyCallbackResponse5 notifycationCallback(Context context, List<Integer> idList) {
        NotifyCallbackResponse5 notifyCallbackResponse5 = new NotifyCallbackResponse5();
        try {
            HttpReturn hr = queryNotifycationCallback(context, idList);
            if (hr.code == 200) {
                notifyCallbackResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return notifyCallbackResponse5;
    }

    /**
     * Reorders categories in place by stored visit counts and saves the order. Stored visits and
     * on-top codes are read, counts are reset and recomputed, ctgry entries at this level are
     * lifted out, the rest are ordered, the ctgry entries are put back at their old indexes, and
     * the final order is written.
     */
    public void orderVisitedCategoryByVisits(Context context, List<VisitedCategory> categories) {
        if (categories == null || categories.size() == 0) {
            return;
        }

        SQLiteDatabase db = null;
        List<VisitedCategory> visitedFromDB;
        Set<String> onTopCodes;
        try {
            db = DBUtil.openDatabase(context);
            visitedFromDB = mVisitedAppTypeDao.queryAllVisitedCategory(db);
            onTopCodes = mVisitedAppTypeDao.queryOrderedVisitedCategory(db);
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
            return;
        } finally {
            DBUtil.closeDatabase(db);
        }
        // With no stored visits the list is left exactly as given and nothing is written.
        if (visitedFromDB == null || visitedFromDB.size() == 0) {
            return;
        }

        clearVisitedData(categories);

        HashMap<String, VisitedCategory> visitedMap = new HashMap<String, VisitedCategory>();
        fillMap(visitedMap, visitedFromDB);

        fillServerVisitsFromMap(onTopCodes, visitedMap, categories);

        // Keys are the original indexes, so the entries can be returned to the same positions
        // after ordering.
        SparseArray<VisitedCategory> recommandVisitedCategory = new SparseArray<VisitedCategory>();
        for (int i = 0; i < categories.size(); i++) {
            if ("ctgry".equals(categories.get(i).getCategoryType())) {
                recommandVisitedCategory.put(i, categories.get(i));
            }
        }

        // Removal by equals. Indexes in the sparse array stay valid because they are used only for
        // reinsertion.
        for (int i = 0; i < recommandVisitedCategory.size(); i++) {
            categories.remove(recommandVisitedCategory.valueAt(i));
        }

        orderVisitedCategories(categories);

        // Keys come back in ascending order, so inserting each at its old index restores it.
        // Example: ctgry entries at 0 and 3 in a five-item list go back in at 0 and then at 3.
        for (int i = 0; i < recommandVisitedCategory.size(); i++) {
            VisitedCategory visitedCategory = recommandVisitedCategory.valueAt(i);
            categories.add(recommandVisitedCategory.keyAt(i), visitedCategory);
        }
        // A second connection is opened only for the write; the read connection was closed above.
        try {
            db = DBUtil.openDatabase(context);
            mVisitedAppTypeDao.updateOrderedVisitedCategory(db, categories);
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }
    }

    /**
     * Builds params with the rotate flag and hands the table write to the business handler, so the
     * caller does not wait for the database. The caller must not change the response afterwards,
     * since the posted task reads it later.
     */
    public void postCacheAppListResponseToDB(final Context context, String listType,
            String category, String code, final boolean isRotate,
            AppListResponse5 appListResponse5) {
        ApplistParams params = new ApplistParams();
        params.setListType(listType);
        params.setCategory(category);
        params.setCode(code);
        params.setRotate(isRotate);
        final ApplistParams pms = params;
        final AppListResponse5 finalResponse = appListResponse5;

        LeApp.getBusiness0Handler().post(new Runnable() {

            @Override
            public void run() {

                cacheAppListResponseToDB(context, pms, finalResponse);
            }

        });
    }

    /**
     * Network only. It sends title, message id and type.
     */
    public PushKeyResponse5 pushKey(Context context, String title, String messageId,
            String messageType) {
        PushKeyResponse5 pushKeyResponse5 = new PushKeyResponse5();
        try {
            HttpReturn hr = queryPushKey(context, title, messageId, messageType);
            if (hr.code == 200) {
                pushKeyResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return pushKeyResponse5;
    }

    /** The hot words come as one list from the cache or the store; type and paging are the request's own. */
    public GetHotKeyworkResponse5 queryHotKeyword5(Context context, String type, int start, int count) {
        return queryHotKeyword5(context);
    }

    /**
     * Cache-then-network under hotTag. A successful fetch is cached again, and
     * getCachedHotKeyword5 reads that same key.
     */
    public GetHotKeyworkResponse5 queryHotKeyword5(Context context) {
        GetHotKeyworkResponse5 hotTagsResponse = new GetHotKeyworkResponse5();

        final String HOT_TAGS_CODE = "hotTag";
        SQLiteDatabase db = null;
        HttpReturn hr = new HttpReturn();
        try {
            db = DBUtil.openDatabase(context);
            CacheContentResponse cacheRes = dao.getCacheContentResponse(HOT_TAGS_CODE, db);
            if (cacheRes != null && cacheRes.getContent().length > 2) {
                if ((System.currentTimeMillis() < cacheRes.getVersion() || !Tool.isNetworkAvailable(context))) {
                    LogHelper.d(TAG,"getHotTags form DB");
                    hr.code = 200;
                    hr.bytes = cacheRes.getContent();
                    hr.time = cacheRes.getVersion(); // getVersion()这儿拿的是时间
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }

        if (hr.code == 200) {
            hotTagsResponse.parseFrom(hr.bytes);
        }

        if (!hotTagsResponse.getIsSuccess() && Tool.isNetworkAvailable(context)) {

            hr = queryHotKeyword(context);
            if (hr.code == 200) {
                hotTagsResponse.parseFrom(hr.bytes);
                if (hotTagsResponse.getIsSuccess()) {
                    CacheContentResponse cacheRes = new CacheContentResponse();
                    cacheRes.setContent(hr.bytes);
                    cacheRes.setId(HOT_TAGS_CODE);
                    cacheRes.setVersion(hr.time);
                    saveCacheContent(context, cacheRes);
                }
            }
        }
        return hotTagsResponse;
    }

    /**
     * Returns null if the read throws, not an empty list, so callers must check for null.
     */
    public List<MonitApp> queryNeedMonitLaunchAppsInDB(Context context) {
        List<MonitApp> monitAppList = null;
        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            monitAppList = actionDao.queryNeedMonitLaunchApps(db);
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        } finally {
            DBUtil.closeDatabase(db);
        }
        return monitAppList;
    }

    /**
     * Network only. The response is parsed on status 200.
     */
    public QuietInstallResponse5 quietInstall5(Context context, String packageName) {
        QuietInstallResponse5 quietInstallResponse5 = new QuietInstallResponse5();
        try {
            HttpReturn hr = queryQuietInstall5(context, packageName);
            if (hr.code == 200) {
                quietInstallResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return quietInstallResponse5;
    }

    /**
     * Network only. The response is parsed on status 200.
     */
    public QuiteClientResponse5 quitClient5(Context context) {
        QuiteClientResponse5 quiteClientResponse5 = new QuiteClientResponse5();
        try {
            HttpReturn hr = queryQuitClient5(context);
            if (hr.code == 200) {
                quiteClientResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return quiteClientResponse5;
    }

    /**
     * Deletes one cache entry on a new thread under the write lock, without a transaction. The
     * method returns before the delete runs.
     */
    public void removeCacheContent(final Context context, final String code) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (DBUtil.writeLock) {
                    SQLiteDatabase db = null;
                    try {
                        db = DBUtil.openDatabase(context);
                        dao.deleteCacheContentResponse(code, db);
                    } catch (Exception e) {
                        LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                    } finally {
                        DBUtil.closeDatabase(db);
                    }
                }
            }
        }).start();
    }

    /**
     * Rebuilds the action table from appList in one transaction. Each app keeps the fields of its
     * old row, with version code, name and version name refreshed. Packages missing from the list
     * lose their rows. Failure rolls back, so the delete is undone as well.
     */
    public int saveAllInstallList(Context context, List<Application> appList) {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(context);
                db.beginTransaction();

                // The snapshot is taken before the delete, so old fields can be carried into the
                // new rows.
                Map<String, AppAction> oldActionMap = actionDao.getAllAppActionMap(db);
                actionDao.deletAllAppAction(db);

                AppAction appAction;
                for (Application app : appList) {
                    // Reusing the old object keeps fields such as flags, usage and the ignore mark
                    // across the rebuild.
                    appAction = oldActionMap.get(app.getPackageName());
                    if (appAction == null) {
                        appAction = new AppAction(app.getPackageName());
                    }
                    appAction.setVersionCode(app.getVersioncode());
                    appAction.setAppName(app.getName());
                    appAction.setVersionName(app.getVersion());
                    actionDao.insertAppAction(appAction, db);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                return -1;
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return 0;
        }
    }

    /**
     * Stores one cache entry on a new thread, so callers never wait for the write. One thread is
     * started per call, and each waits for the write lock.
     */
    public void saveCacheContent(final Context context, final CacheContentResponse cacheContentResponse) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (DBUtil.writeLock) {
                    SQLiteDatabase db = null;
                    try {
                        db = DBUtil.openDatabase(context);
                        db.beginTransaction();
                        // Delete and insert share a transaction, so an id has at most one row and
                        // a failure keeps the old entry.
                        dao.deleteContentResponse(cacheContentResponse.getId(), db);
                        dao.insertContentResponse(cacheContentResponse, db);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
                    } finally {
                        DBUtil.endTransaction(db);
                        DBUtil.closeDatabase(db);
                    }
                }
            }
        }).start();
    }

    /**
     * Reports a share event with its content and channel. Failures return the unparsed response.
     */
    public ShareReportResponse5 shareContentReport5(Context context, String contentId,
            String contentType, String channel, String contentUrl) {
        ShareReportResponse5 shareResponse5 = new ShareReportResponse5();
        try {
            HttpReturn hr = queryShareReport5(context, contentId, contentType, channel, contentUrl);
            if (hr.code == 200) {
                shareResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return shareResponse5;
    }

    /**
     * Network only, sending the contact value.
     */
    public StoreFeedbackResponse5 storeFeedback5(Context context, String contactWay) {
        StoreFeedbackResponse5 storeResponse5 = new StoreFeedbackResponse5();
        try {
            HttpReturn hr = queryStoreFeedBack5(context, contactWay);
            if (hr.code == 200) {
                storeResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return storeResponse5;
    }

    /**
     * Returns the realm id for a package, served from realmMap when present. Otherwise it is
     * requested and stored in realmMap after a 200 response. A failed request leaves the map as it
     * was, so the next call asks again.
     */
    public GetRealMidResponse5 updateEditorRecommend(Context context, String appPackageName) {
        GetRealMidResponse5 response5 = new GetRealMidResponse5();
        try {
            String realMid = realmMap.get(appPackageName);
            if (TextUtils.isEmpty(realMid)) {
                HttpReturn hr = queryRealmid(context, appPackageName);
                if (hr.code == 200) {
                    response5.parseFrom(hr.bytes);
                    realmMap.put(appPackageName, response5.getRealmid());
                }
            } else {
                response5.setRealmid(realMid);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return response5;
    }

    /**
     * Overload with a different result type. It sends the recommendation id and content.
     */
    public UpdateRecommentResponse5 updateEditorRecommend(Context context, int id, String content) {
        UpdateRecommentResponse5 updateRecommentResponse5 = new UpdateRecommentResponse5();
        try {
            HttpReturn hr = queryUpdateEditorRecommend(context, id, content);
            if (hr.code == 200) {
                updateRecommentResponse5.parseFrom(hr.bytes);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return updateRecommentResponse5;
    }

    /**
     * The failure code is logged on any status other than 200, and the response is returned
     * unparsed.
     */
    public UpdateNickNameResponse5 updateNikeName5(Context context, String nikeName) {
        UpdateNickNameResponse5 updateNikeName5 = new UpdateNickNameResponse5();
        try {
            HttpReturn hr = queryUpdateNickName5(context, nikeName);
            if (hr.code == 200) {
                updateNikeName5.parseFrom(hr.bytes);
            } else {
            	LogHelper.e(TAG, "Fail to updateNikeName5, code=" + hr.code);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, CategoryDataProvidor5.msg, e);
        }
        return updateNikeName5;
    }
}
