/*
 * Inserts or updates one cached content response, as a Runnable that holds DBUtil.writeLock while
 * it opens the database, runs the write in a transaction and closes it again. Opening, starting
 * the transaction and writing each fail separately: every error is logged at error level and run
 * returns without rethrowing.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.db.entity.CacheContentResponse;
import com.lenovo.leos.appstore.utils.LogHelper;

class InsertCacheContentTask implements Runnable {
    final CategoryDataProvidor5 provider;

    final CacheContentResponse content;

    final Context context;

    InsertCacheContentTask(CategoryDataProvidor5 _provider, Context _context,
            CacheContentResponse _content) {
        this.provider = _provider;
        this.context = _context;
        this.content = _content;
    }

    @Override
    public void run() {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(this.context);
            } catch (Exception e) {
                LogHelper.e("CategoryDataProvidor5", "unknow error", e);
                // Nothing was opened, so there is no transaction to end and no database to close.
                return;
            }
            // A null database skips all remaining work without logging.
            if (db != null) {
                try {
                    db.beginTransaction();
                } catch (Exception e) {
                    LogHelper.e("CategoryDataProvidor5", "unknow error", e);
                    // Closing happens here because the finally block below is never reached on
                    // this path.
                    DBUtil.closeDatabase();
                    return;
                }

                try {
                    this.provider.dao.insertOrUpdateCacheContentResponse(
                            this.content, db);
                    // Set only after the write returns, so a thrown error leaves the transaction
                    // unmarked when it ends.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogHelper.e("CategoryDataProvidor5", "unknow error", e);
                } finally {
                    DBUtil.endTransaction(db);
                    DBUtil.closeDatabase(db);
                }
            }
        }
    }
}
