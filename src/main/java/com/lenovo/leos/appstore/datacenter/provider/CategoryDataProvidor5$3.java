/*
 * Runnable that deletes the cached content row for one id inside a transaction, holding
 * DBUtil.writeLock so it does not overlap other writers that synchronize on the same lock.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.utils.LogHelper;

class CategoryDataProvidor5$3 implements Runnable {

	final String val$cId;
	final Context val$context;
	final CategoryDataProvidor5 this$0;

    CategoryDataProvidor5$3(CategoryDataProvidor5 categorydataprovidor5, Context context, String s) {
        this.this$0 = categorydataprovidor5;
        val$context = context;
        val$cId = s;
    }

    public void run() {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(this.val$context);
                db.beginTransaction();
                this.this$0.dao.deleteCacheContentResponse(val$cId, db);
                // The transaction is marked successful only after the delete returns.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.d("CategoryDataProvidor5", "unknow error", e);
                return;
            } finally {
                // These run on both paths, including the early return from the catch; db is still
                // null here if openDatabase threw.
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
            return;
        }
    }
}
