/*
 * Decides which list codes need their cached data refreshed and starts those refreshes. Codes for
 * a page are built from its page content, and each code's stored record is read from the local
 * database, with its version field treated as an expiry time in milliseconds. For codes that are
 * still valid, that value is put into the shared LeApp.Constant.DBStatus.codeStatus map. Stale or
 * missing codes are grouped by list type and category, so each group triggers one
 * SyncDataService.syncCodeVersion call, run inline or on a single background thread.
 */
package com.lenovo.leos.appstore.datacenter.syncdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.ams.AllCategoryRequest5;
import com.lenovo.leos.ams.AllPageContentResponse;
import com.lenovo.leos.appstore.data.AppBoardEnty;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.db.dao.IAdDao;
import com.lenovo.leos.appstore.datacenter.db.dao.IApplicationDao;
import com.lenovo.leos.appstore.datacenter.db.dao.ICategoryDao;
import com.lenovo.leos.appstore.datacenter.db.dao.ICategoryTypeDao;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.AdDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.ApplicationDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.CategoryDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.CategoryTypeDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.entity.AppType5;
import com.lenovo.leos.appstore.datacenter.db.entity.ApplistParams;
import com.lenovo.leos.appstore.datacenter.db.entity.Category5;
import com.lenovo.leos.appstore.datacenter.db.entity.CategoryType;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.provider.DataProvidor;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CheckDB {

    private static final String tag = "AdDataProvidor";
    
    private static final String msg = "未知错误";

    /** @Fields pro5 : 分类及页面内容数据提供者  */ 
    protected static CategoryDataProvidor5 pro5 = new CategoryDataProvidor5();
    /** @Fields appDao :数据库应用表访问类 */ 
    protected static IApplicationDao appDao = new ApplicationDaoImpl();
    /** @Fields catDao :数据库分类表访问类 */ 
    protected static ICategoryDao catDao = new CategoryDaoImpl();
    /** @Fields catTypeDao : 数据库分类代码版本接口类 */ 
    protected static ICategoryTypeDao catTypeDao = new CategoryTypeDaoImpl();
    /** @Fields adDao : 数据库广告访问类 */ 
    protected static IAdDao adDao = new AdDaoImpl();
    
    /** @Fields executorService : 异步（单线程）执行后台任务  */ 
    private static ExecutorService executorService = Executors.newFixedThreadPool(1);
    
    /** 不更新，只从数据库读取各分类代码的版本，加载到map里  */ 
    static public void checkDBVersion(Context context) {
    	// Declared outside the try so the finally block can pass it to closeDatabase even when
    	// opening throws.
    	SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            List<CategoryType> codes = catTypeDao.getAllCategoryType(db);
            CategoryType c;
            for(int i=0; i<codes.size(); i++) {
                c = codes.get(i);
                // Maps each record id to its trimmed version parsed as a long; a non-numeric
                // version throws and ends the loop, but the rows already put stay in the map.
                LeApp.Constant.DBStatus.codeStatus.put(c.getId(), Long.valueOf(c.getVersion().trim()));
            }
        }catch(Exception e) {
            LogHelper.e(tag, msg, e);
        }finally {
            DBUtil.closeDatabase(db);
        }
    }
    
    /**
     * @Title: checkVersion
     * @Description: 检查指定版本是否需要更新，需更新则调用同步数据方法
     * @param context
     * @param atId  ：-1为全部页面
     * @param needSubmit ：异步，false串行
     */
    static public void checkVersion(final Context context, String atId, final boolean needSubmit){
        // Codes come from the page content first; a page that yields no codes returns before any
        // database is opened.
        List<ApplistParams> list = getAllCodesByAtId(context, atId);
        if (list == null || list.isEmpty()) {
            return;
        }
        //code 同一分类下的code只需请求同步一次
        HashMap<String, ApplistParams> batchByCodes = new HashMap<String, ApplistParams>(); 
        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            // Skips repeated entries keyed by params.toString(), the same string used as the code
            // looked up in the category type table.
            final Set<String> codes = new HashSet<String>();
        	for(int i=0; i<list.size(); i++) {
        		final ApplistParams params = list.get(i);
        		String allCode = params.toString();
                if(!codes.contains(allCode)) {
                    codes.add(allCode);
                    String code = params.toString();
                    CategoryType data = catTypeDao.getCategoryType(code, db);
                    // A missing record and an expired one both mark the code for syncing.
                    if(data==null||needUpdate(data)) {
                    	/*
                    	 * batchByCodes key：listType#category value:ApplistParams
                    	 * 同一分类下的code只需要一起请求同步一次
                    	 */
                    	String key = params.getListType()+"#"+params.getCategory();
                    	// The first params for a key carries its group and later ones fold into
                    	// it: two top entries in category A with codes c1 and c2 leave one carrier
                    	// under top#A with code c1,c2 and the batch flag set.
                    	ApplistParams tag = batchByCodes.get(key);
                    	if(tag==null){
                    		batchByCodes.put(key, params);
                    	}else{
                    		tag.setBatchByCodes(true);
                    		tag.setCode(tag.getCode()+","+params.getCode());
                    	}
                    }else{
                        // For a still-valid code, its expiry is cached in codeStatus and no sync
                        // is scheduled.
                        LeApp.Constant.DBStatus.codeStatus.put(code, Long.valueOf(data.getVersion().trim()));
                    }
                }
            }
        }catch(Exception e) {
            // Any failure is logged, and groups collected before it are still synced below.
            LogHelper.e(tag, msg, e);
        }finally {
            DBUtil.closeDatabase(db);
        }

        // Syncing starts only after the database is closed, with one call per listType#category
        // group in HashMap iteration order.
        Collection<ApplistParams> paramsList = batchByCodes.values();
        for(final ApplistParams params: paramsList){
            if (needSubmit) {
                // The executor has one thread, so submitted syncs run one at a time in submission
                // order, and this method returns without waiting for them.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Util.increaseBusinessCount("syncCodeVersion");
                            SyncDataService.syncCodeVersion(context, params);
                        } finally {
                            // Runs even if the sync throws, so the syncCodeVersion business count
                            // stays balanced with the increase above.
                            Util.decreaseBusinessCount("syncCodeVersion");
                        }
                    }
                });
            }else{
                // On the inline path the caller blocks until each sync finishes, and an exception
                // stops the remaining groups.
                SyncDataService.syncCodeVersion(context, params);
            }
        }
    }

    /**
     * @Title: checkVersion
     * @Description: 检查全部页面
     * @param context
     * @param needSubmit ：异步，false串行
     * @see #checkVersion(Context, String, boolean)
     */
    static public void checkVersion(final Context context, final boolean needSubmit){
        checkVersion(context, "-1", needSubmit);
    }
    
    
    /**
     * @Title: getAllCodesByAtId
     * @Description: 获取页面内所有榜单的Codes
     * @param context
     * @param atId 页面id
     * @return List<ApplistParams>
     */
    static public List<ApplistParams> getAllCodesByAtId(Context context, String atId){
        AllPageContentResponse result = null;
        // The page id decides whether getAllPageContents6 or getAllPageContents supplies the menu
        // items.
        if(DataProvidor.useAppPageContent6(atId)) {
            result = pro5.getAllPageContents6(context, atId);
        } else {
            result = pro5.getAllPageContents(context, atId);
        }

        List<ApplistParams> list = new ArrayList<ApplistParams>();
        if (result != null) {
            ApplistParams params ;
            for (MenuItem5 item : result.getItemList()) {
                AppBoardEnty board = item.getAppBoradEnty();
                // Menu items without a board add nothing; each board becomes one top list entry,
                // with its app type code as category and remark flag 1.
                if(board!=null){
                    params = new ApplistParams();
                    params.setCategory(board.getAppTypeCode());
                    params.setCode(board.getCode());
                    params.setListType("top");
                    params.setNeedRemark("1");
                    list.add(params);
                }
            }
        }
        return list;
    }
    
    static public List<ApplistParams> getAllSubjectCodesByAtId(Context context, String atId) {
        AllCategoryRequest5.AllCategoryResponse5 result = pro5.getAllCategoryFromHttp(context, atId);
        ApplistParams params ;
        List<ApplistParams> list = new ArrayList<ApplistParams>();
        if (result != null) {
            for (Category5 cat : result.getItemList()) {
                List<Category5> childrens = cat.getChildList();
                // Only child categories produce entries, each as a subject list with an empty
                // category; the top-level categories themselves are not added.
                for (Category5 children : childrens) {
                    params = new ApplistParams();
                    params.setCategory("");
                    params.setCode(children.getCode());
                    params.setListType("subject");
                    list.add(params);
                }
            }
        }
        return list;
    }
    
    /**
     * 网络访问得到所有的AppType
     */
    static public List<AppType5> getAppTypes(Context context, String id) {
        // Fetches the app types over HTTP for the given id and returns the response's item list
        // directly.
        return pro5.getAppTypeFromHttp(context, id).getItemList();
    }    

    
    public static boolean needUpdate(CategoryType valueOf) {
        // The version string is read as an expiry timestamp in milliseconds.
        final long expiry = Long.valueOf(valueOf.getVersion().trim());
        // A code counts as expired only when the current time is strictly past it: with version
        // 5000, time 6000 gives true and time 5000 gives false.
        return (System.currentTimeMillis() - expiry) > 0; //过期
    }
    
}
