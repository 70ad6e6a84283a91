/*
 * Declares lookup, insert, update, insert-or-update and delete of category types, plus reading
 * them all, each on a caller-supplied SQLiteDatabase; lookup takes a code while deletion takes a
 * type.
 */
package com.lenovo.leos.appstore.datacenter.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.datacenter.db.entity.CategoryType;

import java.util.List;

public interface ICategoryTypeDao {
    CategoryType getCategoryType(String code, SQLiteDatabase sqLiteDatabase);

    int insertCategoryType(CategoryType categoryType, SQLiteDatabase sqLiteDatabase);

    int deleteCategoryType(String type, SQLiteDatabase sqLiteDatabase);

    int updateCategoryType(CategoryType categoryType, SQLiteDatabase sqLiteDatabase);

    int insertOrUpdateCategoryType(CategoryType categoryType, SQLiteDatabase sqLiteDatabase);

    List<CategoryType> getAllCategoryType(SQLiteDatabase sqLiteDatabase);
}
