/*
 * Stores download records in a single SQLite table and exposes them through a content provider
 * whose URIs under the old authority are first rewritten to the current one. Insert and batch
 * insert fill defaults, force the ready status and the caller's uid, then start DownloadService.
 * Query wraps results in a read-only cursor, and single-row queries cache a "pkgname#versioncode"
 * key per URI. Update limits what other processes may change, and single-row updates are pushed
 * into the in-memory DownloadInfo and the AppStatusBean kept in DataModel. Delete also drops those
 * status beans and the downloaded files, and both update and delete notify observers of the old
 * authority as well.
 */
package com.lenovo.leos.download;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Every public entry point uses mOpenHelper, so onCreate must have run before any other call.
 */
public final class DownloadProvider extends ContentProvider {
	private static final String TAG = "DownloadProvider";

	/** Database filename */
	private static final String DB_NAME = "downloads.db";
	/**
	 * Evaluates to 103; a stored database at any other version goes through onUpgrade or
	 * onDowngrade, and most such paths drop the table.
	 */
	private static final int DB_VERSION = 100 + 3;
	/**
	 * This pair marks the one upgrade, 31 to 102, that keeps the existing rows.
	 */
	private static final int DB_VERSION_NOP_UPGRADE_FROM = 31;
	private static final int DB_VERSION_NOP_UPGRADE_TO = 102;

	/** Database table */
	private static final String DB_TABLE = "downloads";

	private static final String DOWNLOAD_LIST_TYPE = "vnd.android.cursor.dir/download";
	private static final String DOWNLOAD_TYPE = "vnd.android.cursor.item/download";

	/**
	 * Built in onCreate; the helper opens the database on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	private SQLiteOpenHelper mOpenHelper = null;

	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * 可读取的column
	 */
	private static final String[] sAppReadableColumnsArray = new String[] {
//第一组字段
		"_id", "_data", "mimetype",
		"destination", "control", "status",
		"lastmod", "total_bytes", "current_bytes",
		"uid", 
//第二组字段		
		"title",
		"description", "pkgname", "versioncode",
		"versionname", "appname", "appsize",
		"iconaddr", "wifistatus", "handpause",
		"startupdate", "lmd5", "tmd5" 
	};
	
	/**
	 * Holds the same names as sAppReadableColumnsArray and is filled once in the static
	 * initializer.
	 */
	private static Set<String> sAppReadableColumnsSet;

	/**
	 * Match code for the whole collection; it is the only code doInsertTask accepts.
	 */
	private static final int DOWNLOADS = 1;

	/**
	 * Match code for one row; the row id is path segment 1.
	 */
	private static final int DOWNLOADS_ID = 2;

	/**
	 * Match code that query and getType accept, but update and delete reject.
	 */
	private static final int DOWNLOADS_VIEWCUSTOM = 3;

	static {
		/**
		 * sURIMatcher
		 * content://com.lenovo.leos.appstore.download.magicplus/download
		 * content://com.lenovo.leos.appstore.download.magicplus/download/#
		 * content://com.lenovo.leos.appstore.download.magicplus/viewcustom
		 */
		sURIMatcher.addURI("com.lenovo.leos.appstore.download.magicplus", "download", DOWNLOADS);
		// The # wildcard matches only a numeric segment, which is why the DOWNLOADS_ID branches
		// can parse segment 1 as a long.
		sURIMatcher.addURI("com.lenovo.leos.appstore.download.magicplus", "download/#", DOWNLOADS_ID);
		sURIMatcher.addURI("com.lenovo.leos.appstore.download.magicplus", "viewcustom",
				DOWNLOADS_VIEWCUSTOM);

		sAppReadableColumnsSet = new HashSet<String>();
		for (int i = 0; i < sAppReadableColumnsArray.length; ++i) {
			sAppReadableColumnsSet.add(sAppReadableColumnsArray[i]);
		}
	}
	
	/**
	 * Maps a URI to a "pkgname#versioncode" key; created lazily and only touched inside static
	 * synchronized methods, so every access holds the class lock. Nothing in this class removes
	 * entries.
	 */
	private static HashMap<Uri, String> uriToSpKeyMap;
	/**
	 * 保存uri对应的包名和版本号
	 */
	private static synchronized void addToUriSpKeyMap(Uri uri, Cursor cursor) {
		if (uriToSpKeyMap == null) {
			uriToSpKeyMap = new HashMap<Uri, String>();
		}

		// Reads only the first row, so for a collection URI the key would come from whichever row
		// sorts first.
		String appPkgOfHttpRequester = null;
		String appVerOfhttpRequester = null;
		try {
			if (cursor.moveToFirst()) {
				appPkgOfHttpRequester = cursor.getString(cursor
						.getColumnIndex("pkgname"));
				appVerOfhttpRequester = cursor.getString(cursor
						.getColumnIndex("versioncode"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				// Rewinds to before the first row so the caller of query receives the cursor at
				// the position a fresh cursor has.
				cursor.moveToPosition(-1);
			}
		}

		// Only pkgname must be present; a null versioncode still yields a key such as
		// "com.example.app#null".
		if (appPkgOfHttpRequester != null) {
			uriToSpKeyMap.put(uri, appPkgOfHttpRequester + "#"
					+ appVerOfhttpRequester);
		}
	}
	/**
	 * Stores a key that is already computed, as lookupSpKey does.
	 */
	private static synchronized void addToUriSpKeyMap(Uri uri, String spk) {
		if (uriToSpKeyMap == null) {
			uriToSpKeyMap = new HashMap<Uri, String>();
		}
		uriToSpKeyMap.put(uri, spk);
	}
	
	/**
	 * 兼容没换包名带来问题
	 */
	private Uri compatibleUri(Uri uri){
		String oldAuthority = "com.lenovo.leos.download.magicplus";
		String currentAuthority = "com.lenovo.leos.appstore.download.magicplus";
		// Only the host is compared, but the replacement runs over the whole URI string, so every
		// occurrence of the old authority text is rewritten.
		if(oldAuthority.equals(uri.getHost())){
			return Uri.parse(uri.toString().replace(oldAuthority, currentAuthority));
		}else{
			return uri;
		}
	}

	private static final void copyInteger(String key, ContentValues from,
			ContentValues to) {
		// Each copy helper skips keys that are absent, and also those ContentValues cannot convert
		// to the requested type, so the target never gets a null entry.
		if (from == null || to == null)
			return;
		Integer i = from.getAsInteger(key);
		if (i != null) {
			to.put(key, i);
		}
	}
	private static final void copyString(String key, ContentValues from,
			ContentValues to) {
		if (from == null || to == null)
			return;
		String i = from.getAsString(key);
		if (i != null) {
			to.put(key, i);
		}
	}
	private static final void copyBoolean(String key, ContentValues from,
			ContentValues to) {
		if (from == null || to == null)
			return;
		Boolean i = from.getAsBoolean(key);
		if (i != null) {
			to.put(key, i);
		}
	}

	private static synchronized String getSpKey(Uri uri) {
		// Returns null until the first key is cached.
		return uriToSpKeyMap == null ? null : uriToSpKeyMap.get(uri);
	}

	/**
	 * Falls back to the database when notifyObserver finds no cached key; it goes through this
	 * provider's own query, which for a row URI already caches the key itself.
	 */
	private String lookupSpKey(Uri uri) {
		String appPkgOfHttpRequester = null;
		String appVerOfhttpRequester = null;
		String ret = null;
		Cursor c = null;
		final String[] columns = new String[] { "pkgname", "versioncode" };
		try {
			c = query(uri, columns, null, null, null);
			// The result of moveToFirst is ignored, so on an empty cursor getString throws, the
			// catch swallows it, and null is returned without caching.
			c.moveToFirst();
			appPkgOfHttpRequester = c.getString(c.getColumnIndex("pkgname"));
			appVerOfhttpRequester = c.getString(c.getColumnIndex("versioncode"));
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		if (null == appPkgOfHttpRequester) {
			ret = null;
		} else {
			ret = appPkgOfHttpRequester + "#" + appVerOfhttpRequester;
			addToUriSpKeyMap(uri, ret);
		}
		return ret;
	}

	/**
	 * Forwards reads to the wrapped cursor but makes the write-back methods throw
	 * SecurityException.
	 */
	private class ReadOnlyCursorWrapper extends CursorWrapper implements
			CrossProcessCursor {

		private CrossProcessCursor mCursor;

		public ReadOnlyCursorWrapper(Cursor cursor) {
			super(cursor);
			// The cast throws ClassCastException if the cursor is not a CrossProcessCursor.
			mCursor = (CrossProcessCursor) cursor;
		}

		public boolean commitUpdates() {
			throw new SecurityException("Download manager cursors are read-only");
		}

		public boolean deleteRow() {
			throw new SecurityException("Download manager cursors are read-only");
		}

		@Override
		public void fillWindow(int position, CursorWindow window) {
			mCursor.fillWindow(position, window);
		}

		@Override
		public CursorWindow getWindow() {
			return mCursor.getWindow();
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return mCursor.onMove(oldPosition, newPosition);
		}
	}

	private final class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogHelper.v("Downloads", "populating new database");
			createTable(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
			/**
			 * 目前应用程序不支持降级，特此保留接口 防止因此导致崩溃，删除现有数据，重新创建数据库
			 */
			dropTable(db);
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			// Example: 31 to 102 returns and keeps the data; 31 to 103 logs the upgrade as
			// starting from 102, then still drops and recreates.
			if (oldV == DB_VERSION_NOP_UPGRADE_FROM) {
				if (newV == DB_VERSION_NOP_UPGRADE_TO) {
					return;
				}
				oldV = DB_VERSION_NOP_UPGRADE_TO;
			}
			LogHelper.i("Downloads", "Upgrading downloads database from version " + oldV + " to " + newV
				+ ", which will destroy all old data");
			// Every upgrade except 31 to 102 ends here and loses all stored downloads.
			dropTable(db);
			createTable(db);
		}
	}

	private void createTable(SQLiteDatabase db) {
		try {
			// The schema holds more columns than callers can set through doInsertTask; columns
			// that are not copied or defaulted there stay null.
			db.execSQL("CREATE TABLE " + DB_TABLE + "(_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "pkgname TEXT, versioncode TEXT, versionname TEXT, appname TEXT, "
					+ "appsize TEXT, iconaddr TEXT, wifistatus TEXT, "
					+ "lmd5 TEXT, tmd5 TEXT, startupdate INTEGER, "
					+ "handpause TEXT, uri TEXT, " 
					+ "method INTEGER, "
					+ "entity TEXT, "
					+ "no_integrity BOOLEAN, "
					+ "hint TEXT, " 
					+ "otaupdate BOOLEAN, _data TEXT, "
					+ "mimetype TEXT, "
					+ "destination INTEGER, " 
					+ "no_system BOOLEAN, " 
					+ "visibility INTEGER, " 
					+ "control INTEGER, " 
					+ "status INTEGER, " 
					+ "numfailed INTEGER, "
					+ "lastmod BIGINT, " 
					+ "notificationpackage TEXT, "
					+ "notificationclass TEXT, " 
					+ "notificationextras TEXT, " 
					+ "cookiedata TEXT, "
					+ "useragent TEXT, " 
					+ "referer TEXT, "
					+ "total_bytes INTEGER, " 
					+ "current_bytes INTEGER, " 
					+ "etag TEXT, " 
					+ "uid INTEGER, " 
					+ "otheruid INTEGER, " 
					+ "title TEXT, "
					+ "description TEXT, "
					+ "download_activity_id INTEGER, "
					+ "force_free_down_flag INTEGER, "
					+ "download_source_from INTEGER, "
					+ "scanned BOOLEAN);");
		} catch (SQLException ex) {
			LogHelper.e("Downloads", "couldn't create table in downloads database");
			// Rethrown after logging, so opening the database fails instead of continuing without
			// a table.
			throw ex;
		}
	}

	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		} catch (SQLException ex) {
			LogHelper.e("Downloads", "couldn't drop table in downloads database");
			throw ex;
		}
	}

	//插入到DownloadProvider的制定表
	private long doInsertTask(Context context, Uri uri, ContentValues initialValues,
			SQLiteDatabase db) {
		// Row URIs and the viewcustom URI are rejected, and this exception reaches callers of
		// insert and applyBatch.
		if (sURIMatcher.match(uri) != DOWNLOADS) {
			//校验Uri地址
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		// -1 is the failure value that insert and applyBatch check; SQLiteDatabase.insert also
		// returns -1 on a conflict.
		long rowID = -1;
		
		// Default values are inserted as necessary
		ContentValues values = new ContentValues();
		// Only the keys listed below reach the row; any other key in initialValues is dropped.
		copyString("uri", initialValues, values);
		copyBoolean("no_integrity", initialValues, values);
		copyString("mimetype", initialValues, values);
		copyString("pkgname", initialValues, values);
		copyString("versioncode", initialValues, values);
		copyString("versionname", initialValues, values);
		copyString("appsize", initialValues, values);
		copyString("iconaddr", initialValues, values);
		copyString("wifistatus", initialValues, values);
		copyString("handpause", initialValues, values);
		copyString("total_bytes", initialValues, values);
		copyString("current_bytes", initialValues, values);
		copyString("startupdate", initialValues, values);
		copyString("lmd5", initialValues, values);
		copyString("tmd5", initialValues, values);
		// When the caller gives no destination, 4 is stored.
		Integer destinationValues = initialValues.getAsInteger("destination");
		if (destinationValues == null) {
			destinationValues = 4;
		}
		values.put("destination", destinationValues);
        copyString("_data", initialValues, values);
        // A missing control value defaults to 1; a present one is copied as given.
        if (null == initialValues.getAsInteger("control")) {
            values.put("control", 1);
        } else {
            copyInteger("control", initialValues, values);
        }

		// The caller's status is ignored, so every new row starts as DOWNLOAD_READY with lastmod
		// set to the current time.
		values.put("status", DownloadInfo.DOWNLOAD_READY);
		values.put("lastmod", System.currentTimeMillis());

		copyString("useragent", initialValues, values);
		copyString("referer", initialValues, values);

		// The row records the calling uid, and only a caller running as uid 0 may replace it with
		// its own "uid" value.
		values.put("uid", Binder.getCallingUid());
		if (Binder.getCallingUid() == 0) {
			copyInteger("uid", initialValues, values);
		}

		copyString("title", initialValues, values);
		copyString("description", initialValues, values);
		copyInteger("download_activity_id", initialValues, values);
		copyInteger("force_free_down_flag", initialValues, values);
		copyInteger("download_source_from", initialValues, values);
		try {
			rowID = db.insert(DB_TABLE, null, values);
		} catch (Exception e) {
			LogHelper.e(TAG, "db.insert", e);
			return rowID;
		}
		try {
			// The result is discarded; the row id is cast to int, and a failure here is only
			// logged, so the inserted row id is still returned.
			DownloadHelpers.getDownloadInfo(context, (int) rowID);
		} catch (Exception e) {
			LogHelper.e(TAG, "db.insert", e);
			return rowID;			
		}
		return rowID;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// Every operation is treated as an insert whatever its type, and all of them share one
		// transaction.
		Context context = getContext();
		// The service is started before the database is opened, even if the batch then fails.
		context.startService(new Intent(context, DownloadService.class));
		ContentProviderResult[] rel = null;
		SQLiteDatabase db;
		try {
			db = mOpenHelper.getWritableDatabase();
			if (db == null) {
				return null;
			}
		} catch (Exception e) {
			return rel;
		}
		int ret = 0;
		try {
			db.beginTransaction();
			long rowID;
			int size = operations.size();
			rel = new ContentProviderResult[size];
			for (int i = 0; i < size; i++) {
				ContentProviderOperation oper = operations.get(i);
				// resolveValueBackReferences uses the results filled so far, so operation 2 may
				// refer to the row id inserted by operation 0.
				rowID = doInsertTask(context, compatibleUri(oper.getUri()), oper.resolveValueBackReferences(rel, i), db);
				if (rowID != -1) {
					ret++;
					// Example: row id 7 gives CONTENT_URI followed by "/7".
					Uri downloadUri = Uri.parse(Downloads.CONTENT_URI + "/"
							+ rowID);
					rel[i] = new ContentProviderResult(downloadUri);
				} else {
					// A failed insert leaves a null result but does not abort the batch; the
					// transaction still commits.
					rel[i] = null;
				}
			}
			db.setTransactionSuccessful();
			DownloadHelpers.increaseDownloadCount(ret);
		} catch (Exception e) {
			// An exception skips setTransactionSuccessful, so endTransaction in the finally block
			// rolls back every insert of the batch.
			return null;
		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			// Observers are notified in the finally block, even after a rollback.
			context.getContentResolver().notifyChange(Downloads.CONTENT_URI,
					null);
		}
		return rel;
	}

	@Override
	public int delete(Uri requestUri, String where, String[] whereArgs) {
		Context context = getContext();
		Uri uri = compatibleUri(requestUri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		//匹配到表中的TaskId
		int match = sURIMatcher.match(uri);
		switch (match) {
		case DOWNLOADS:
		case DOWNLOADS_ID:
			// Example for a row URI with where "status=200" and id 5: the clause becomes "(
			// status=200 ) AND  ( _id = 5 ) ".
			String myWhere = "";
			if (where != null) {
				//加上拼接
				if (match == DOWNLOADS)
					myWhere = "( " + where + " )";
				else
					myWhere = "( " + where + " ) AND ";
			}
			if (match == DOWNLOADS_ID) {
				long rowId = Long.parseLong(uri.getPathSegments().get(1));
				myWhere += " ( _id = " + rowId + " ) ";
				LogHelper.i(TAG, "delete myWhere:" + myWhere);
			}
			
			Cursor c = null;
			String appPkgOfHttpRequester="";
			String appVerOfhttpRequester="";
			String dataPath="";
			ArrayList<String> spKeys = new ArrayList<String>();
			ArrayList<String> dataPaths = new ArrayList<String>();
			// Package keys and file paths are gathered before the delete because the rows are no
			// longer readable afterwards.
			try {
				c = db.query(DB_TABLE, null, myWhere, whereArgs, null, null,
						null);
				if (c != null && c.getCount() > 0 && c.moveToFirst()) {
					do {
						appPkgOfHttpRequester = c.getString(c.getColumnIndex("pkgname"));
						appVerOfhttpRequester = c.getString(c.getColumnIndex("versioncode"));
						int _for = c.getColumnIndex("_data");
						dataPath = c.getString(_for);
						spKeys.add(appPkgOfHttpRequester + "#" + appVerOfhttpRequester);
						dataPaths.add(dataPath);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				LogHelper.w(TAG, "delete exception!", e);
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
			
			
			// For the collection URI with a null where, myWhere stays empty, and
			// SQLiteDatabase.delete then removes every row.
			int count = db.delete(DB_TABLE, myWhere, whereArgs);
			// Status beans and files are cleaned up only when at least one row was deleted.
			if (count > 0){
				for (String spKey : spKeys) {
					DataModel.removeAppStatusBean(spKey);
				}
				for (String path : dataPaths) {
					AppUtil.deleteDownloadFile(context, path);
				}
			}
			context.getContentResolver().notifyChange(Downloads.CONTENT_URI,
					null);
			//通知Widget
			if("com.lenovo.leos.appstore.download.magicplus".equals(uri.getHost())) {
                context.getContentResolver().notifyChange(makeUriForWidget(uri), null);
            }
			// Called even when count is 0.
			DownloadHelpers.decreaseDownloadCount(context, count);
			return count;
		default:
			LogHelper.d("Downloads", "deleting unknown/invalid URI: " + uri);
			throw new UnsupportedOperationException("Cannot delete URI: "
					+ uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		// viewcustom reports the list type even though update and delete reject that URI.
		switch (sURIMatcher.match(uri)) {
		case DOWNLOADS:
		case DOWNLOADS_VIEWCUSTOM:
			type = DOWNLOAD_LIST_TYPE;
			break;
		case DOWNLOADS_ID:
			type = DOWNLOAD_TYPE;
			break;
		default:
			LogHelper.v("Downloads", "calling getType on an unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri requestUri, ContentValues values) {
		Uri ret = null;
		Context context = getContext();
		// The service is started before the database is even obtained.
		context.startService(new Intent(context, DownloadService.class));
		SQLiteDatabase db;
		try {
			db = mOpenHelper.getWritableDatabase();
			if (db == null) {
				return ret;
			}
		} catch (Exception e) {
			return ret;
		}
		long rowID = -1;
		// A URI that is not the collection URI makes doInsertTask throw, and that exception is not
		// caught here.
		rowID = doInsertTask(context, compatibleUri(requestUri), values, db);
		if (rowID != -1) {
			ret = Uri.parse(Downloads.CONTENT_URI + "/" + rowID);
			//增加Download的任务数
			DownloadHelpers.increaseDownloadCount(1);
			// Only the collection URI is notified; insert sends no notification to the old
			// authority.
			context.getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
		} else {
			LogHelper.d("Downloads", "couldn't insert into downloads database");
			ret = null;
		}
		return ret;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		LogHelper.v("Downloads", "openFile uri: " + uri + ", mode: " + mode
				+ ", uid: " + Binder.getCallingUid());
		Cursor c = null;
		try {
			c = query(Downloads.CONTENT_URI, new String[] { "_id" },
					null, null, "_id");
			if (c == null) {
				LogHelper.v("Downloads", "null cursor in openFile");
			} else {
				if (!c.moveToFirst()) {
					LogHelper.v("Downloads", "empty cursor in openFile");
				} else {
					do {
						LogHelper.v("Downloads", "row " + c.getInt(0) + " available");
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		c = query(uri, new String[] { "_data" }, null, null, null);
		try {
			if (c == null) {
				LogHelper.v("Downloads", "null cursor in openFile");
			} else {
				if (!c.moveToFirst()) {
					LogHelper.v("Downloads", "empty cursor in openFile");
				} else {
					String filename = c.getString(0);
					LogHelper.v("Downloads", "filename in openFile: " + filename);
					if (new java.io.File(filename).isFile()) {
						LogHelper.v("Downloads", "file exists in openFile");
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		String path = "";
		try {
			c = query(uri, new String[] { "_data" }, null, null, null);
			int numRows = (c == null) ? 0 : c.getCount();
			// Example: 0 rows throws "No entry", 2 or more throws "Multiple items"; exactly 1
			// continues.
			if (numRows != 1) {
			    if (c != null && !c.isClosed()) {
		             c.close();      // 防止抛出异常后cursor不能关闭
			    }
				if (numRows == 0) {
					throw new FileNotFoundException("No entry for " + uri);
				}
				throw new FileNotFoundException("Multiple items at " + uri);
			}
			c.moveToFirst();
			//要打开的路径
			path = c.getString(0);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		// A row whose _data column is null cannot be opened.
		if (path == null) {
			throw new FileNotFoundException("No filename found.");
		}
		// Only "r" is accepted, and it is checked only after the lookup succeeds.
		if (!"r".equals(mode)) {
			throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
		}
		//打开文件
		ParcelFileDescriptor ret = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		if (ret == null) {
			LogHelper.v("Downloads", "couldn't open file");
			throw new FileNotFoundException("couldn't open file");
		} else {
			//记录最后一次修改时间 
			ContentValues values = new ContentValues();
			values.put("lastmod", System.currentTimeMillis());
			// With the caller's identity cleared, update sees this process's own pid, takes the
			// in-process branch and keeps lastmod, which the cross-process filter would drop.
			long token = Binder.clearCallingIdentity();
			try {
				update(uri, values, null, null);
			} finally {
				Binder.restoreCallingIdentity(token);
			}
		}
		return ret;
	}
	
	@Override
	public Cursor query(Uri requestUri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = null;
		Cursor ret = null;
		try {
			db = mOpenHelper.getReadableDatabase();
		} catch (Exception e) {
			// If the database cannot be opened the caller gets null rather than an exception.
			return ret;
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		Uri uri = compatibleUri(requestUri);
		int match = sURIMatcher.match(uri);
		switch (match) {
		case DOWNLOADS:
			qb.setTables(DB_TABLE);
			break;
		case DOWNLOADS_ID:
			qb.setTables(DB_TABLE);
			qb.appendWhere("_id=");
			// SQLiteQueryBuilder ANDs this id condition with any selection the caller passes.
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case DOWNLOADS_VIEWCUSTOM:
			qb.setTables(DB_TABLE);
			break;
		default:
			LogHelper.v("Downloads", "querying unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Only builds a log line; it has no effect on the query.
		if (LogHelper.isDebug()) {
			StringBuilder sb = new StringBuilder();
			sb.append("starting query, database is ");
			if (db != null) {
				sb.append("not ");
			}
			sb.append("null; ");
			if (projection == null) {
				sb.append("projection is null; ");
			} else if (projection.length == 0) {
				sb.append("projection is empty; ");
			} else {
				for (int i = 0; i < projection.length; ++i) {
					sb.append("projection[");
					sb.append(i);
					sb.append("] is ");
					sb.append(projection[i]);
					sb.append("; ");
				}
			}
			sb.append("selection is ");
			sb.append(selection);
			sb.append("; ");
			if (selectionArgs == null) {
				sb.append("selectionArgs is null; ");
			} else if (selectionArgs.length == 0) {
				sb.append("selectionArgs is empty; ");
			} else {
				for (int i = 0; i < selectionArgs.length; ++i) {
					sb.append("selectionArgs[");
					sb.append(i);
					sb.append("] is ");
					sb.append(selectionArgs[i]);
					sb.append("; ");
				}
			}
			sb.append("sort is ");
			sb.append(sortOrder);
			sb.append(".");
			LogHelper.v("Downloads", sb.toString());
		}
		ret = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);

		if (ret != null) {
			ret = new ReadOnlyCursorWrapper(ret);
		}
		
		// The notification URI is the rewritten one, so observers of the current authority are the
		// ones notified.
		if (null != ret)
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		
		// Only single-row queries cache a key; addToUriSpKeyMap rewinds the cursor it reads.
		if (DOWNLOADS_ID == match) 
		    addToUriSpKeyMap(uri, ret);
		
		return ret;
	}

	@Override
	public int update(Uri requestUri, ContentValues values, String where,
			String[] whereArgs) {
		boolean updateSchedule = false;
		final Context context = getContext();
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		Uri uri = compatibleUri(requestUri);
		
		String filename = null;
		ContentValues filteredValues;
		// 根据调用者pid与应用的pid是否相等来区分两方
		//触发更新与应用触发更新
		if (Binder.getCallingPid() != android.os.Process.myPid()) {
			filteredValues = new ContentValues();
			Integer i = values.getAsInteger("control");
			if (i != null) {
				filteredValues.put("control", i);
				updateSchedule = true;
			}
			i = values.getAsInteger("status");
			if (i != null) {
				filteredValues.put("status", i);
				updateSchedule = true;
			}
			i = values.getAsInteger("handpause");
			if (i != null) {
				filteredValues.put("handpause", i);
				updateSchedule = true;
			}
			copyString("current_bytes", values, filteredValues);
			copyString("title", values, filteredValues);
			copyString("description", values, filteredValues);
		} else { 
			// 应用触发的更新
			//保存路径
			filename = values.getAsString("_data");
			if (filename != null) {
				Cursor c = null;
				try {
					c = query(uri, new String[] { "title" }, null, null, null);
					//没有Title
					if (!c.moveToFirst() || TextUtils.isEmpty(c.getString(0))) {
						values.put("title", new File(filename).getName());
					}
				} catch (Exception e) {
				} finally {
					if (c != null && !c.isClosed()) {
						c.close();
					}
				}
			}
			//值控制和状态改变 更新
			if (null != values.getAsInteger("control")) {
				updateSchedule = true;
			}
			if (null != values.getAsInteger("status")) {
				updateSchedule = true;
			}
			if (null != values.getAsInteger("handpause")) {
				updateSchedule = true;
			}
			// In-process values are written as given, including any title added above.
			filteredValues = values;
		}
		if (updateSchedule) {
			// The service is started before the row is written, whether or not the update then
			// matches any row.
			context.startService(new Intent(context, DownloadService.class));
		}
		
		int count = 0;
		//拼接检索的字段
		int match = sURIMatcher.match(uri);
		switch (match) {
		case DOWNLOADS:
		case DOWNLOADS_ID:
			String myWhere = "";
			if (where != null) {
				if (match == DOWNLOADS)
					myWhere = "( " + where + " )";
				else
					myWhere = "( " + where + " ) AND ";
			}
			if (match == DOWNLOADS_ID) {
				long rowId = Long.parseLong(uri.getPathSegments().get(1));
				myWhere += " ( _id = " + rowId + " ) ";
			}
			// If nothing survives the filter, no update runs, count stays 0 and no one is
			// notified.
			if (filteredValues.size() > 0) {
				count = db.update(DB_TABLE, filteredValues, myWhere, whereArgs);
			}
			if (count > 0) {
				// Changes to control, status or handpause notify the whole collection; other
				// changes notify only the requested URI.
				if (updateSchedule) {
					context.getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
				} else {
				    context.getContentResolver().notifyChange(uri, null);
				}
				if("com.lenovo.leos.appstore.download.magicplus".equals(uri.getHost())) {
                    context.getContentResolver().notifyChange(makeUriForWidget(uri), null);
				}
			}
			// Only single-row updates that changed something reach the in-memory model.
			if (DOWNLOADS_ID == match && count > 0) 
			    notifyObserver(context, uri, filteredValues);
			return count;
		default:
			throw new UnsupportedOperationException("Cannot update URI: " + uri);
		}
	}

	/**
	 * 将改变同步到内存中的DownloadInfo
	 */
	private DownloadInfo getDownloadInfoFromChanges(Context context, String spk, Uri uri,
			ContentValues values) {
		// 从内存中，看看具体的信息
		DownloadInfo doneInfo = DownloadInfo.getInstance(spk);
		// A null spk is passed on as it is; when memory has nothing, the row is read back through
		// the URI.
		if (doneInfo == null) {
			LogHelper.d("DownloadProvider", "Could not get DownloadInfo from memory, get it from database.");
			//从DownloadProvider的指定表中读取出对应的DownloadInfo
			doneInfo = DownloadHelpers.getDownloadInfo(context, uri);
			if (doneInfo == null) { 
				return null;
			}
		}
		// 下面更新内存模型中的状态
		Integer integer_status = values.getAsInteger("status");
		if (integer_status != null) {
			// The status goes through Helpers.checkErrorCode before it is stored.
			integer_status = Helpers.checkErrorCode(integer_status);
			doneInfo.setDownloadStatus(integer_status);
			LogHelper.d(TAG, "COLUMN_STATUS update: " + integer_status);
		}
		Integer integer_control = values.getAsInteger("control");
		if (integer_control != null) {
			doneInfo.setDownloadControl(integer_control);
			LogHelper.d(TAG, "COLUMN_CONTROL update: " + integer_control);
		}
		Integer integer_handpause = values.getAsInteger("handpause");
        if (integer_handpause != null) {
            doneInfo.setHandpause(integer_handpause);
            LogHelper.d(TAG, "COLUMN_HANDTOPAUSE update: " + integer_handpause);
            // handpause更新为0且内存状态为193时，状态置为190
            if (integer_handpause == 0 && DownloadInfo.DOWNLOAD_PAUSE == doneInfo.getDownloadStatus()) {
                doneInfo.setDownloadStatus(DownloadInfo.DOWNLOAD_READY);
            }
        }
		// Total bytes are applied before current bytes, so when both change together the progress
		// uses the new total.
		Long long_totalBytes = values.getAsLong("total_bytes");
		if (long_totalBytes != null) {
			doneInfo.setTotalBytes(long_totalBytes);
			LogHelper.d(TAG, "COLUMN_TOTAL_BYTES update: " + long_totalBytes);
		}
		Long long_currentBytes = values.getAsLong("current_bytes");
		if (long_currentBytes != null) {
			doneInfo.setCurrentBytes(long_currentBytes);
			LogHelper.d(TAG, "COLUMN_CURRENT_BYTES update: " + long_currentBytes);
			int progress = DownloadHelpers.getProgresss(long_currentBytes,
					doneInfo.getTotalBytes());
			doneInfo.setProgress(progress);
			LogHelper.d(TAG, "calculate progress: " + progress);
			// A progress of 100 overrides whatever status was applied above with
			// DOWNLOAD_COMPLETE.
			if (progress == 100) {
				doneInfo.setDownloadStatus(DownloadInfo.DOWNLOAD_COMPLETE);
			}
		}
		Integer integer_wifistatus = values.getAsInteger("wifistatus");
		if (integer_wifistatus != null) {
			doneInfo.setWifistatus(integer_wifistatus);
			LogHelper.d(TAG, "COLUMN_WIFISTATUS update: " + integer_wifistatus);
		}
		Integer integer_startupdate = values.getAsInteger("startupdate");
		if (integer_startupdate != null) {
			doneInfo.setSmart(integer_startupdate);
			LogHelper.d(TAG, "COLUMN_SMART_UPDATE update: " + integer_startupdate);
		}
		return doneInfo;
	}

	private void notifyObserver(Context context, Uri uri, ContentValues values) {
		LogHelper.d(TAG, "uri is : " + uri);
		// The cached key is used first; lookupSpKey queries the row and caches the result.
		String spk = getSpKey(uri);
		if (spk == null) {
			spk = lookupSpKey(uri);
			LogHelper.d(TAG, "Could not get spKey from map, lookup it in the database");
		}
		LogHelper.d(TAG, "spKey is : " + spk);

		DownloadInfo doneInfo = getDownloadInfoFromChanges(context, spk, uri, values);
		if (doneInfo != null)
			updateDownloadStatus(doneInfo);
	}

	private void updateDownloadStatus(DownloadInfo info) {
		try {
			// The bean key is rebuilt from the DownloadInfo, not from the URI cache, in the same
			// "pkgname#versioncode" form.
			String spKey = info.getPackageName() + "#" + info.getVersionCode();
			AppStatusBean appStatusBean = DataModel.getAppStatusBean(spKey);
			if(appStatusBean == null){//还没有过状态推送的 建立个新的
				appStatusBean = new AppStatusBean();
			}
			int statusInt = appStatusBean.getIntStatus();
			// A bean whose status is 16 or 8 is left unchanged, so later updates for that app stop
			// here.
			if(16 == statusInt){
				return;
			}
			if(8 == statusInt){
				return;
			}
			int progress = info.getProgress();

			appStatusBean.setCurrentBytes(info.getCurrentBytes());
			appStatusBean.setTotalBytes(info.getTotalBytes());
			appStatusBean.setProgress(progress);
			appStatusBean.setWifiStatus(info.getWifistatus());
			appStatusBean.setSmart(info.getSmart());
			appStatusBean.setControl(info.getDownloadControl());
			appStatusBean.setHandpause(info.getHandpause());
			int currentStatus = info.getDownloadStatus();
			// The new status comes from the DownloadInfo unless progress reached 100 while the
			// bean's previous status was neither DOWNLOAD_COMPLETE nor 1.
			if (progress == 100 && statusInt != DownloadInfo.DOWNLOAD_COMPLETE && statusInt != 1) {
				//进度到100且原状态不是200和1时，状态置为8
				currentStatus = 8;
			}
			appStatusBean.setStatus(currentStatus);
			// Stores the bean even when it was created just above.
			DataModel.putAppStatusBean(spKey, appStatusBean);

		} catch (Exception e) {
			LogHelper.w("AppStatus", "updateDownloadStatus", e);
		}
	}
	
	/**
	 * DownloadProvider 为了兼容 原来com.lenovo.leos.download.magicplus 观察者
	 * com.lenovo.leos.appstore.download.magicplus（当前Provider） --> com.lenovo.leos.download.magicplus
	 */
	private Uri makeUriForWidget(Uri uri) {
	    // Does the reverse of compatibleUri, so observers still registered on the old authority
	    // receive the same change.
	    return Uri.parse(uri.toString().replace("com.lenovo.leos.appstore.download.magicplus", "com.lenovo.leos.download.magicplus"));
	}
}
