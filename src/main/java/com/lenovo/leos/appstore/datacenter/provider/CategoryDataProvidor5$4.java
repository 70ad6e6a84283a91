/*
 * Runnable that inserts or updates one cached content response in a transaction while holding
 * DBUtil.writeLock. Opening the database, starting the transaction and writing each have their own
 * try block, so each failure is logged and the task returns without throwing.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.db.entity.CacheContentResponse;
import com.lenovo.leos.appstore.utils.LogHelper;

class CategoryDataProvidor5$4 implements Runnable {
	final Context val$context;
	final CacheContentResponse val$content;
	final CategoryDataProvidor5 this$0;

    CategoryDataProvidor5$4(CategoryDataProvidor5 categorydataprovidor5, Context context, CacheContentResponse cachecontentresponse) {
        this.this$0 = categorydataprovidor5;
        val$context = context;
        val$content = cachecontentresponse;
    }

    public void run() {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db;
            try {
                db = DBUtil.openDatabase(this.val$context);
            } catch (Exception e) {
                LogHelper.e("CategoryDataProvidor5", "unknow error", e);
                return;
            }
            // A null database skips the write with no log entry.
            if (db != null) {
                try {
                    db.beginTransaction();
                } catch (Exception e) {
                    LogHelper.e("CategoryDataProvidor5", "unknow error", e);
                    // No transaction began, so endTransaction is skipped and only the no-argument
                    // closeDatabase is called before returning.
                    DBUtil.closeDatabase();
                    return;
                }
                try {
                    this.this$0.dao.insertOrUpdateCacheContentResponse(val$content, db);
                    // Reached only if the insert or update returned without throwing.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogHelper.e("CategoryDataProvidor5", "unknow error", e);
                } finally {
                    // These run whether or not the write succeeded.
                    DBUtil.endTransaction(db);
                    DBUtil.closeDatabase(db);
                }

            }
            return;
        }
    }
}
