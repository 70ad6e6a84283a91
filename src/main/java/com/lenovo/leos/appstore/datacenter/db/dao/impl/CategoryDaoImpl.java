/*
 * Implements ICategoryDao over two SQLite tables. The category table holds category entries with
 * their display fields. The category_app table links a package name and version code to a typeId,
 * with an orderId used for sorting. The bulk inserts number items by their list position into
 * orderId, and the paged readers sort by orderId and apply LIMIT offset,count, so rows are read
 * back in the order they were written. getCatApp is the existence check that
 * insertOrUpdateCategoryApp relies on. Every method works on the SQLiteDatabase passed in, the
 * class keeps no state, and several write methods return 0 whatever rows they affected.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.dao.ICategoryDao;
import com.lenovo.leos.appstore.datacenter.db.entity.Category;
import com.lenovo.leos.appstore.datacenter.db.entity.CategoryApp;
import com.lenovo.leos.appstore.utils.ToolKit;

import java.util.ArrayList;
import java.util.List;

public class CategoryDaoImpl implements ICategoryDao {
	private static final String TAG = "CategoryDaoImpl";
	private static final String CATEGORY_TABLE_NAME = "category";
	private static final String CATEGORY_APP_TABLE_NAME = "category_app";
	private static final String ERROR_MESSAGE = "unknow error";

	/**
	 * Inserts rows in list order and overwrites each item's orderId with its index, so the
	 * caller's objects change too; a list of three gets orderIds 0, 1 and 2. It returns the list
	 * size, or 0 for a null list, not the number of rows insert accepted.
	 */
	@Override
	public int insertListCategoryApp(final List<CategoryApp> categoryApps, final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		if (categoryApps != null) {
			for (int i = 0; i < categoryApps.size(); i++){
				CategoryApp categoryApp = categoryApps.get(i);
				// The list index becomes the sort key that getCategoryApp later orders by.
				categoryApp.setOrderId(i);
				ContentValues contentValues = new ContentValues();
				 contentValues.put("packageName",
						 categoryApp.getPackageName());
				 contentValues.put("versionCode",
						 categoryApp.getVersionCode());
				 contentValues.put("typeId",
						 categoryApp.getTypeId());
				 contentValues.put("orderId",
						 categoryApp.getOrderId());
				 sqliteDatabase.insert(CATEGORY_APP_TABLE_NAME, "",
						 contentValues);
			}
			result = categoryApps.size();
		}
		return result;
	}

	/**
	 * Numbers items the same way as insertListCategoryApp: each Category's orderId is set to its
	 * list index before its row is written. It returns the list size, or 0 for a null list.
	 */
	@Override
	public int insertListCategory(final List<Category> categorys, final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		if(categorys != null) {
			for (int i = 0; i < categorys.size(); i++) {
				Category category = categorys.get(i);
				category.setOrderId(i);
				ContentValues contentValues = new ContentValues();
				contentValues.put("target", category.getTarget());
				contentValues.put("hasChild",
						category.getHasChild());
				contentValues.put("typeId",
						category.getTypeId());
				contentValues.put("orderId",
						category.getOrderId());
				contentValues.put("type_name",
						category.getTypeName());
				contentValues.put("app_count",
						category.getAppCount());
				contentValues.put("appType_id",
						category.getAppTypeId());
				contentValues.put("icon_addr",
						category.getIconAddr());
				contentValues.put("typeCode",
						category.getTypeCode());
				sqliteDatabase.insert(CATEGORY_TABLE_NAME, "", contentValues);
			}
			result = categorys.size();
		}
		return result;
	}

	/**
	 * Deletes only the link rows that match all three of package name, version code and typeId. It
	 * returns 0 whatever the delete removed.
	 */
	@Override
	public int deleteCategoryApp(final CategoryApp catApp,
                    final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		sqliteDatabase.delete(CATEGORY_APP_TABLE_NAME,
                        " packageName = ? and versionCode = ? and typeId = ? ", new String[] {
                                        catApp.getPackageName(), catApp.getVersionCode(),
                                        catApp.getTypeId()
                        });
		return result;
	}

	/**
	 * Removes every app link of one category id and returns 0.
	 */
	@Override
	public int deleteCategoryApp(final String typeId,
                    final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		sqliteDatabase.delete(CATEGORY_APP_TABLE_NAME,
                        " typeId = ? ", new String[] { typeId });
		return result;
	}

	/**
	 * Deletes the category rows whose typeId matches and returns 0 regardless of the count.
	 */
	@Override
	public int deleteCategory(final String typeId,
                    final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		sqliteDatabase.delete(CATEGORY_TABLE_NAME,
                        " typeId = ? ", new String[] { typeId });
		return result;
	}

	/**
	 * Counts the link rows for a typeId with count(*) aliased as allCount. A failed query is
	 * logged and gives 0, the same result as an empty category.
	 */
	@Override
	public int getCatAppCountByType(String type,
                    final SQLiteDatabase sqliteDatabase) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = sqliteDatabase.rawQuery(
					"SELECT count(*) as allCount  FROM "
							+ CATEGORY_APP_TABLE_NAME
							+ " where "
							+ "typeId"
							+ " = ? ", new String[]{type });
			if(cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("allCount"));
			}
		} catch (Exception e) {
			Log.e(TAG, ERROR_MESSAGE, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Returns a CategoryApp when at least one matching row exists, otherwise null. The object is
	 * built from the arguments, not from the row, so its orderId is left unset. A query error is
	 * logged and also yields null.
	 */
	@Override
	public CategoryApp getCatApp(final String typeId,
                    final String packageName, final String versionCode,
                    final SQLiteDatabase sqliteDatabase) {
		CategoryApp categoryApp = null;
		Cursor cursor = null;
				try {
					cursor = sqliteDatabase.rawQuery(
							"SELECT *  FROM "+ CATEGORY_APP_TABLE_NAME
							+ " where " + "typeId"
							+ " = ? and " + "packageName"
							+ " = ? and " + "versionCode"
							+ " = ? ", new String[] { typeId, packageName,
									versionCode });
					if (cursor.moveToFirst()) {
						categoryApp = new CategoryApp();
						categoryApp.setPackageName(packageName);
						categoryApp.setVersionCode(versionCode);
						categoryApp.setTypeId(typeId);
					}
				} catch (Exception e) {
					Log.e(TAG, ERROR_MESSAGE, e);
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
		return categoryApp;
	}

	/**
	 * First looks the row up through getCatApp, then updates it if found or inserts it if not. All
	 * four columns, orderId included, are written in either case. The lookup and the write run as
	 * separate statements, and the method returns 0 in both branches.
	 */
	@Override
	public int insertOrUpdateCategoryApp(final CategoryApp categoryApp,
                    final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		ContentValues contentValues = new ContentValues();
		contentValues.put("packageName",
				categoryApp.getPackageName());
		contentValues.put("versionCode",
                categoryApp.getVersionCode());
		contentValues.put("typeId",
				categoryApp.getTypeId());
		contentValues.put("orderId",
                categoryApp.getOrderId());
		// getCatApp also returns null after a logged query error, and that leads to the insert
		// branch as well.
		if (getCatApp(categoryApp.getTypeId(),
                categoryApp.getPackageName(), categoryApp.getVersionCode(),
                        sqliteDatabase) == null) {
			sqliteDatabase.insert(CATEGORY_APP_TABLE_NAME,
					"", contentValues);
		} else {
			sqliteDatabase.update(CATEGORY_APP_TABLE_NAME,
                            contentValues, " typeId = ? and packageName = ? and versionCode = ? ",
                            new String[] { categoryApp.getTypeId(), categoryApp.getPackageName(),
                                            categoryApp.getVersionCode()
                            });
		}

		return result;
	}

	/**
	 * Counts rows in the category table, not category_app, that have the given typeId. Errors are
	 * logged and come back as 0.
	 */
	@Override
	public int getSubCatCountByType(String type,
                    final SQLiteDatabase sqliteDatabase) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = sqliteDatabase.rawQuery(
					"SELECT count(*) as allCount  FROM "
							+ CATEGORY_TABLE_NAME
							+ " where "
							+ "typeId"
							+ " = ? ", new String[]{type });
			if(cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("allCount"));
			}
		} catch (Exception e) {
			Log.e(TAG, ERROR_MESSAGE, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}
	
	
	/**
	 * Reads one page of links for a typeId, sorted by orderId ascending. start is treated as
	 * 1-based: the offset bound is start - 1, so start 1 with limit 20 reads rows 0 through 19 of
	 * the sorted set.
	 */
	@Override
	public List<CategoryApp> getCategoryApp(final String type, final int start,
			final int limit,final SQLiteDatabase sqliteDatabase) {
		List<CategoryApp> categoryAppList = new ArrayList<CategoryApp>();
		Cursor cursor = null;
		try {
			cursor = sqliteDatabase.rawQuery(
					"SELECT *  FROM "
							+ CATEGORY_APP_TABLE_NAME
							+ " where "
							+ "typeId"
							+ " = ? "+" order by "
							+ "orderId"
							+ " asc limit ?,?", new String[]{type,String.valueOf(start-1),String.valueOf(limit) });
			while (cursor.moveToNext()) {
				CategoryApp categoryApp = new CategoryApp();
				String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
				String versionCode = cursor.getString(cursor.getColumnIndex("versionCode"));
				String typeId = cursor.getString(cursor.getColumnIndex("typeId"));
				String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
				categoryApp.setOrderId((ToolKit.convertInteger(orderId)));
				categoryApp.setPackageName(packageName);
				categoryApp.setTypeId(typeId);
				categoryApp.setVersionCode(versionCode);
				categoryAppList.add(categoryApp);
			}
		} catch (Exception e) {
			Log.e(TAG, ERROR_MESSAGE, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return categoryAppList;
	}
	
	/**
	 * Pages category rows for a typeId by orderId. Unlike getCategoryApp, start is used directly
	 * as the zero-based offset, so start 0 with limit 10 reads the first ten rows.
	 */
	@Override
	public List<Category> getSubCategory(final String type, final int start,
			final int limit, final SQLiteDatabase sqliteDatabase) {
		List<Category> categoryList = new ArrayList<Category>();
		Cursor cursor = null;
		try {
			cursor = sqliteDatabase.rawQuery(
					"SELECT *  FROM "
							+ CATEGORY_TABLE_NAME
							+ " where "
							+ "typeId"
							+ " = ? "+" order by "
							+ "orderId"
							+ " asc limit ?,?", new String[]{type,String.valueOf(start),String.valueOf(limit) });
			// Every column is read as a string and copied into the Category; only orderId is
			// converted back to an int.
			while (cursor.moveToNext()) {
				Category category = new Category();
				String target = cursor.getString(cursor.getColumnIndex("target"));
				String hasChild = cursor.getString(cursor.getColumnIndex("hasChild"));
				String typeId = cursor.getString(cursor.getColumnIndex("typeId"));
				String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
				String typeName = cursor.getString(cursor.getColumnIndex("type_name"));
				String appCount = cursor.getString(cursor.getColumnIndex("app_count"));
				String appTypeId = cursor.getString(cursor.getColumnIndex("appType_id"));
				String iconAddr = cursor.getString(cursor.getColumnIndex("icon_addr"));
				String typeCode = cursor.getString(cursor.getColumnIndex("typeCode"));
				category.setAppCount(appCount);
				category.setAppTypeId(appTypeId);
				category.setHasChild(hasChild);
				category.setIconAddr(iconAddr);
				category.setOrderId(ToolKit.convertInteger(orderId));
				category.setTarget(target);
				category.setTypeName(typeName);
				category.setTypeCode(typeCode);
				category.setTypeId(typeId);
				categoryList.add(category);
			}
		} catch (Exception e) {
			Log.e(TAG, ERROR_MESSAGE, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return categoryList;
	}
	
	/**
	 * Inserts a single link row with no existence check, so nothing in this code stops a second
	 * call from storing a second row for the same app. It returns 0.
	 */
	@Override
	public int insertCategoryApp(final CategoryApp categoryApp,
			final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		ContentValues contentValues = new ContentValues();
		contentValues.put("packageName",
				categoryApp.getPackageName());
		contentValues.put("versionCode",
				categoryApp.getVersionCode());
		contentValues
				.put("typeId", categoryApp.getTypeId());
		contentValues.put("orderId",
				categoryApp.getOrderId());

			sqliteDatabase.insert(CATEGORY_APP_TABLE_NAME, "",
					contentValues);
		
		
		return result;
	}

	/**
	 * Removes the links of one category whose orderId is at least start and below limit. Here
	 * limit works as an end position, not a count: start 20 with limit 40 removes orderIds 20 to
	 * 39. It returns 0.
	 */
	@Override
	public int deleteCategoryApp(final String catagoryId, final int start,
			final int limit, final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		sqliteDatabase.delete(CATEGORY_APP_TABLE_NAME,
				" typeId = ? and orderId >= ? and orderId < ? ", new String[] {
						catagoryId, String.valueOf(start), String.valueOf(limit) });
		return result;
	}

	/**
	 * Writes one category row using its current orderId, with no duplicate check. Unlike
	 * insertListCategory, it does not renumber orderId. It returns 0.
	 */
	@Override
	public int insertCategory(final Category category,
			final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		ContentValues contentValues = new ContentValues();
		contentValues.put("target", category.getTarget());
		contentValues.put("hasChild",
				category.getHasChild());
		contentValues
				.put("type_name", category.getTypeName());
		contentValues
				.put("app_count", category.getAppCount());
		contentValues.put("appType_id",
				category.getAppTypeId());
		contentValues.put("icon_addr",
				category.getIconAddr());
		contentValues.put("typeCode",
				category.getTypeCode());
		contentValues.put("typeId", category.getTypeId());
		contentValues.put("orderId", category.getOrderId());

				sqliteDatabase.insert(CATEGORY_TABLE_NAME, "",
						contentValues);
		
		return result;
	}
}
