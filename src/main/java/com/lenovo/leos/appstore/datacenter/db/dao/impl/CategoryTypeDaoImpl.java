/*
 * Reads and writes rows of the category_type SQLite table, mapping the id, typeName, version,
 * count and pageTag columns to and from CategoryType objects. Every method uses the SQLiteDatabase
 * the caller passes in and never opens or closes it. Both read methods close their Cursor in a
 * finally block and turn any exception into a log entry instead of throwing it.
 * insertOrUpdateCategoryType calls getCategoryType first, and that result decides whether it
 * inserts or updates. The plain delete, insert and update methods return 0 whatever the database
 * call reports.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.dao.ICategoryTypeDao;
import com.lenovo.leos.appstore.datacenter.db.entity.CategoryType;

import java.util.ArrayList;
import java.util.List;

public class CategoryTypeDaoImpl implements ICategoryTypeDao {
	
	/**
	 * Log tag and fixed message shared by every catch block in this class.
	 */
	private static final String tag = "CategoryTypeDaoImpl";
	private static final String msg = "unknow error";
	private static final String TABLE_NAME = "category_type";
	
	
    @Override
	public int deleteCategoryType(String categoryTypeId, SQLiteDatabase db){
		// The row count from db.delete is not passed back, so callers get 0 whether zero, one or
		// many rows matched.
		db.delete(TABLE_NAME, "id = ?", new String[]{categoryTypeId});
		return 0;
	}
	
	@Override
	public List<CategoryType> getAllCategoryType(SQLiteDatabase db) {
		List<CategoryType> categoryTypeList = new ArrayList<CategoryType>();
		Cursor cursor = null;
		try{
			// No ORDER BY clause, so the list follows whatever row order SQLite returns.
			String sql = "SELECT *  FROM "+ TABLE_NAME;//不是按version从新到老排序查询
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				// Columns are looked up by name, so the column order in the table does not matter.
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				int pageTag = cursor.getInt(cursor.getColumnIndex("pageTag"));
				
				CategoryType ct = new CategoryType();
				ct.setId(id);
				ct.setTypeName(typeName);
				ct.setVersion(version);
				ct.setCount(count);
				ct.setPageTag(pageTag);
				categoryTypeList.add(ct);
			}
					
		}catch (Exception e) {
			Log.e(tag, msg, e);
		} finally {
			// Runs on success and on failure, so the cursor is released on either path.
			if ((cursor != null) && (!cursor.isClosed())){
				cursor.close();
			}
		}
		return categoryTypeList;
	}
	
	@Override
	public CategoryType getCategoryType(String categoryTypeId,
			SQLiteDatabase db) {

		// Created before the query but returned only when a row is found.
		CategoryType ct = new CategoryType();
		
		Cursor cursor = null;
		try{
			String sql = "SELECT *  FROM "+ TABLE_NAME + " where id = ? ";//不是按version从新到老排序查询
			cursor = db.rawQuery(sql, new String[]{categoryTypeId});
			// Only the first matching row is read, so if two rows share an id the later ones are
			// ignored.
			if (cursor.moveToFirst()){
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				int pageTag = cursor.getInt(cursor.getColumnIndex("pageTag"));
				
				ct.setId(id);
				ct.setTypeName(typeName);
				ct.setVersion(version);
				ct.setCount(count);
				ct.setPageTag(pageTag);
			}else{
				// Returning from inside try still runs the finally block, so the cursor is closed.
				return null;
			}
					
		}catch (Exception e) {
			Log.e(tag, msg, e);
			// Also null, so a caller cannot tell a query error apart from a missing id.
			return null;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())){
				cursor.close();
			}
		}
		
		return ct;
	}
	
	@Override
	public int insertCategoryType(CategoryType categoryType, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("id", categoryType.getId());
		values.put("typeName", categoryType.getTypeName());
		values.put("version", categoryType.getVersion());
		values.put("count", categoryType.getCount());
		values.put("pageTag", categoryType.getPageTag());
		// values always holds five columns, so the null-column argument never comes into play.
		db.insert(TABLE_NAME, "", values);
		return 0;
	}
	
	@Override
	public int insertOrUpdateCategoryType(CategoryType categoryType, SQLiteDatabase sd) {
		try {
			ContentValues values = new ContentValues();
			values.put("id", categoryType.getId());
			values.put("typeName", categoryType.getTypeName());
			values.put("version", categoryType.getVersion());
			values.put("count", categoryType.getCount());
			values.put("pageTag", categoryType.getPageTag());
			// A null here means either no row or a failed lookup; in both cases the next step
			// attempts an insert.
			CategoryType ct = getCategoryType(categoryType.getId(), sd);
			if (ct == null) {
				sd.insert(TABLE_NAME, "", values);
			} else {
				sd.update(TABLE_NAME, values, "id = ?", new String[]{categoryType.getId()});
			}
		} catch (Exception e) {
			Log.e(tag, msg, e);
			return -1;
		}
		// Any exception in the block is logged and -1 is returned; otherwise this returns 0.
		return 0;
	}
	
	@Override
	public int updateCategoryType(CategoryType categoryType, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("id", categoryType.getId());
		values.put("typeName", categoryType.getTypeName());
		values.put("version", categoryType.getVersion());
		values.put("count", categoryType.getCount());
		values.put("pageTag", categoryType.getPageTag());
		// If no row has this id nothing changes, and the method still returns 0.
		db.update(TABLE_NAME, values, "id = ?", new String[]{categoryType.getId()});
		return 0;
	}
	
}
