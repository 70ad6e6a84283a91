/*
 * Serves the "app" SQLite table through a content provider, where the table URI reaches all rows
 * and a URI ending in a number reaches the row whose id is that number. Every operation gets its
 * database from the helper built in onCreate. Writes send change notifications and query registers
 * its cursor for them, so open cursors can reload. insert notifies on the new row's URI, while the
 * other writes notify on the URI they were given. On a single-row URI the caller's selection is
 * kept as an extra AND clause that can only narrow the match.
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

public class AppsDBProvider extends ContentProvider {

	/**
	 * Maps each of the nineteen columns to itself; the query builder resolves requested projection
	 * columns through it, and a null projection selects every mapped column.
	 */
	private static HashMap<String, String> projectionMap;
    private static final UriMatcher uriMatcher;
    
    private AppsDBHelper dbHelper;
    
    static {
        // 1: the whole table, 2: a single row by id
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("leplus.app", "app", 1);
        uriMatcher.addURI("leplus.app", "app/#", 2);
        
        projectionMap = new HashMap<String, String>();
        projectionMap.put("id", "id");
        projectionMap.put("package_name", "package_name");
        projectionMap.put("app_name", "app_name");
        projectionMap.put("version_name", "version_name");
        projectionMap.put("version_code", "version_code");
        projectionMap.put("install_time", "install_time");
        projectionMap.put("path", "path");
        projectionMap.put("is_system", "is_system");
        projectionMap.put("is_sdcard", "is_sdcard");
        projectionMap.put("size", "size");
        projectionMap.put("icon", "icon");
        projectionMap.put("is_hidden", "is_hidden");
        projectionMap.put("is_inlauncher", "is_inlauncher");
        projectionMap.put("installlocation", "installlocation");
        projectionMap.put("can_hide", "can_hide");
        projectionMap.put("ignore_update", "ignore_update");
        projectionMap.put("can_move", "can_move");
        projectionMap.put("sha1", "sha1");
        projectionMap.put("cert_md5", "cert_md5");
        
    }
    
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		// values must be non-null; an empty array returns 0 but still sends a change notification.
		int valss = values.length;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All rows go in under one transaction that commits only if setTransactionSuccessful is
		// reached, so an exception escaping the loop makes endTransaction roll back the rows
		// inserted so far.
		db.beginTransaction();
		try {
			for (int i = 0; i < valss; i++) {
				long row = db.insert("app", null, values[i]);
				// insert returns -1 instead of throwing when a row fails, so that row is just not
				// counted; e.g. three values with one rejected return 2.
				if (row > 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AppsService", e.toString());
		} finally{
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		Logger.debug("AppsService", "AppsDBProvider : delete("+uri+")");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count = 0;
		
		switch(uriMatcher.match(uri)) {
		case 1:
			count = db.delete("app", selection, selectionArgs);
			break;
		case 2:
			// The "#" pattern admits only digits here, so the id goes straight into the SQL; e.g.
			// app/7 with selection "is_system=0" deletes where "id=7 AND (is_system=0)", and
			// selectionArgs bind only the caller's placeholders.
			String packName = uri.getPathSegments().get(1);
			count = db.delete("app", "id=" + packName 
					+  (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") , selectionArgs);
			Logger.debug("AppsService", "AppsDBProvider : delete" + packName + ")");
			Logger.debug("AppsService", "AppsDBProvider : delete" + count + ")");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		
		Logger.debug("AppsService", "AppsDBProvider : getType(" + uri.toString() + ")");
		String tableName = null;
		// The table URI yields the directory MIME type and a single-row URI the item type;
		// anything else throws.
		switch(uriMatcher.match(uri)) {
		case 1:
			tableName = "vnd.android.cursor.dir/vnd.leplus.app";
			break;
		
		case 2:
			tableName = "vnd.android.cursor.item/vnd.leplus.app";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return tableName;
		
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Logger.debug("AppsService", "AppsDBProvider : insert(" + uri + ")");
		
		if (uriMatcher.match(uri) != 1)
            throw new IllegalArgumentException("Unknown URI " + uri);
		
		
		if (values == null)
			return null;
		
		ContentValues vals = new ContentValues(values);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		
		long result = sqlDB.insert("app", null, vals);
		
		Logger.debug("AppsService", "insert exec result : " + result);
		
		Uri newUri;
		// A failed insert returns -1, so only a positive row id builds a URI; e.g. row id 12
		// appends "/12" to the contract's content URI, and that row URI, not the one passed in, is
		// notified.
		if(result > 0){
			newUri = ContentUris.withAppendedId(AppContract.AppColumns.CONTENT_URI, result);
			getContext().getContentResolver().notifyChange(newUri, null);
		} else {
			newUri = null;
		}
		
		return newUri;
	}

	@Override
	public boolean onCreate() {

		Logger.debug("AppsService", "AppsDBProvider : onCreate()");
		
		dbHelper = new AppsDBHelper(getContext());
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {


		Logger.debug("AppsService", "AppsDBProvider : query(" + uri + ")");
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		queryBuilder.setTables("app");
		
		switch(uriMatcher.match(uri)) {
		case 1:
			queryBuilder.setProjectionMap(projectionMap);
			break;
			
		case 2:
			// The builder joins this id filter to the caller's selection with AND, so app/5 with
			// selection "is_hidden=0" matches row 5 only if it also has is_hidden=0.
			queryBuilder.setProjectionMap(projectionMap);
			queryBuilder.appendWhere("id=" + uri.getPathSegments().get(1));
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		String orderBy;
		
		// Without a sort order, rows come back by package_name descending.
		if (TextUtils.isEmpty(sortOrder))
            orderBy = "package_name desc";
        else
            orderBy = sortOrder;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs,
				null, null, orderBy);
		
		// Registering the request URI lets the notifyChange calls in the write methods prompt this
		// cursor's observers to reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {


		Logger.debug("AppsService", "AppsDBProvider : update(" + uri + ")");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count = 0;
		
		switch(uriMatcher.match(uri)) {
		case 1:
			count = db.update("app", values, selection, selectionArgs);
			break;
		
		case 2:
			String id = uri.getPathSegments().get(1);
			// As in delete, the digit-only id is joined into the WHERE text ahead of any caller
			// selection, which is wrapped in parentheses so its own OR clauses cannot widen the
			// match beyond that row.
			count = db.update("app", values, "id=" + id 
					+ (!TextUtils.isEmpty(selection) ? " AND (" +
                    selection + ')' : ""), selectionArgs);
			break;
		default:
			 throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

}
