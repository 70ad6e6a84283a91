/*
 * Declares storage of visited categories: entries can be inserted from separate fields or from a
 * VisitedCategory, read back in full or as a set of strings, deleted, and reordered from a list.
 * Inserts return long where the deletes and the update return int.
 */
package com.lenovo.leos.appstore.datacenter.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.datacenter.db.entity.VisitedCategory;

import java.util.List;
import java.util.Set;

public interface IVisitedAppTypeDao {
    long insertVisitedCategory(SQLiteDatabase database, String name, String type, String code, String catName, String catCode, int filterOut);

    long insertVisitedCategory(SQLiteDatabase database, VisitedCategory visitedCategory);

    List<VisitedCategory> queryAllVisitedCategory(SQLiteDatabase database);

    int deleteVisitedCategory(SQLiteDatabase database, VisitedCategory visitedCategory);

    int deleteVisitedCategorys(long visitedCategoryId, SQLiteDatabase database);

    Set<String> queryOrderedVisitedCategory(SQLiteDatabase database);

    int updateOrderedVisitedCategory(SQLiteDatabase database, List<VisitedCategory> list);
}
