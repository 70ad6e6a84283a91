/*
 * Declares reading and writing of stored applications and of their detail records, with separate
 * insert, update and insert-or-update calls for each kind. Every method works on a SQLiteDatabase
 * passed in by the caller, so opening the database and wrapping several calls in one transaction
 * stay with the caller.
 */
package com.lenovo.leos.appstore.datacenter.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;

import java.util.List;

public interface IApplicationDao {
    int insertApp(Application application, SQLiteDatabase sqLiteDatabase);

    int insertAppDetail(AppDetail5 appDetail5, SQLiteDatabase sqLiteDatabase);

    int deleteApp(Application application, SQLiteDatabase sqLiteDatabase);

    int updateApp(Application application, SQLiteDatabase sqLiteDatabase);

    int updateAppDetail(AppDetail5 appDetail5, SQLiteDatabase sqLiteDatabase);

    int insertOrUpdateApp(Application application, SQLiteDatabase sqLiteDatabase);

    int insertOrUpdateAppDetail(AppDetail5 appDetail5, SQLiteDatabase sqLiteDatabase);

    /**
     * Looks an application up by package and application name; the overload below keys on package,
     * version code and channel instead.
     */
    Application getApp(String pkgName, String appName, SQLiteDatabase sqLiteDatabase);

    Application getApp(String pkgName, String versionCode, String channel, SQLiteDatabase sqLiteDatabase);

    AppDetail5 getAppDetail(String pkgName, String appName, SQLiteDatabase sqLiteDatabase);

    List<Application> getAppList(List<Application> apps, SQLiteDatabase sqLiteDatabase);
}
