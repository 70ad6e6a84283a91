/*
 * Serves a single SQLite table, "apps", which holds a package name and a version code, through a
 * content provider whose authority is CONTENT_URI_STRING. onCreate opens one writable database
 * through DatabaseHelper and keeps it in mDB, and every operation after that shares it. Requests
 * are routed by sURIMatcher, which knows only the "<authority>/apps" path. Insert and query throw
 * for any other URI, and update returns 0 for one. Delete on the bare root URI, a schema upgrade
 * and a schema downgrade all end in onUpdate, which drops the table and creates it again, so every
 * row is lost.
 */
package com.lenovo.leos.appstore.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

public class AppsUpdateProvider extends ContentProvider {
	private static final String DATABASE_NAME = "appsupdate.db";
	private static final int DATABASE_VERSION = 1;
	public static final String CONTENT_URI_STRING = "com.lenovo.leos.appstore.updates.magicplus";

	public static final Uri CONTENT_URI = Uri
			.parse("content://" + CONTENT_URI_STRING);

	public static final int APPS = 1;

	public static final String DEFAULT_SORT_ORDER = "_id DESC";

	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Only "<authority>/apps" maps to APPS, and the root CONTENT_URI itself gives NO_MATCH, so
		// delete has to compare against the root before it consults the matcher.
		sURIMatcher.addURI(CONTENT_URI_STRING, Apps.TAB_NAME, APPS);
	}

	private static final String TAG = "AppsUpdate";
	private DatabaseHelper dbHelper;
	private SQLiteDatabase mDB;

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		// deleting on the root URI recreates the whole table
		if (uri.compareTo(CONTENT_URI) == 0){
			// In this branch count stays 0 and no change notification is sent, even though every
			// row is gone.
			dbHelper.onUpdate( mDB);
		} else if (sURIMatcher.match(uri) != APPS) {
			throw new IllegalArgumentException("Unknow URL:" + uri);
		}else{
			count = mDB.delete(Apps.TAB_NAME, where, whereArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "type";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A copy is made so that a null argument becomes an empty value set instead of failing.
		ContentValues mContentValues = values != null ? new ContentValues(
				values) : new ContentValues();

		if (sURIMatcher.match(uri) != APPS) {
			throw new IllegalArgumentException("Unknown URL：" + uri);
		}
		Uri apps = null;
		long rowId = 0;
		// Because pkgname is UNIQUE ON CONFLICT REPLACE, inserting a package that already exists
		// replaces the old row under a new _id. SQLiteDatabase.insert returns -1 on failure, which
		// leaves apps null, so null is returned and nothing is notified.
		rowId =mDB.insert(Apps.TAB_NAME, "app", mContentValues);
		if (rowId > 0) {
			apps = Uri.withAppendedPath(Apps.CONTENT_URI, rowId + "");
		}
		if (apps != null) {
			getContext().getContentResolver().notifyChange(apps, null);
		}
		return apps;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext(), DATABASE_NAME, null,
				DATABASE_VERSION);
		mDB = dbHelper.getWritableDatabase();
		return mDB != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] whereArgs, String sortOrder) {
		Cursor cursor = null;
		Log.d(TAG, String.format("query uri(%s)", uri.toString()));
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String table = null;
		if (sURIMatcher.match(uri) == APPS) {
			table = Apps.TAB_NAME;
		} else {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		qb.setTables(table);
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		// This opens the database once more when onCreate left mDB null; if it is still null, the
		// method returns a null cursor instead of throwing.
		if (mDB == null) {
			mDB = dbHelper.getWritableDatabase();
			if (mDB == null)
				return cursor;
		}

		cursor = qb.query(mDB, projection, where, whereArgs, null, null,
				orderBy, null);
		if (cursor != null) {
			// The cursor watches the URI it was queried with, so a notifyChange from insert or
			// delete on a matching URI tells its observers to reload.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		if (sURIMatcher.match(uri) == APPS) {
			// Unlike insert, query and delete, an unmatched URI here returns 0 instead of
			// throwing.
			return mDB.update(Apps.TAB_NAME, values, where, whereArgs);
		}

		return 0;
	}

	public static final class Apps implements BaseColumns {
		public static final String TAB_NAME = "apps";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ CONTENT_URI_STRING + "/" + TAB_NAME);

		public static final String PKGNAME = "pkgname";
		/**
		 * These indexes follow the column order of the CREATE TABLE statement (_id 0, pkgname 1,
		 * vercode 2), so they hold only when the full projection is queried.
		 */
		public static final int PKGNAME_INDEX = 1;

		public static final String VERCODE = "vercode";
		public static final int VERCODE_INDEX = 2;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The REPLACE conflict rule keeps at most one row per package name, and vercode is
			// stored as TEXT, not as a number.
			db.execSQL("CREATE TABLE apps ( _id INTEGER PRIMARY KEY AUTOINCREMENT,pkgname TEXT UNIQUE ON CONFLICT REPLACE,vercode TEXT);");
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.d(TAG, "Downgrading database from version " + oldVersion
					+ " to " + newVersion
					+ ", which will destroy all old data");
			onUpdate(db);
		}

		/**
		 * This is not an SQLiteOpenHelper callback. onUpgrade, onDowngrade and the provider's
		 * delete on the root URI all call it, and each of those calls discards every row.
		 */
		public void onUpdate(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS apps");
			onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			onUpdate(db);
		}
	}

}
