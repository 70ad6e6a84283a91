/*
 * Defines the schema of a SQLite table with one row per label, install path and package name: its
 * column names, table name, CREATE statement and the position of each column.
 */
package com.lenovo.cleanmanager.database;

import android.provider.BaseColumns;

public class RemanetFileListTable {
	public static final class Columns implements BaseColumns{
		public static final String PkgName="pkgname";
		public static final String PkgLable="pkglable";
		public static final String PkgInstallPath="pkginstallpath";
		
		private Columns(){
			
		}
	}
	public static final String Create_Remanet_Table=
			"CREATE TABLE "
			+RemanetFileListTable.TABLE_NAME +" ("
			+Columns.PkgLable+" TEXT,"
			+Columns.PkgInstallPath+" TEXT,"
			+Columns.PkgName+" TEXT"
			+");";
	public static final String TABLE_NAME="RemanetFileList";
	
	/**
	 * These indices follow the column order of the CREATE statement (label 0, install path 1, name
	 * 2), and the helper uses them to fill its three-slot argument array.
	 */
	public static final int Column_Index_PkgLable=0;
	public static final int Column_Index_PkgInstallPath=1;
	public static final int Column_Index_Pkgname=2;
}
