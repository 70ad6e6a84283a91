/*
 * Records visits to app categories in SQLite and keeps a short list of the most-visited ones. Each
 * category is stored once in VisitedCategoryType, keyed by its client code, with parent_id
 * pointing at its parent category's row. Each visit is a row in VisitedAppType whose url_id points
 * at a category row. The insert paths first look up or create the category row, creating missing
 * parent rows first, and only then write the visit row. Reads purge expired visits and count
 * visits per category, and OrderedVisitedType is rebuilt from a category tree in one transaction.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lenovo.leos.appstore.datacenter.db.dao.IVisitedAppTypeDao;
import com.lenovo.leos.appstore.datacenter.db.entity.VisitedCategory;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VisitedAppTypeDaoImpl implements IVisitedAppTypeDao {
	
	/**
	 * Groups visit rows by category, so visits is the number of visit rows with a non-null visits
	 * value, not their sum: three rows for url_id 5 give 3 even if one row stores visits 4.
	 */
	private static final String SELECT_ALL_VISITED = 
			"select count(VisitedAppType.visits) as visits"
			+ ",VisitedAppType.url_id as url_id"
			+ ",VisitedCategoryType.client_code as client_code"
			+ ",VisitedCategoryType.server_id as server_id"
			+ ",VisitedCategoryType.server_code as server_code"
			+ " from VisitedAppType,VisitedCategoryType"
			+ " where VisitedCategoryType.id = VisitedAppType.url_id"
			+ " group by url_id;";

	/**
	 * SQLiteDatabase.insert also returns -1 on failure, so one check covers both lookups and
	 * inserts. First-level rows are also stored with this value as parent_id.
	 */
	private static final int FAIL_ID = -1;
	private static final String TAG = "VisitedCategory";
	/**
	 * An id of "-1" marks the "all" entry under a parent, and the visit is counted on the parent's
	 * row.
	 */
	private static final String ALL_ID = "-1";

	/**
	 * Returns null for a null category. Otherwise it copies the entity's fields and uses the given
	 * parent row id.
	 */
	private ContentValues buildVisitedCategegoryContentValues(VisitedCategory visitedCategory, long parentId) {
		if (null == visitedCategory) {
			return null;
		}

		return buildVisitedCategegoryContentValues(visitedCategory.getClientCode(), visitedCategory.getTypeLevel(), visitedCategory.getCategoryType(), visitedCategory.getId(), visitedCategory.getCode(), parentId);
	}

	/**
	 * The server id and code go into server_id and server_code, which queryAllVisitedCategory
	 * reads back.
	 */
	private ContentValues buildVisitedCategegoryContentValues(String clientCode, int typeLevel, String type, String id, String code, long parentId) {
		ContentValues values = new ContentValues();
		values.put("client_code", clientCode);
		values.put("type_level", typeLevel);
		values.put("category_type", type);
		values.put("server_id", id);
		values.put("server_code", code);
		values.put("parent_id", parentId);
		return values;
	}

	private long getTargetUrlId(SQLiteDatabase db, VisitedCategory visitedCategory) {
		if (null == visitedCategory) {
			return FAIL_ID;
		}

		return getTargetUrlId(db, visitedCategory.getClientCode());
	}
	
	/**
	 * Returns the id of the first row whose client_code matches. It returns -1 when there is no
	 * match or the query throws, and the cursor is closed either way.
	 */
	private long getTargetUrlId(SQLiteDatabase db, String clientCode){
		long result = FAIL_ID;
		Cursor cursor = null;
		try {
			 cursor = db.rawQuery("select id from VisitedCategoryType where client_code = ?",
					new String[] { clientCode });
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				result = cursor.getLong(cursor.getColumnIndex("id"));
			}
		} catch (Exception ex) {
			LogHelper.w(TAG, "", ex);
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the new row id, or -1 if insert fails or throws.
	 */
	private long insertVisitedCategoryTypeByClientCode(SQLiteDatabase db, String clientCode, int typeLevel, String type, String id, String code, long parentId) {
		long result = FAIL_ID;

		try {
			ContentValues values = buildVisitedCategegoryContentValues(clientCode, typeLevel, type, id, code, parentId);
			result = db.insert("VisitedCategoryType", null, values);
		} catch (Exception ex) {
			LogHelper.w(TAG, "insert id=" + id + ",code=" + code, ex);
		}

		return result;
	}
	
	/***
	 * Add a level one Category
	 * @return
	 * 		url id, ==-1 if fail
	 */
	private long insertVisitedLevelFirstTargetUrl(SQLiteDatabase db, VisitedCategory visitedCategory) {
		// Reuses an existing row with the same client code, so repeated calls do not add
		// duplicates. A new row gets parent_id -1. An exception from this insert is not caught
		// here.
		long result = getTargetUrlId(db, visitedCategory);
		if (result == FAIL_ID) {
			result = db.insert("VisitedCategoryType", null, 
					buildVisitedCategegoryContentValues(visitedCategory, FAIL_ID));
		}

		return result;
	}

	/**
	 * Returns -1 when the category has no parent. If the category's own row exists, its id is
	 * returned unchanged. Otherwise the parent's row is found or created, and its id becomes the
	 * new row's parent_id.
	 */
	private long insertVisitedLevelSecondTargetUrl(SQLiteDatabase db, VisitedCategory visitedCategory) {
		long result = FAIL_ID;
		VisitedCategory parent = visitedCategory.getParent();
		if (null == parent) {
			LogHelper.w(TAG, "二级分类应该有父类!!! ");
		} else {
			result = getTargetUrlId(db, visitedCategory);
			if (result == FAIL_ID) {
				long temp = getTargetUrlId(db, parent);
				if (temp == FAIL_ID) {
					temp = insertVisitedLevelFirstTargetUrl(db, parent);
					if (temp == FAIL_ID) {
						LogHelper.w(TAG, "为二级分类添加其父类的TargetUrl失败!!!");
						return FAIL_ID;
					}
				}

				result = db.insert("VisitedCategoryType", null, 
						buildVisitedCategegoryContentValues(visitedCategory, temp));
			}
		}

		return result;
	}

	/**
	 * Needs both a parent and a grandparent. Resolving the second-level row also creates the
	 * first-level row if it is missing, so the whole chain exists before this row is inserted
	 * under the second-level row's id.
	 */
	private long insertVisitedLevelThirdTargetUrl(SQLiteDatabase db, VisitedCategory visitedCategory) {
		long result = FAIL_ID;
		VisitedCategory parent = visitedCategory.getParent();
		if (null == parent) {
			LogHelper.w(TAG, "三级分类应该有二级父类!!! ");
		} else if (null == parent.getParent()) {
			LogHelper.w(TAG, "三级分类应该有一级父类!!! ");
		} else {
			long secondLevelUrlId = insertVisitedLevelSecondTargetUrl(db, visitedCategory.getParent());
			if (secondLevelUrlId == FAIL_ID) {
				LogHelper.w(TAG, "为此三级分类添加二级分类失败!!!Name=" + visitedCategory.getName());
			} else {
				result = db.insert("VisitedCategoryType", null, 
						buildVisitedCategegoryContentValues(visitedCategory, secondLevelUrlId));
			}
		}

		return result;
	}

	/***
	 * Add a target url for Category
	 * @return
	 * 		url id, ==-1 if fail
	 */
	private long insertVisitedTargetUrl(SQLiteDatabase db, VisitedCategory visitedCategory) {
		// Chooses the insert path by type level. Any other level returns -1. Exceptions from the
		// unguarded inserts in the level helpers are caught here and also give -1.
		long result = FAIL_ID;
		int typeLevel = visitedCategory.getTypeLevel();

		try {
			if (typeLevel == VisitedCategory.TYPE_LEVEL_THIRD) {
				// three level one category
				result = insertVisitedLevelThirdTargetUrl(db, visitedCategory);
			} else if (typeLevel == VisitedCategory.TYPE_LEVEL_SECOND) {
				// two level one category
				result = insertVisitedLevelSecondTargetUrl(db, visitedCategory);
			} else if (typeLevel == VisitedCategory.TYPE_LEVEL_FIRST) {
				// one level one category
				result = insertVisitedLevelFirstTargetUrl(db, visitedCategory);
			}
		} catch (Exception ex) {
			LogHelper.w(TAG, "add target url fail", ex);
		}

		return result;
	}

	/**
	 * Returns the new visit row's id, or -1.
	 */
	private long intsertVisited(SQLiteDatabase db, long urlId, long time,int count) {
		long result = FAIL_ID;
	
		try {
			ContentValues values = new ContentValues();
			values.put("url_id", urlId);
			values.put("visit_time", time);
			values.put("visits", count);
			result = db.insert("VisitedAppType", null, values);
		} catch (Exception ex) {
			LogHelper.w(TAG, "", ex);
		}
	
		return result;
	}

	/**
	 * Finds the category row by client code and builds the chain only when it is missing. It then
	 * stores one visit row with the entity's visit time and count. It returns that row's id, or -1
	 * for null input or any failure.
	 */
	@Override
	public long insertVisitedCategory(SQLiteDatabase db,	VisitedCategory visitedCategory) {
		long result = FAIL_ID;
		if (null == visitedCategory) {
			LogHelper.w(TAG, "添加分类访问失败，添加对象对空!!!");
		} else {
			try {
				long urlId = getTargetUrlId(db, visitedCategory);
				if (urlId == FAIL_ID) {
					urlId = insertVisitedTargetUrl(db, visitedCategory);
					if (urlId == FAIL_ID) {
						LogHelper.w(TAG, "获取该分类对应的UrlId失败!!!Name=" + visitedCategory.getName());
						return result;
					}
				}
		
				result = intsertVisited(db, urlId, visitedCategory.getVisitTime(),visitedCategory.getVisits());
			} catch (Exception ex) {
				LogHelper.w(TAG, "", ex);
				result = FAIL_ID;
			}
		}
	
		return result;
	}

	/**
	 * Builds client codes from raw strings instead of an entity. A parent row, at typeLevel - 1
	 * and with UNKNOWN_PARENT_ID as its own parent, is resolved or created only when both pid and
	 * pcode are non-empty. Otherwise parentIdUrlId stays -1.
	 */
	@Override
	public long insertVisitedCategory(SQLiteDatabase db, String type, String id,
			String code, String pid, String pcode, int typeLevel) {
		
		long parentIdUrlId = FAIL_ID;
		
		if(!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(pcode)){
			String parentClientCode = VisitedCategory.getClientCode(type, pid, pcode, typeLevel - 1);
			parentIdUrlId = getTargetUrlId(db, parentClientCode);
			if(FAIL_ID == parentIdUrlId){
				parentIdUrlId = insertVisitedCategoryTypeByClientCode(db, parentClientCode, typeLevel-1, type, pid, pcode, VisitedCategory.UNKNOWN_PARENT_ID);
				if (parentIdUrlId == FAIL_ID) {
					LogHelper.w(TAG, "添加二级分类失败!!!id=" + pid + ",code=" + pcode);
					return FAIL_ID;
				}
			}
		}
		
		long result = FAIL_ID;
		// For the "all" entry, one visit stamped with the current time is counted on the parent's
		// row.
		if(ALL_ID.equals(id)){
			//全部信息时，插入父分类
			result = intsertVisited(db, parentIdUrlId, System.currentTimeMillis(),1); 
		}else{
			// Finds or creates the category's own row under parentIdUrlId, then records one visit
			// stamped with the current time.
			String clientCode = VisitedCategory.getClientCode(type, id, code, typeLevel);
			long targetUrlId = getTargetUrlId(db, clientCode);
			if(FAIL_ID == targetUrlId){
				targetUrlId = insertVisitedCategoryTypeByClientCode(db, clientCode, typeLevel, type, id, code, parentIdUrlId);
				// Returns when this insert failed, so no visit is stored with url_id -1.
				if (targetUrlId == FAIL_ID) {
					LogHelper.w(TAG, "添加tag分类失败!!!id=" + id + ",code=" + code);
					return FAIL_ID;
				}
			}
			
			result = intsertVisited(db, targetUrlId, System.currentTimeMillis(),1);			
		}
		
		return result;
	}

	@Override
	public List<VisitedCategory> queryAllVisitedCategory(SQLiteDatabase db) {
		List<VisitedCategory> list = new ArrayList<VisitedCategory>();

		Cursor cursor = null;
		// Deleting visits older than getExpireTime() first means the counts below cover only
		// unexpired visits.
		try {
			//delete the old data
			db.execSQL("delete from VisitedAppType where visit_time < "
					+ VisitedCategory.getExpireTime());

			// query visited category
			cursor = db.rawQuery(SELECT_ALL_VISITED, null);

			// The getCount and moveToFirst guard makes an empty result give an empty list. Column
			// indexes are resolved once, outside the loop.
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				int columnIndexOfVisits = cursor.getColumnIndex("visits");
				int columnIndexOfClientCode = cursor.getColumnIndex("client_code");
				int columnIndexOfId = cursor.getColumnIndex("server_id");
				int columnIndexOfCode = cursor.getColumnIndex("server_code");
				do {
					// Only visits, client code, server id and server code are filled in. Type
					// level, parent and url_id are left unset.
					VisitedCategory category = new VisitedCategory();
					category.setVisits(cursor.getInt(columnIndexOfVisits));
					category.setClientCode(cursor.getString(columnIndexOfClientCode));
					category.setId(cursor.getString(columnIndexOfId));
					category.setCode(cursor.getString(columnIndexOfCode));
					list.add(category);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			LogHelper.w(TAG, "", ex);
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return list;
	}

	@Override
	public int deleteVisitedCategory(SQLiteDatabase db,	VisitedCategory visitedCategory) {
		return 0;
	}

	@Override
	public int deleteVisitedCategorys(long currentTime,
			SQLiteDatabase db) {
		return 0;
	}

	@Override
	public Set<String> queryOrderedVisitedCategory(SQLiteDatabase db) {
		// Collects every stored client code, so duplicates collapse into one. An error gives the
		// set built so far.
		Cursor cursor = null;
		Set<String> set = new HashSet<String>();
		try {
			cursor = db.rawQuery("select client_code from OrderedVisitedType", null);
			if(null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()){
				do {
					set.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			LogHelper.w(TAG, "", ex);
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return set;
	}

	/**
	 * Clearing and refilling happen in one transaction. If saving throws, setTransactionSuccessful
	 * is skipped and endTransaction rolls back, so the previous rows stay. The return value is
	 * always 0.
	 */
	@Override
	public int updateOrderedVisitedCategory(SQLiteDatabase db, List<VisitedCategory> tagData) {
		db.beginTransaction();
		try {
			// With an empty where clause, Android deletes every row in the table.
			db.delete("OrderedVisitedType", "", null);
			saveOrderedVisitedCategory(db, tagData, System.currentTimeMillis());
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			LogHelper.w(TAG, "", ex);
		} finally {
			db.endTransaction();
		}
		
		return 0;
	}
	
	/**
	 * Lists with fewer than two entries are skipped, together with their sub-lists. The quota per
	 * list is set by the first entry's level: 1 by default, 2 for second level and 4 for third
	 * level.
	 */
	private void saveOrderedVisitedCategory(SQLiteDatabase db, List<VisitedCategory> visitedCategory, long orderTime) {
		if(null == visitedCategory || visitedCategory.size() < 2){
			return;
		}

		int size = 1;
		if(VisitedCategory.TYPE_LEVEL_SECOND == visitedCategory.get(0).getTypeLevel()){
			size = 2;
		}else if(VisitedCategory.TYPE_LEVEL_THIRD == visitedCategory.get(0).getTypeLevel()){
			size = 4;
		}
		
		// count counts only inserted rows. For a third-level list with visits [5, 0, 3, 2, 1, 1],
		// the 5, 3, 2 and first 1 are inserted, and the last 1 exceeds the quota of 4.
		int count = 0;
		for (int i = 0; i < visitedCategory.size(); i++) {
			VisitedCategory visitedType = visitedCategory.get(i);
			// An entry with zero visits is neither inserted nor descended into.
			if(0 != visitedType.getVisits()){
				if(count < size){
					ContentValues values = new ContentValues();
					values.put("visits", visitedType.getVisits());
					values.put("order_time", orderTime);
					values.put("client_code", visitedType.getClientCode());
					db.insert("OrderedVisitedType", null, values);
					count++;
				}
				
				//save all sub category
				List<VisitedCategory> subCategory = visitedType.getAllSubVisitedCategories();
				// Entries past the quota still recurse. Every level shares the same orderTime.
				saveOrderedVisitedCategory(db, subCategory, orderTime);
			}
		}
	}

}
