/*
 * Serves the "softdetail" SQLite table through a content provider. The table URI reaches all rows,
 * and a URI with any one extra path segment reaches the rows whose packageName equals that
 * segment. Because that segment can be arbitrary text, it is bound as a SQL argument through
 * packageArgs rather than joined into the SQL. It is placed before the caller's own arguments to
 * match where its placeholder sits. Writes send change notifications and query registers its
 * cursor for them.
 */
package com.lenovo.magicplus.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.magicplus.util.Logger;

import java.util.HashMap;

public class TrashDBProvider extends ContentProvider {

	/**
	 * Identity map of the seven columns a projection may name; a null projection selects all of
	 * them.
	 */
	private static HashMap<String, String> projectionMap;
    private static final UriMatcher uriMatcher;
    
    private TrashDBHelper dbHelper;
    
    static {
        // 1: the whole table, 2: a single row by package name
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("leplus.trash", "trash", 1);
        uriMatcher.addURI("leplus.trash", "trash/*", 2);
        
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("category", "category");
        projectionMap.put("vendor", "vendor");
        projectionMap.put("softChinesename", "softChinesename");
        projectionMap.put("softEnglishname", "softEnglishname");
        projectionMap.put("packageName", "packageName");
        projectionMap.put("trashFilePath", "trashFilePath");
        
    }
    
	/** The row's package name as the first argument, before the caller's. */
	private static String[] packageArgs(String packageName, String[] selectionArgs) {
		// e.g. "com.example.game" with {"game"} gives {"com.example.game", "game"}; with null
		// caller arguments the result holds the package name alone.
		return selectionArgs == null ? new String[] {packageName}
				: DatabaseUtils.appendSelectionArgs(new String[] {packageName}, selectionArgs);
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		int valss = values.length;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The inserts share one transaction that commits only after the loop finishes; an
		// exception thrown mid-loop is logged and the whole batch is rolled back.
		db.beginTransaction();
		try {
			for (int i = 0; i < valss; i++) {
				long row = db.insert("softdetail", null, values[i]);
				// Rows rejected by the database come back as -1 and are left out of the count.
				if (row > 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AppsTrashService", e.toString());
		} finally{
			db.endTransaction();
		}
		// Notifies on the given URI even if nothing was inserted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		Logger.debug("AppsTrashService", "TrashDBProvider : delete("+uri+")");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count = 0;
		
		switch(uriMatcher.match(uri)) {
		case 1:
			// A null selection removes every row in the table.
			count = db.delete("softdetail", selection, selectionArgs);
			break;
		case 2:
			// For trash/com.example.game with selection "category=?" and args {"game"}, the clause
			// becomes "packageName=? AND (category=?)" bound to {"com.example.game", "game"},
			// which is why the package name must lead the argument list.
			String packName = uri.getPathSegments().get(1);
			count = db.delete("softdetail", "packageName=?" 
					+  (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") , packageArgs(packName, selectionArgs));
			Logger.debug("AppsTrashService", "TrashDBProvider : delete" + packName + ")");
			Logger.debug("AppsTrashService", "TrashDBProvider : delete" + count + ")");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		
		Logger.debug("AppsTrashService", "TrashDBProvider : getType(" + uri.toString() + ")");
		String tableName = null;
		// Directory MIME type for the table URI, item type for a package URI; any other URI
		// throws.
		switch(uriMatcher.match(uri)) {
		case 1:
			tableName = "vnd.android.cursor.dir/vnd.leplus.trash";
			break;
		
		case 2:
			tableName = "vnd.android.cursor.item/vnd.leplus.trash";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return tableName;
		
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Logger.debug("AppsTrashService", "TrashDBProvider : insert(" + uri + ")");
		
		// Inserting through a package-name URI throws; new rows go in only through the table URI.
		if (uriMatcher.match(uri) != 1)
            throw new IllegalArgumentException("Unknown URI " + uri);
		
		
		if (values == null)
			return null;
		
		ContentValues vals = new ContentValues(values);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		
		long result = sqlDB.insert("softdetail", null, vals);
		
		Logger.debug("AppsTrashService", "insert exec result : " + result);
		
		Uri newUri;
		if(result > 0){
			// The returned URI ends in the database row id, not a package name, and is built only
			// for a positive id.
			newUri = ContentUris.withAppendedId(TrashContract.TrashColumns.CONTENT_URI, result);
			getContext().getContentResolver().notifyChange(newUri, null);
		} else {
			newUri = null;
		}
		
		return newUri;
	}

	@Override
	public boolean onCreate() {

		Logger.debug("AppsTrashService", "TrashDBProvider : onCreate()");
		
		dbHelper = new TrashDBHelper(getContext());
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {


		Logger.debug("AppsTrashService", "TrashDBProvider : query(" + uri + ")");
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		queryBuilder.setTables("softdetail");
		
		switch(uriMatcher.match(uri)) {
		case 1:
			queryBuilder.setProjectionMap(projectionMap);
			break;
			
		case 2:			
			queryBuilder.setProjectionMap(projectionMap);
			// SQLiteQueryBuilder puts this appended clause ahead of the caller's selection, so the
			// package name is prepended to selectionArgs to line up with the first placeholder.
			queryBuilder.appendWhere("packageName=?");
			selectionArgs = packageArgs(uri.getPathSegments().get(1), selectionArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		String orderBy;
		
		// Without a sort order, rows are sorted by packageName descending.
		if (TextUtils.isEmpty(sortOrder))
            orderBy = "packageName desc";
        else
            orderBy = sortOrder;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs,
				null, null, orderBy);
		
		// Cursors on a table or package URI are registered for the notifications the write methods
		// send.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {


		Logger.debug("AppsTrashService", "TrashDBProvider : update(" + uri + ")");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count = 0;
		
		switch(uriMatcher.match(uri)) {
		case 1:
			count = db.update("softdetail", values, selection, selectionArgs);
			break;
		
		case 2:
			String id = uri.getPathSegments().get(1);
			// Same argument layout as delete: the package name fills the leading placeholder, and
			// the caller's selection, in parentheses, can only narrow the rows updated.
			count = db.update("softdetail", values, "packageName=?" 
					+ (!TextUtils.isEmpty(selection) ? " AND (" +
                    selection + ')' : ""), packageArgs(id, selectionArgs));
			break;
		default:
			 throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

}
