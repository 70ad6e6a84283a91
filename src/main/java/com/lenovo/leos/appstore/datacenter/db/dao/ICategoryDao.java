/*
 * Declares the category operations: counts by type, windowed reads of subcategories and of
 * category apps, single and bulk inserts, and several ways to delete category-app entries. Each
 * call runs on a SQLiteDatabase supplied by the caller.
 */
package com.lenovo.leos.appstore.datacenter.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.datacenter.db.entity.Category;
import com.lenovo.leos.appstore.datacenter.db.entity.CategoryApp;

import java.util.List;

public interface ICategoryDao {

    int getCatAppCountByType(String type, SQLiteDatabase db);

    int getSubCatCountByType(String type, SQLiteDatabase db);

    /**
     * position and resultSize describe a window of rows; getCategoryApp below takes a page index
     * in place of a row position.
     */
    List<Category> getSubCategory(String code, int position, int resultSize, SQLiteDatabase db);

    List<CategoryApp> getCategoryApp(String catCode, int pageIndex, int resultSize, SQLiteDatabase db);

    CategoryApp getCatApp(String category, String category2, String reserved, SQLiteDatabase db);

    int insertListCategoryApp(List<CategoryApp> catAppList, SQLiteDatabase db);

    int insertListCategory(List<Category> catList, SQLiteDatabase db);

    int insertCategoryApp(CategoryApp catApp, SQLiteDatabase db);

    int insertCategory(Category cat, SQLiteDatabase db);

    int deleteCategoryApp(CategoryApp catApp, SQLiteDatabase db);

    /**
     * Deletion is overloaded: by a whole entry, by one category code, or by a type with a position
     * and size window.
     */
    int deleteCategoryApp(String categoryCode, SQLiteDatabase db);

    int deleteCategoryApp(String categoryType, int position, int resultSize, SQLiteDatabase db);

    int insertOrUpdateCategoryApp(CategoryApp catApp, SQLiteDatabase db);

    int deleteCategory(String reserved, SQLiteDatabase db);
}
