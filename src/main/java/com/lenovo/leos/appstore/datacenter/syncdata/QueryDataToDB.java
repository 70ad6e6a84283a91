/*
 * Fetches app lists for a category or code from the server through CategoryDataProvidor5 and
 * replaces the stored copy in SQLite. queryCodeToDB handles a single list keyed by
 * params.toString(), and hands batch-by-codes params to queryCodesToDB. queryCodesToDB splits one
 * batch response into per-code lists keyed by rebuilt params. Both write under DBUtil.writeLock in
 * one transaction: delete the id's CategoryApp rows, insert ordered rows and upsert each
 * Application, then upsert the CategoryType and record its version in
 * LeApp.Constant.DBStatus.codeStatus. The DAOs and providers are static and shared by every call.
 */
package com.lenovo.leos.appstore.datacenter.syncdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.ams.AppListRequest5.AppListResponse5;
import com.lenovo.leos.ams.BatchAppListRequest.BatchAppListResponse;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.db.dao.IAdDao;
import com.lenovo.leos.appstore.datacenter.db.dao.IApplicationDao;
import com.lenovo.leos.appstore.datacenter.db.dao.ICategoryDao;
import com.lenovo.leos.appstore.datacenter.db.dao.ICategoryTypeDao;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.AdDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.ApplicationDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.CategoryDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.CategoryTypeDaoImpl;
import com.lenovo.leos.appstore.datacenter.db.entity.ApplistParams;
import com.lenovo.leos.appstore.datacenter.db.entity.CategoryApp;
import com.lenovo.leos.appstore.datacenter.db.entity.CategoryType;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class QueryDataToDB {
	private static final String TAG = "QueryDataToDB";

	/**
	 * Shared DAO instances; each write call passes them the database it opened, so they all work
	 * inside the caller's transaction.
	 */
	private static IApplicationDao appDao = new ApplicationDaoImpl();
	private static ICategoryDao catDao = new CategoryDaoImpl();
	private static ICategoryTypeDao catTypeDao = new CategoryTypeDaoImpl();
	private static IAdDao adDao = new AdDaoImpl();
	/**
	 * Only handed out through getAppProvidor; the sync methods here do not call it.
	 */
	private static AppDataProvidor appProvidor = new AppDataProvidor();

	/**
	 * Issues the HTTP requests for both the single and the batch app lists.
	 */
	private static CategoryDataProvidor5 pro5 = new CategoryDataProvidor5();
	/**
	 * Logged with any exception raised while writing; it reads "unknown error".
	 */
	private static final String msg = "未知错误";

	/**
	 * Null params return without any request, and batch-by-codes params are delegated before
	 * anything is fetched. A failed first request writes nothing, so the old rows stay.
	 */
	public static void queryCodeToDB(Context context, ApplistParams params) {
		if (params == null) {
			return;
		}
		if (params.isBatchByCodes()) {
			queryCodesToDB(context, params);
			return;
		}
		// This id keys the CategoryApp rows, the CategoryType and the codeStatus entry, so
		// changing ApplistParams.toString changes which stored list gets replaced.
		String catTypeId = params.toString();
		int page = 1;
		int row = 60;
		AppListResponse5 response5 = pro5.getAppListFromHttp(context, page,
				row, params);
		// Taken after the first request returns, so the logged times leave that request out.
		long startTime = System.currentTimeMillis();
		List<Application> appItems = new ArrayList<Application>();
		if (response5.getIsSuccess()) {
			CategoryType catType = new CategoryType();
			catType.setId(catTypeId);
			// The version is the response's expiry in milliseconds as a decimal string;
			// Long.valueOf turns it back into a number when codeStatus is updated.
			catType.setVersion(String.valueOf(response5.getExpireDate()
					.getTime()));
			catType.setPageTag(page);
			// Stores the server-reported total, not the number of apps actually written.
			catType.setCount(response5.getAllCount());
			int maxPage = Math.min(response5.getAllCount(), row);
			List<Application> newItems = response5.getApplicationItemList();
			// A successful response with a null list returns before the database is opened,
			// keeping the existing rows.
			if (newItems == null) {
				return;
			}
			appItems.addAll(newItems);
			for (int i = row + 1; i < maxPage; i += row) {
				AppListResponse5 orders = pro5.getAppListFromHttp(context, i,
						row, params);
				if (orders.getIsSuccess()) {
					List<Application> orderItems = orders
							.getApplicationItemList();
					if (orderItems != null) {
						appItems.addAll(orderItems);
					}
				}
			}
			// http请求结束
			LogHelper.d(TAG, "fetchAllVipfromHttp spend time: "
					+ (System.currentTimeMillis() - startTime) + "ms");
			// Holding the shared write lock across open, transaction and close serializes this
			// write with the batch path's write.
			synchronized (DBUtil.writeLock) {
				// 写数据库开始
				SQLiteDatabase db = null;
				try {
					db = DBUtil.openDatabase(context);
					db.beginTransaction();
					// Deleting first, inside the same transaction, makes the new list replace the
					// old one rather than merge with it.
					catDao.deleteCategoryApp(catTypeId, db);
					int count = appItems.size();
					for (int i = 0; i < count; i++) {
						Application app = appItems.get(i);
						CategoryApp catApp = new CategoryApp();
						// Order ids are 1-based in response order: the third app gets 3.
						catApp.setOrderId(i + 1);
						catApp.setTypeId(catTypeId);
						catApp.setPackageName(app.getPackageName());
						catApp.setVersionCode(app.getVersioncode());
						catDao.insertCategoryApp(catApp, db);
						// Tags the app with its list id before the upsert, so the stored app row
						// carries it.
						app.setCatTypeId(catTypeId);
						appDao.insertOrUpdateApp(app, db);
					}
					catTypeDao.insertOrUpdateCategoryType(catType, db);
					// 写数据库结束
					LogHelper.d(TAG, "queryAllVipToDB spend time: "
							+ (System.currentTimeMillis() - startTime) + "ms");
					LeApp.Constant.DBStatus.codeStatus.put(catTypeId,
							Long.valueOf(catType.getVersion()));
					db.setTransactionSuccessful();
				} catch (Exception e) {
					// Exceptions are logged, not rethrown, and the transaction is then left
					// unmarked as successful.
					LogHelper.e(TAG, msg, e);
				} finally {
					// Runs on every path out of the try, ending the transaction before closing the
					// database.
					DBUtil.endTransaction(db);
					DBUtil.closeDatabase(db);
				}
			}
		}
	}

	/**
	 * One batch request returns several AppListResponse5, one per code. Each one is filed under an
	 * id built from the caller's list type, category and remark flag plus that response's code. A
	 * failed batch request writes nothing.
	 */
	public static void queryCodesToDB(Context context, ApplistParams params) {
		int page = 1;
		int row = 64;
		BatchAppListResponse batchRes = pro5.getBatchAppListFromHttp(context,
				page, row, params);
		long startTime = System.currentTimeMillis();
		if (batchRes.getIsSuccess()) {
			int batchMaxPage = Math.min(batchRes.getMaxCount(), 60);
			int batchPageCount = batchRes.getAppListResponse5Count();// 每次获取分批Size
			// batchAppMap gathers each id's apps in arrival order; batchAppCount holds each id's
			// server-reported total.
			HashMap<String, List<Application>> batchAppMap = new HashMap<String, List<Application>>();
			HashMap<String, Integer> batchAppCount = new HashMap<String, Integer>();
			for (int k = 0; k < batchPageCount; k++) {
				AppListResponse5 categoryRes = batchRes.getAppListResponse5(k);
				if (categoryRes.getIsSuccess()) {
					// Only these four fields are copied, so no other field of the caller's params
					// affects the per-code id.
					ApplistParams aParams = new ApplistParams();
					aParams.setListType(params.getListType());
					aParams.setCategory(params.getCategory());
					aParams.setNeedRemark(params.getNeedRemark());
					aParams.setCode(categoryRes.getCode());
					String catTypeId = aParams.toString();
					// When a code repeats, the first response's own list object is stored and
					// later lists are appended to it.
					List<Application> appItems = batchAppMap.get(catTypeId);
					if (appItems == null) {
						appItems = categoryRes.getApplicationItemList();
						batchAppMap.put(catTypeId, appItems);
					} else {
						appItems.addAll(categoryRes.getApplicationItemList());
					}

					// A repeated code overwrites the total with the latest response's count.
					batchAppCount.put(catTypeId, categoryRes.getAllCount());
				}
			}
			// the start index after the loop is stored as the page tag
			int start;
			for (start = row + 1; start < batchMaxPage; start += row) {
				batchRes = pro5.getBatchAppListFromHttp(context, start, row, params);
				if (batchRes.getIsSuccess()) {
					batchPageCount = batchRes.getAppListResponse5Count();// 每次获取分批Size
					for (int k = 0; k < batchPageCount; k++) {
						AppListResponse5 categoryRes = batchRes
								.getAppListResponse5(k);
						if (categoryRes.getIsSuccess()) {
							ApplistParams aParams = new ApplistParams();
							aParams.setListType(params.getListType());
							aParams.setCategory(params.getCategory());
							aParams.setNeedRemark(params.getNeedRemark());
							aParams.setCode(categoryRes.getCode());
							String catTypeId = aParams.toString();
							List<Application> appItems = batchAppMap
									.get(catTypeId);
							if (appItems == null) {
								appItems = categoryRes.getApplicationItemList();
								batchAppMap.put(catTypeId, appItems);
							} else {
								appItems.addAll(categoryRes
										.getApplicationItemList());
							}
						}
					}
				}
			}

			LogHelper.d(
					TAG,
					"fetchAllVipfromHttp spend time: "
							+ (System.currentTimeMillis() - startTime)
							+ "ms in queryCodesToDB");

			synchronized (DBUtil.writeLock) {
				// 写数据库开始
				SQLiteDatabase db = null;
				try {
					db = DBUtil.openDatabase(context);
					db.beginTransaction();
					// HashMap key order is unspecified, so ids are not written in response order.
					Set<String> keys = batchAppMap.keySet();
					// One CategoryType object is reused: version and page tag are shared by every
					// id, while id and count are reset for each.
					CategoryType catType = new CategoryType();
					List<String> writtenIds = new ArrayList<String>();
					// batchRes holds whichever batch response was fetched last, and its expiry is
					// the version given to every id.
					long expireDate = batchRes.getExpireDate().getTime();
					catType.setVersion(String.valueOf(expireDate));
					catType.setPageTag(start);
					for (String catTypeId : keys) {
						catType.setId(catTypeId);
						catType.setCount(batchAppCount.get(catTypeId));
						// The delete runs before the empty check, so an id with no apps loses its
						// old rows but gets no CategoryType and no codeStatus entry.
						catDao.deleteCategoryApp(catTypeId, db);
						List<Application> appItems = batchAppMap.get(catTypeId);
						if (appItems == null || appItems.isEmpty()) {
							continue;
						}
						int count = appItems.size();
						for (int i = 0; i < count; i++) {
							Application app = appItems.get(i);
							CategoryApp catApp = new CategoryApp();
							catApp.setOrderId(i + 1);
							catApp.setTypeId(catTypeId);
							catApp.setPackageName(app.getPackageName());
							catApp.setVersionCode(app.getVersioncode());
							catDao.insertCategoryApp(catApp, db);
							app.setCatTypeId(catTypeId);
							appDao.insertOrUpdateApp(app, db);
						}
						// catApp至少有一条数据才执行保存catType
						catTypeDao.insertOrUpdateCategoryType(catType, db);
						// Only ids that received a CategoryType are collected, so only they get a
						// codeStatus entry.
						writtenIds.add(catTypeId);
					}
					db.setTransactionSuccessful();
					// The status map is updated only after the transaction is marked successful,
					// with the same expiry for every written id.
					for (String catTypeId : writtenIds) {
						LeApp.Constant.DBStatus.codeStatus.put(catTypeId,
								expireDate);
					}
					// 写数据库结束
					LogHelper.d(TAG, "queryCodesToDB spend time: "
							+ (System.currentTimeMillis() - startTime) + "ms");
				} catch (Exception e) {
					LogHelper.e(TAG, msg, e);
				} finally {
					DBUtil.endTransaction(db);
					DBUtil.closeDatabase(db);
				}
			}
		}
	}

	public static IAdDao getAdDao() {
		return adDao;
	}

	public static AppDataProvidor getAppProvidor() {
		return appProvidor;
	}
}
