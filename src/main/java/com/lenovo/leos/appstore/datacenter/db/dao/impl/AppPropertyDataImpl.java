package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.entity.AppProperty;

import java.util.ArrayList;
import java.util.List;

public class AppPropertyDataImpl {
	private static final String TAG = "AppPropertyDataImpl";
	private static final String TABLE_NAME = "AppProperty";
	private static final String QUERY_ALL = "SELECT * FROM " + TABLE_NAME;
	/**
	 * Type 0 is the property type that queryAllAppSHA1 reads.
	 */
	private static final String QUERY_ALL_SHA1 = QUERY_ALL + " where type = 0";

	/**
	 * Insert <AppProperty> to sqlite
	 * @param appProperty
	 * @param sqliteDatabase
	 * @return 1 if the row was inserted, 0 otherwise
	 */
	public int insert(final AppProperty appProperty, final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		ContentValues contentValues = new ContentValues();
		contentValues.put("packageName",
				appProperty.getPackageName());
		contentValues.put("versionCode",
                appProperty.getVersionCode());
		contentValues.put("type",
				appProperty.getPropertyType());
		contentValues.put("property",
                appProperty.getProperty());
		contentValues.put("stamp",
                appProperty.getStamp());

		long resultId = sqliteDatabase.insert(TABLE_NAME, "", contentValues);
		// insert reports failure as -1 rather than throwing.
		if (resultId == -1) {
			result = 0;
		} else {
			result = 1;
		}
		return result;
	}

	/**
	 * Insert <AppProperty> to sqlite
	 * @param updateList
	 * @param sqliteDatabase
	 * @return number of inserted rows
	 */
	public int insert(final List<AppProperty> updateList, final SQLiteDatabase sqliteDatabase) {
		// An empty list returns 0 without touching the database.
		int result = 0;
		int size = updateList.size();
		for (int i = 0; i < size; i++) {
			AppProperty appProperty = updateList.get(i);
			// Summing the 0/1 results gives the number of items stored. A failed item does not
			// stop the loop.
			result = result + insert(appProperty, sqliteDatabase);
		}
		return result;
	}

	/**
	 * Update <AppProperty> to sqlite
	 * @param appProperty
	 * @param sqliteDatabase
	 * @return number of updated rows
	 */
	public int update(final AppProperty appProperty, final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		ContentValues contentValues = new ContentValues();
		contentValues.put("versionCode",
                appProperty.getVersionCode());
		contentValues.put("property",
                appProperty.getProperty());
		contentValues.put("stamp",
                appProperty.getStamp());
		// Rows are matched by package and type, with the type bound as its decimal string. Package
		// name and type themselves are not changed. With no matching row nothing is inserted and 0
		// is returned.
		result = sqliteDatabase.update(TABLE_NAME, contentValues,
						"packageName"
								+ " = ? and "
								+ "type"
								+ " = ?",
						new String[] { appProperty.getPackageName(), appProperty.getPropertyType() + ""});
		return result;
	}

	/**
	 * Update <AppProperty> to sqlite
	 * @param updateList
	 * @param sqliteDatabase
	 * @return number of updated rows
	 */
	public int update(List<AppProperty> updateList, final SQLiteDatabase sqliteDatabase) {
		int result = 0;
		int size = updateList.size();
		for (int i = 0; i < size; i++) {
			AppProperty appProperty = updateList.get(i);
			result = result + update(appProperty, sqliteDatabase);
		}
		return result;
	}

	/**
	 * Delete all from sqlite
	 * @param sqliteDatabase
	 * @return number of deleted rows
	 */
	public int deleteAll(final SQLiteDatabase sqliteDatabase) {
		// An empty where clause removes every row in the table.
		return sqliteDatabase
				.delete(TABLE_NAME, "", null);
	}

	/**
	 * Delete by packagename from sqlite
	 * @param packageName
	 * @param sqliteDatabase
	 * @return number of deleted rows
	 */
	public int deleteByPkgName(final String packageName, final SQLiteDatabase sqliteDatabase) {
		return sqliteDatabase
				.delete(TABLE_NAME, "packageName" + " = ?", new String[] {packageName});
	}

	/**
	 * Query <AppProperty> list from sqlite
	 * @return List<AppProperty> list
	 */
	public List<AppProperty> queryAllAppSHA1(final SQLiteDatabase sqliteDatabase) {
		List<AppProperty> appSHA1List = new ArrayList<AppProperty>();
		Cursor cursor = null;
		try {
			// On error the failure is logged and the rows read so far are returned.
			cursor = sqliteDatabase.rawQuery(QUERY_ALL_SHA1, null);
			AppProperty ap = null;
			while (cursor.moveToNext()) {
				String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
				String versionCode = cursor.getString(cursor.getColumnIndex("versionCode"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				String property = cursor.getString(cursor.getColumnIndex("property"));
				String stamp = cursor.getString(cursor.getColumnIndex("stamp"));
				// Rows of any other type are left out of the list.
				if(type == 0) {
					ap = new AppProperty(packageName, versionCode, type, property, stamp);
					appSHA1List.add(ap);
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "getAppSHA1List:", e);
		} finally { // 记得关闭cursor，避免内存泄露
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return appSHA1List;
	}

}
