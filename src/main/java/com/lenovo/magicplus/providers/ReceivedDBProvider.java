/*
 * Serves the "receivedfile" SQLite table through a content provider. The table URI reaches all
 * rows, and a URI ending in a number reaches the rows whose receivedTime equals that number. Every
 * method that touches the database, except onCreate, is synchronized, so on one provider instance
 * they run one at a time. Writes notify observers of the affected URI and query registers its
 * cursor for those notifications; bulkInsert alone stays silent when nothing was inserted.
 */
package com.lenovo.magicplus.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.magicplus.util.Logger;

import java.util.HashMap;

public class ReceivedDBProvider  extends ContentProvider {
	
    /**
     * Identity map of the five readable columns; requested projection columns are resolved through
     * it, and a null projection returns all five.
     */
    private static HashMap<String, String> projectionMap;
    private static final UriMatcher uriMatcher;
    private ReceivedDBHelper dbHelper;
    
    static {
        // 1: the whole table, 2: a single row by received time
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("leplus.received", "received", 1);
        uriMatcher.addURI("leplus.received", "received/#", 2);
        
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("receivedTime", "receivedTime");
        projectionMap.put("name", "name");
        projectionMap.put("category", "category");
        projectionMap.put("savedPath", "savedPath");
    }
    
	@Override
	public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		int valss = values.length;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// One transaction covers every row; an exception escaping the loop leaves it unmarked, so
		// endTransaction in finally rolls the batch back.
		db.beginTransaction();
		try {
			for (int i = 0; i < valss; i++) {
				long row = db.insert("receivedfile", null, values[i]);
				// A failed row makes insert return -1 and is left out of the count while the loop
				// continues.
				if (row > 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AppsReceivedService", e.toString());
		} finally{
			db.endTransaction();
		}
		// No notification is sent when count is 0, e.g. for an empty array or when every row was
		// rejected.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {

		Logger.debug("AppsReceivedService", "ReceivedDBProvider : delete("+uri+")");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count = 0;
		
		switch(uriMatcher.match(uri)) {
		case 1:
			count = db.delete("receivedfile", selection, selectionArgs);
			break;
		case 2:
			// Digits only, because of the "#" pattern; e.g. received/1500 with no selection
			// deletes every row whose receivedTime is 1500, which may be more than one.
			String packName = uri.getPathSegments().get(1);
			count = db.delete("receivedfile", "receivedTime=" + packName 
					+  (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") , selectionArgs);
			Logger.debug("AppsReceivedService", "ReceivedDBProvider : delete" + packName + ")");
			Logger.debug("AppsReceivedService", "ReceivedDBProvider : delete" + count + ")");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		
		Logger.debug("AppsReceivedService", "ReceivedDBProvider : getType(" + uri.toString() + ")");
		String tableName = null;
		// Directory MIME type for the table, item type for one row; other URIs throw.
		switch(uriMatcher.match(uri)) {
		case 1:
			tableName = "vnd.android.cursor.dir/vnd.leplus.received";
			break;
		
		case 2:
			tableName = "vnd.android.cursor.item/vnd.leplus.received";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return tableName;
		
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {

		Logger.debug("AppsReceivedService", "ReceivedDBProvider : insert(" + uri + ")");
		
		Uri newUri = null;
		
		// Only the table URI accepts inserts; the number in the returned URI is the row id the
		// database assigned.
		if (uriMatcher.match(uri) != 1)
            throw new IllegalArgumentException("Unknown URI " + uri);
		
		
		if (values == null)
			return null;
		
		ContentValues vals = new ContentValues(values);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		
		long result = sqlDB.insert("receivedfile", null, vals);
		
		Logger.debug("AppsReceivedService", "insert exec result : " + result);
		
		// insert returns -1 on failure, giving a null URI and no notification.
		if(result > 0){
			newUri = ContentUris.withAppendedId(ReceivedContract.ReceivedColumns.CONTENT_URI, result);
			getContext().getContentResolver().notifyChange(newUri, null);
		} else {
			newUri = null;
		}
		
		return newUri;
	}

	@Override
	public boolean onCreate() {

		Logger.debug("AppsReceivedService", "ReceivedDBProvider : onCreate()");
		
		dbHelper = new ReceivedDBHelper(getContext());
		
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {


		Logger.debug("AppsReceivedService", "ReceivedDBProvider : query(" + uri + ")");
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		queryBuilder.setTables("receivedfile");
		
		switch(uriMatcher.match(uri)) {
		case 1:
			queryBuilder.setProjectionMap(projectionMap);
			break;
			
		case 2:
			queryBuilder.setProjectionMap(projectionMap);
			// The builder places this filter before the caller's selection, joined by AND, so
			// received/1500 with "category=?" matches rows with receivedTime 1500 in that
			// category.
			queryBuilder.appendWhere("receivedTime=" + uri.getPathSegments().get(1));
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		String orderBy;
		
		// Default order is highest receivedTime first.
		if (TextUtils.isEmpty(sortOrder))
            orderBy = "receivedTime desc";
        else
            orderBy = sortOrder;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs,
				null, null, orderBy);
		
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {


		Logger.debug("AppsReceivedService", "ReceivedDBProvider : update(" + uri + ")");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count = 0;
		
		switch(uriMatcher.match(uri)) {
		case 1:
			count = db.update("receivedfile", values, selection, selectionArgs);
			break;
		
		case 2:
			String id = uri.getPathSegments().get(1);
			// The receivedTime from the URI is joined into the WHERE text, and any caller
			// selection is wrapped in parentheses and ANDed, so selectionArgs serve only the
			// caller's placeholders.
			count = db.update("receivedfile", values, "receivedTime=" + id 
					+ (!TextUtils.isEmpty(selection) ? " AND (" +
                    selection + ')' : ""), selectionArgs);
			break;
		default:
			 throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Notifies even when no row was updated.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

}
