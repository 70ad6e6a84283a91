/*
 * Opens a SQLite database through SQLiteOpenHelper, creates the remanent-file table on first use
 * and drops and rebuilds it when the version changes. Rows are read back as lists of
 * RemanetDataBaseItem filtered by install path. Callers pass in the SQLiteDatabase, so opening and
 * closing it stays with them, and only the cursor is closed here.
 */
package com.lenovo.cleanmanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.cleanmanager.RemanetDataBaseItem;

import java.util.ArrayList;

public class RemanetFileListTableHelper extends SQLiteOpenHelper{

	public RemanetFileListTableHelper(Context context) {
		super(context, ApplicationInfoDatabaseName, null, DatabaseVersion);
	}
	private static final int DatabaseVersion=1;
	private static final String ApplicationInfoDatabaseName="galdevio.opti.db";
	/**
	 * The placeholders run label, install path, name, which is the order both selectionArgs
	 * overloads produce.
	 */
	private static final String sFullWhere="pkglable=? and pkginstallpath=? and pkgname=?";
	private static final String sFullColumns[]={
		RemanetFileListTable.Columns.PkgLable,
		RemanetFileListTable.Columns.PkgInstallPath,
		RemanetFileListTable.Columns.PkgName
	};
	private static final String sNameColumns[]={
		RemanetFileListTable.Columns.PkgLable,
		RemanetFileListTable.Columns.PkgName,
	};
	private static final String sPathColumns[]={
		RemanetFileListTable.Columns.PkgLable,
		RemanetFileListTable.Columns.PkgInstallPath,
	};
	
	
	/**
	 * Slots are filled by column index, not in call order, so the result is always label, install
	 * path, name, matching sFullWhere.
	 */
	private String[] selectionArgs(RemanetDataBaseItem item){
		String[] selectionArgs=new String[3];
		selectionArgs[RemanetFileListTable.Column_Index_PkgLable]=item.getLable();
		selectionArgs[RemanetFileListTable.Column_Index_Pkgname]=item.getPackagename();
		selectionArgs[RemanetFileListTable.Column_Index_PkgInstallPath]=item.getPath();
		return selectionArgs;
	}
	private String []selectionArgs(String lable,String installpath,String name){
		return new String[]{lable,installpath,name};
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(RemanetFileListTable.Create_Remanet_Table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored row, and onCreate then rebuilds it empty.
		db.execSQL("drop table if exists "+RemanetFileListTable.TABLE_NAME);
		onCreate(db);
			
	}
	/**
	 * Returns null when nothing matches or no cursor comes back. Otherwise it returns one item per
	 * row, each built with the queried path rather than a value read from the row, since only
	 * label and name are selected.
	 */
	public ArrayList<RemanetDataBaseItem> querybyInstallPath(SQLiteDatabase db,String installpath){
		Cursor cursor=null;
		try{
			cursor=db.query(RemanetFileListTable.TABLE_NAME, sNameColumns, 
							RemanetFileListTable.Columns.PkgInstallPath+"=?",new String[]{installpath}, 
							null, null, null);
			if(cursor!=null){
				// Returning here still runs the finally block, so the cursor is closed.
				if(cursor.getCount()==0) return null;
				int lableColumn=cursor.getColumnIndex(RemanetFileListTable.Columns.PkgLable);
				int nameColumn=cursor.getColumnIndex(RemanetFileListTable.Columns.PkgName);
				String lable=null;
				String name=null;
				ArrayList<RemanetDataBaseItem> alist=new ArrayList<RemanetDataBaseItem>();
				while(cursor.moveToNext()){
					lable=cursor.getString(lableColumn);
					name=cursor.getString(nameColumn);
					alist.add(new RemanetDataBaseItem(lable, installpath, name));
				}
				alist.trimToSize();
				return alist;
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return null;
	}
}
