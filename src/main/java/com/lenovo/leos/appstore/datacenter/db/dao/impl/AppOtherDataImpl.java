/*
 * Reads and writes rows of the AppOtherDatas table through a SQLiteDatabase the caller passes in.
 * Each row holds a package name, a version code, a data type string and a free-form detail column.
 * inserOtherDataAndList turns a list of Application objects into rows of one type, the two delete
 * methods remove rows by type or by package and type, and three readers select every row of one
 * type into a map or a list. Only the type "vendorAppInfo" writes the application signature into
 * detail and reads it back from there. The class keeps no state, so the database handle's lifetime
 * and any transaction belong to the caller.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.entity.AppOtherData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppOtherDataImpl {
	private static final String TAG = "AppOtherDataImpl";
	private static final String TABLE_NAME = "AppOtherDatas";
	private static final String ERROR_MESSAGE = "unknow error";

    /**
     * Removes the rows that match both the package name and the data type of the given record. The
     * delete's own return value is not used, so this method returns 0 whatever was removed.
     */
    public int deletAppOtherDataByPkgNameAndDataType(final AppOtherData appOtherData,
                    final SQLiteDatabase sqliteDatabase) {
        int result = 0;
        sqliteDatabase.delete(TABLE_NAME
                        , "packageName = ? and datatype = ?"
                        , new String[] { appOtherData.getPackageName(), appOtherData.getDataType() });
        return result;
    }

    /**
     * Removes every row of one data type, whatever its package. It returns 0 no matter how many
     * rows were deleted.
     */
    public int deletAppOtherDataByDataType(final String dataType,
                    final SQLiteDatabase sqliteDatabase) {
        int result = 0;
        sqliteDatabase.delete(TABLE_NAME
                        , " datatype = ? "
                        , new String[] { dataType });
        return result;
    }

    /**
     * 插入APP附加信息表<AppOtherData>
     */
    public int insertAppOtherData(final AppOtherData appOtherData,
                    final SQLiteDatabase sqliteDatabase) {
        int result = 0;
        ContentValues updateValues = new ContentValues();
        updateValues.put("packageName", appOtherData.getPackageName());
        updateValues.put("versionCode", appOtherData.getVersionCode());
        updateValues.put("datatype", appOtherData.getDataType());
        updateValues.put("detail", appOtherData.getDetail());

        // The row id that insert returns is dropped, so callers get 0 from this method whether or
        // not the row was stored.
        sqliteDatabase.insert(TABLE_NAME, "", updateValues);

        return result;
    }

    /**
     * Builds one AppOtherData per application, in list order, and inserts each one with its own
     * call. N applications give N inserts. The return is the list size, not a count of rows
     * stored, and a null list throws before anything is written.
     */
    public int inserOtherDataAndList(final String dataType, final List<Application> aplications,
                    final SQLiteDatabase sqliteDatabase) {
        for (int i = 0; i < aplications.size(); i++) {
            Application app = aplications.get(i);
            AppOtherData appOtherData = new AppOtherData();
            appOtherData.setDataType(dataType);
            appOtherData.setPackageName(app.getPackageName());
            appOtherData.setVersionCode(app.getVersioncode());
            // only vendor app records carry the signature as detail
            if (dataType.equals("vendorAppInfo")) {
                appOtherData.setDetail(app.getSignture());
            }
            insertAppOtherData(appOtherData, sqliteDatabase);
        }
        return aplications.size();
    }

    /**
     * Maps each package name to its detail column for every row of the given type. When two rows
     * share a package name, the row read later replaces the earlier one. On any exception it logs
     * and returns whatever it collected so far, which may be empty.
     */
    public HashMap<String, String> getVendorSigntureMapByActionType(
    		final String dataType, final SQLiteDatabase sqliteDatabase) {

        HashMap<String, String> appMap = new HashMap<String, String>();
        StringBuilder runPackage = new StringBuilder();
        Cursor cursor = null;
        try {
            // The type is bound as a query parameter, so it never becomes part of the SQL text.
            runPackage.append("SELECT *  FROM " + TABLE_NAME)
    		.append(" where ")
    		.append("datatype").append(" = ? ");
    		cursor = sqliteDatabase.rawQuery(runPackage.toString(), new String[]{ dataType});
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String detail = cursor.getString(cursor.getColumnIndex("detail"));
                appMap.put(packageName, detail);
            }
        } catch (Exception e) {
            Log.e(TAG, ERROR_MESSAGE, e);
        } finally {
            // Closing in finally releases the cursor on normal exit and after a logged exception.
            // The null check covers the case where rawQuery itself threw.
            if (null != cursor && ! cursor.isClosed()) {
                cursor.close();
            }
        }
        return appMap;
    }
    
    
    /**
     * Works like the signature map, but each value is a new Application carrying the package name
     * and the version code read as text. The signature is filled from detail only for
     * "vendorAppInfo"; other types leave it unset. A repeated package name keeps the last row
     * read.
     */
    public HashMap<String, Application> getVendorAppMapByActionType(
    		final String dataType,final SQLiteDatabase sqliteDatabase) {

        HashMap<String, Application> appMap = new HashMap<String, Application>();
        StringBuilder runPackage = new StringBuilder();
        Cursor cursor = null;
        try {
            runPackage.append("SELECT *  FROM " + TABLE_NAME)
    		.append(" where ")
    		.append("datatype").append(" = ? ");
    		cursor = sqliteDatabase.rawQuery(runPackage.toString(), new String[]{ dataType});
            while (cursor.moveToNext()) {
            	Application application = new Application();
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String versionCode = cursor.getString(cursor.getColumnIndex("versionCode"));
                String detail = cursor.getString(cursor.getColumnIndex("detail"));
                application.setPackageName(packageName);
                application.setVersioncode(versionCode);
                if(dataType.equals("vendorAppInfo")){
                	application.setSignture(detail);
                }
                appMap.put(packageName, application);
            }
        } catch (Exception e) {
            Log.e(TAG, ERROR_MESSAGE, e);
        } finally {
            if (null != cursor && ! cursor.isClosed()) {
                cursor.close();
            }
        }
        return appMap;
    }


    /**
     * Returns one AppOtherData per row of the given type, in cursor order, and keeps rows that
     * repeat a package. The type is copied from the argument, not read back from the row. After an
     * exception the list holds only the rows read before it.
     */
    public ArrayList<AppOtherData> getAllAppOtherDataByActionType(
                    String dataType, final SQLiteDatabase sqliteDatabase) {
        ArrayList<AppOtherData> appOtherDataList = new ArrayList<AppOtherData>();
        StringBuilder runPackage = new StringBuilder();
        Cursor cursor = null;
        try {
            runPackage.append("SELECT *  FROM " + TABLE_NAME)
                    .append(" where ")
                    .append("datatype").append(" = ? ");
            cursor = sqliteDatabase.rawQuery(runPackage.toString(), new String[]{ dataType});
            while (cursor.moveToNext()) {
                AppOtherData appOtherData = new AppOtherData();
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String versionCode = cursor.getString(cursor.getColumnIndex("versionCode"));
                String detail = cursor.getString(cursor.getColumnIndex("detail"));
                appOtherData.setPackageName(packageName);
                appOtherData.setVersionCode(versionCode);
                appOtherData.setDataType(dataType);
                appOtherData.setDetail(detail);
                appOtherDataList.add(appOtherData);
            }
        } catch (Exception e) {
            Log.e(TAG, ERROR_MESSAGE, e);
        } finally {
            if (null != cursor && ! cursor.isClosed()) {
                cursor.close();
            }
        }
        return appOtherDataList;
    }

}
