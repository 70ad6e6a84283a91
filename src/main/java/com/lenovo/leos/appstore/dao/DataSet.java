/*
 * Holds the contract for a content provider at its own authority, with three tables (log, apps and
 * install), their column names and positional column indexes, and static helpers that read and
 * write them through a ContentResolver. Each lookup builds a "(column=?)" selection and passes the
 * value as a bound argument. Most helpers close their cursor in a finally block, but findByDurl
 * returns its cursor open. The installed-package readers turn each apps row into a comma-joined
 * string and replace a null apptype with "1".
 */
package com.lenovo.leos.appstore.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {

	private static final String TAG = "@@@DataSet";
	/**
	 * This authority is different from the one AppsUpdateProvider uses, so these URIs reach
	 * whichever provider registers this authority, not that class.
	 */
	public static final String CONTENT_URI_STRING = "com.lenovo.provider.appstore.appinfo.magicplus";

	public static final Uri CONTENT_URI = Uri
			.parse("content://" + CONTENT_URI_STRING);

	public static final String DEFAULT_SORT_ORDER = "_id DESC";

	/**
	 * 标签日志表定义
	 * */
	public static final class LogDB implements BaseColumns {
		public static final String TAB_NAME = "log";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ CONTENT_URI_STRING + "/" + TAB_NAME);

		public static final String TAG = "TAG";
		/**
		 * Like the other *_INDEX constants here, this index assumes _id sits at position 0 and the
		 * columns follow in the listed order, so it is valid only with a null (full) projection.
		 */
		public static final int TAG_INDEX = 1;

		public static final String MESSAGE = "msg";
		public static final int MESSAGE_INDEX = 2;

		public static final String TIME = "time";
		public static final int TIME_INDEX = 3;
	}

	/**
	 * 已安装包记录
	 * */
	public static final class Apps implements BaseColumns {
		public static final String TAB_NAME = "apps";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ CONTENT_URI_STRING + "/" + TAB_NAME);

		public static final String PKGNAME = "pkgname";
		public static final int PKGNAME_INDEX = 1;
		
		public static final String APPID = "appid";
		public static final int APPID_INDEX = 2;
		
		public static final String VERSION = "version";
		public static final int VERSION_INDEX = 3;
		
		public static final String APPTYPE = "apptype";
		public static final int APPTYPE_INDEX = 4;
		
		public static final String LITE_VERSION = "lite_version";
		public static final int LITE_VERSION_INDEX = 5;
		
	}

	/**
	 * 安装列表
	 * */
	public static final class Install implements BaseColumns {
		public static final String TAB_NAME = "install";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ CONTENT_URI_STRING + "/" + TAB_NAME);

		public static final String APPID = "appId";
		public static final int APPID_INDEX = 1;
		
        public static final String PAGE = "page";
        public static final int PAGE_INDEX = 2;
		
		public static final String DOWNURL = "durl";
		public static final int DOWNURL_INDEX = 3;

		public static final String APKNAME = "apkname";
		public static final int APKNAME_INDEX = 4;
		
		public static final String ISPAY = "ispay";
		public static final int ISPAY_INDEX = 5;
	}

	/**
	 * The liteVersion value is stored as an Integer, and apptype is left out when it is null, so
	 * the column takes whatever value the table gives it. An insert exception is logged and
	 * swallowed, and the caller gets no sign that the insert failed.
	 */
	public static void add(Context context, String appid, String ver,
			String pkgName, String apptype,int liteVersion) {
		ContentValues values = new ContentValues();
		values.put(Apps.APPID, appid);
		values.put(Apps.PKGNAME, pkgName);
		values.put(Apps.VERSION, ver);
		values.put(Apps.LITE_VERSION, Integer.valueOf(liteVersion));
		if(apptype != null){
			values.put(Apps.APPTYPE, apptype);
		}
		ContentResolver cr = context.getContentResolver();
		try {
			cr.insert(Apps.CONTENT_URI, values);
		} catch (Exception e) {
			Log.e(TAG, "Hase exception when insert values to Apps db ", e);
		}
	}
	
	/**
	 * This returns the URI of the inserted row, or null when the insert throws. The isDigest
	 * string is stored in the ispay column.
	 */
	public static Uri addInstall(Context context, String id, String page, String pkgname,String isDigest) {
		ContentResolver cr = context.getContentResolver();
		Uri rowid = null;
		ContentValues values = new ContentValues();
		values.put(Install.APPID, id);
		values.put(Install.PAGE, page);
		values.put(Install.APKNAME, pkgname);
		values.put(Install.ISPAY, isDigest);
		try {
			rowid = cr.insert(Install.CONTENT_URI, values);
		} catch (Exception e) {
			Log.e(TAG, "Hase exception when insert values to Install db ", e);
		}
		return rowid;
	}

	/**
	 * There is no try/catch here, so a provider exception reaches the caller. String.valueOf on a
	 * null pkg gives the text "null", so only rows whose pkgname is literally "null" would be
	 * deleted.
	 */
	public static void delete(Context context, String pkg) {
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append("(");
		sbWhere.append(Apps.PKGNAME);
		sbWhere.append("=?)");
		String where = sbWhere.toString();
		ContentResolver cr = context.getContentResolver();
		cr.delete(Apps.CONTENT_URI, where, new String[] { String.valueOf(pkg) });
	}

	/**
	 * This returns true when one or more rows have the given appid. The finally block closes the
	 * cursor even if the count check throws.
	 */
	public static boolean findByAppId(Context context, String appId) {
		boolean isPkgExist = false;
		Cursor c = null;
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append("(");
		sbWhere.append(Apps.APPID);
		sbWhere.append("=?)");
		String where = sbWhere.toString();
		ContentResolver cr = context.getContentResolver();
		try {
			c = cr.query(Apps.CONTENT_URI, null, where,
					new String[] { String.valueOf(appId) }, null);
			if (c != null) {
				if (c.getCount() > 0) {
					isPkgExist = true;
				}
			}
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return isPkgExist;
	}

	/**
	 * The caller owns the returned cursor and must close it, and the cursor may be null.
	 */
	public static Cursor findByDurl(Context context, String downurl) {
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append("(");
		sbWhere.append(Install.DOWNURL);
		sbWhere.append("=?)");
		String where = sbWhere.toString();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(Install.CONTENT_URI, null, where,
				new String[] { String.valueOf(downurl) }, null);
		return c;
	}
	
	/**
	 * With only APPID projected, the value sits at column 0. When several rows match, the first
	 * row's appid is returned, and null is returned when none match.
	 */
	public static String getAppidByPkgName(Context context,String pkg){
		String AppidbyName = null;
		Cursor c = null;
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append("(");
		sbWhere.append(Apps.PKGNAME);
		sbWhere.append("=?)");
		String where = sbWhere.toString();
		ContentResolver cr = context.getContentResolver();
		try {
			String[] projection = new String[] {Apps.APPID};
			c = cr.query(Apps.CONTENT_URI, projection, where,
					new String[] { String.valueOf(pkg) }, null);
			if (c != null && c.moveToFirst()) {
				AppidbyName = c.getString(0);
			}
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return AppidbyName;
	}
	
	/**
	 * This returns null when the query gives no cursor, and an empty array when the table has no
	 * rows. APPTYPE is read by name, but APPID and LITE_VERSION are read by position, so those two
	 * depend on the full projection.
	 */
	public static String[] getInstalledPkg(Context context) {
		String[] installedPkg = null;
		Cursor c = null;
		ContentResolver cr = context.getContentResolver();
		c = cr.query(Apps.CONTENT_URI, null, null, null, null);
		if (c != null) {
			List<String> lstPkg = new ArrayList<String>();
			try {
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						String apptype = c.getString(c.getColumnIndex(Apps.APPTYPE));
						// Position 5 is lite_version, and any nonzero value turns into "true"
						// below.
						int isdigst = c.getInt(Apps.LITE_VERSION_INDEX);
						if (apptype == null) {
							apptype = "1";
						}
						
						String isdigest = isdigst == 0 ? "false" : "true";
						// Each entry is column 2, the apptype column (or "1" when null), and whether
						// column 5 is nonzero. For example, "123", null and 0 give "123,1,false".
						lstPkg.add(c.getString(Apps.APPID_INDEX) + "," + apptype + "," + isdigest);
						c.moveToNext();
					}
				}
			} finally {
				if (!c.isClosed())
					c.close();
			}
			int len = lstPkg.size();
			installedPkg = new String[len];
			for (int i = 0; i < len; i++) {
				installedPkg[i] = lstPkg.get(i);
			}
		}
		return installedPkg;
	}

	/**
	 * Unlike getInstalledPkg, an empty table gives null here, not an empty array. Each entry
	 * starts with the package name, so "com.x", "123", a null apptype and a lite version of 1 give
	 * "com.x,123,1,true".
	 */
	public static String[] getInstalledPkgAll(Context context) {
		String[] installedPkg = null;
		Cursor c = null;
		ContentResolver cr = context.getContentResolver();
		try {
			c = cr.query(Apps.CONTENT_URI, null, null, null, null);
			Log.i(TAG, "c: "+c);
			if (c != null && c.moveToFirst()) {
				List<String> lstPkg = new ArrayList<String>();
				while (!c.isAfterLast()) {
					String apptype = c.getString(c.getColumnIndex(Apps.APPTYPE));
					int isdigst = c.getInt(Apps.LITE_VERSION_INDEX);
					if (apptype == null) {
						apptype = "1";
					}

					String isdigest = isdigst == 0 ? "false" : "true";
					lstPkg.add(c.getString(Apps.PKGNAME_INDEX) + "," + c.getString(Apps.APPID_INDEX) + ","
							+ apptype + "," + isdigest);
					c.moveToNext();
				}
				int len = lstPkg.size();
				installedPkg = new String[len];
				for (int i = 0; i < len; i++) {
					installedPkg[i] = lstPkg.get(i);
				}
			}
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return installedPkg;
	}
	
	/**
	 * This returns null both when the cursor is null and when the table is empty, never an empty
	 * array.
	 */
	public static String[] getInstalledPkgNames(Context context) {
		String[] installedPkg = null;
		Cursor c = null;
		ContentResolver cr = context.getContentResolver();
		try {
			c = cr.query(Apps.CONTENT_URI, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				List<String> lstPkg = new ArrayList<String>();
				while (!c.isAfterLast()) {
					lstPkg.add(c.getString(Apps.PKGNAME_INDEX));
					c.moveToNext();
				}
				int len = lstPkg.size();
				installedPkg = new String[len];
				for (int i = 0; i < len; i++) {
					installedPkg[i] = lstPkg.get(i);
				}
			}
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return installedPkg;
	}
	
	/**
	 * This returns "" when no row matches. The middle field is taken from position 3, the version
	 * column, with "1" when it is null. For example, appid "123", version "2.0" and a lite version
	 * of 0 give "123,2.0,false".
	 */
	public static String getInstalledPkgbyName(Context context ,String pkgName) {
		String res = "";
		Cursor c = null;
		
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append("(");
 		sbWhere.append(Apps.PKGNAME);
 		sbWhere.append("=?)");
 		String where = sbWhere.toString();
		ContentResolver cr = context.getContentResolver();
		try {
			c = cr.query(Apps.CONTENT_URI, null, where,
					new String[] { String.valueOf(pkgName) }, null);
			if (c != null && c.getCount()!= 0) {
				c.moveToFirst();
					String apptype = c.getString(Apps.VERSION_INDEX);
					int isdigst = c.getInt(Apps.LITE_VERSION_INDEX);
					if (apptype == null) {
						apptype = "1";
					}

					String isdigest = isdigst == 0 ? "false" : "true";
					Log.i(TAG, "---------------------------->>>>>appid"+c.getColumnIndex(Apps.APPID));
					res = c.getString(Apps.APPID_INDEX) + ","
							+ apptype + "," + isdigest; 
				}
		
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return res;
	}
	
	/**
	 * Because of toArray(new String[1]), no matches return a one-element array holding null, not
	 * an empty array. Three matches return a new array of length 3.
	 */
	public static String[] getPkgByType(Context context,String type) {
		List<String> lstPkg = new ArrayList<String>();
		Cursor cursor = null;
		StringBuilder where = new StringBuilder();
		where.append("(");
		where.append(Apps.APPTYPE);
		where.append("=?)");
		ContentResolver cr = context.getContentResolver();
		try {
			String[] projection = new String[] {Apps.PKGNAME};
			cursor = cr.query(Apps.CONTENT_URI, projection, where.toString(),
					new String[] { String.valueOf(type) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					lstPkg.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return lstPkg.toArray(new String[1]);
	}
	
	/**
	 * The logged count is the number of rows deleted, not a row id. Any exception is logged at
	 * debug level and swallowed.
	 */
	public static void removeInstallUrl(Context context, String downurl) {
		try {
			ContentResolver cr = context.getContentResolver();
			StringBuilder sbWhere = new StringBuilder();
			sbWhere.append("(");
			sbWhere.append(Install.DOWNURL);
			sbWhere.append("=?)");
			String where = sbWhere.toString();
			int count = cr.delete(Install.CONTENT_URI, where,
					new String[] { String.valueOf(downurl) });
			Log.d(TAG, String.format("removeInstall downUrl(%s) rowid(%d)",
					downurl, count));
		} catch (Exception e) {
			Log.d(TAG, "removeInstall", e);
		}
	}
}
