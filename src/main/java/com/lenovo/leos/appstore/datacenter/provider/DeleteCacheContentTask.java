/*
 * Deletes the cached content stored under one cId, as a Runnable that holds DBUtil.writeLock for
 * the whole open, delete and close sequence so it does not interleave with other writers that take
 * the same lock.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.utils.LogHelper;

class DeleteCacheContentTask implements Runnable {
    final CategoryDataProvidor5 provider;

    final Context context;

    final String cId;

    DeleteCacheContentTask(CategoryDataProvidor5 _provider, Context _context,
            String _cId) {
        this.provider = _provider;
        this.context = _context;
        this.cId = _cId;
    }

    @Override
    public void run() {
        synchronized (DBUtil.writeLock) {
            SQLiteDatabase db = null;
            try {
                db = DBUtil.openDatabase(this.context);
                db.beginTransaction();
                this.provider.dao.deleteCacheContentResponse(this.cId, db);
                // Reached only when the delete returns normally, so a thrown error ends the
                // transaction without the success mark.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Errors are logged at debug level and not rethrown, so whatever runs this task
                // sees no failure.
                LogHelper.d("CategoryDataProvidor5", "unknow error", e);
            } finally {
                DBUtil.endTransaction(db);
                DBUtil.closeDatabase(db);
            }
        }
    }
}
