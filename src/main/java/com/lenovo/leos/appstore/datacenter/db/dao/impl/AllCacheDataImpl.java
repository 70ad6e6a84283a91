/*
 * Caches content blobs in a table keyed by a string id, each row holding the id, the bytes and a
 * version number. The delete, get and insert-or-update calls each have a Cache-named alias that
 * forwards to the plain method, so both spellings behave the same. insertOrUpdateContentResponse
 * first asks existContentResponse whether the id is present and then updates or inserts. The read
 * and the existence check log exceptions instead of throwing, and every write returns 0.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.entity.CacheContentResponse;

public class AllCacheDataImpl {
    private static final String TAG = "AllCacheDataImpl";
    private static final String TABLE_NAME = "AllPageContents";
    private static final String msg = "unknow error";
    public AllCacheDataImpl() {
    }

    /**
     * Counts rows with this id and reports true when the count is above zero; an empty cursor or
     * any exception yields false, which makes insertOrUpdateContentResponse insert rather than
     * update.
     */
    private boolean existContentResponse(String id, SQLiteDatabase db) {
        boolean insertFlag = true;
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) as allCount FROM " + TABLE_NAME
                    + " where id = ? ";
            cursor = db.rawQuery(sql,
                    new String[]{id});

            if (cursor.moveToFirst()) {
                int allCount = cursor.getInt(cursor.getColumnIndex("allCount"));
                if (allCount > 0) {
                    insertFlag = true;
                } else {
                    insertFlag = false;
                }
            } else {
                insertFlag = false;
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
            insertFlag = false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return insertFlag;
    }
    /**
     * The entity-taking overloads read only the id and delegate to the string form, so the
     * entity's other fields play no part.
     */
    public int deleteCacheContentResponse(CacheContentResponse contentResponse,
                                          SQLiteDatabase db) {
        return deleteContentResponse(contentResponse.getId(), db);
    }
    public int deleteCacheContentResponse(String id,
                                          SQLiteDatabase db) {
        return deleteContentResponse(id, db);
    }
    public int deleteContentResponse(CacheContentResponse contentResponse, SQLiteDatabase db) {
        return deleteContentResponse(contentResponse.getId(), db);
    }
    public int deleteContentResponse(String id, SQLiteDatabase db) {
        String where = "id = ?";
        String[] whereArgs = {id};
        // Removes every row with this id; the count from db.delete is discarded and 0 returned.
        db.delete(TABLE_NAME, where, whereArgs);
        return 0;
    }

    public CacheContentResponse getCacheContentResponse(String id, SQLiteDatabase db) {
        return getContentResponse(id, db);
    }

    /**
     * Returns null when no row has this id or the query fails; otherwise a new response holding
     * the first matching row's id, content bytes and version.
     */
    public CacheContentResponse getContentResponse(String id, SQLiteDatabase db) {
        String sql = "SELECT *  FROM " + TABLE_NAME + " where id = ? ";
        CacheContentResponse response = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{id});

            if (cursor.moveToFirst()) {
                String id1 = cursor.getString(cursor.getColumnIndex("id"));
                byte[] content = cursor.getBlob(cursor.getColumnIndex("content"));
                long version = cursor.getLong(cursor.getColumnIndex("version"));

                response = new CacheContentResponse();
                response.setId(id1);
                response.setContent(content);
                response.setVersion(version);
            }
        } catch (Exception e) {
            Log.e(TAG, msg, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return response;
    }


    public int insertContentResponse(CacheContentResponse response, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", response.getId());
        contentValues.put("content", response.getContent());
        contentValues.put("version", response.getVersion());

        db.insert(TABLE_NAME, "", contentValues);
        return 0;
    }

    public int insertOrUpdateCacheContentResponse(CacheContentResponse response, SQLiteDatabase db) {
        return insertOrUpdateContentResponse(response, db);
    }
    public int insertOrUpdateContentResponse(CacheContentResponse response, SQLiteDatabase db) {
        try {
            String id = response.getId();
            // Example: for an id already cached with version 3, a response carrying version 4
            // replaces that row's content and version; for an id not yet stored a new row is
            // added.
            if (existContentResponse(id, db)) {
                updateContentResponse(response, db);
            } else {
                insertContentResponse(response, db);
            }
        } catch (Exception e) {
            // Any failure in the check or the write is only logged, and the method still returns
            // 0.
            Log.e(TAG, msg, e);
        }

        return 0;
    }
    /**
     * Keyed on the response's own id, so a response whose id is not stored changes nothing and
     * adds no row.
     */
    public int updateContentResponse(CacheContentResponse response, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", response.getId());
        contentValues.put("content", response.getContent());
        contentValues.put("version", response.getVersion());

        db.update(TABLE_NAME, contentValues, "id = ?",
                new String[]{response.getId()});

        return 0;
    }
}
