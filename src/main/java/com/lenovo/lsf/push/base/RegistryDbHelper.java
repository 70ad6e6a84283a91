package com.lenovo.lsf.push.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RegistryDbHelper extends SQLiteOpenHelper
{
  private String createTableSql = "CREATE TABLE IF NOT EXISTS registry(_id INTEGER PRIMARY KEY AUTOINCREMENT,sid TEXT UNIQUE,package TEXT,receiver TEXT,pt TEXT,expired TEXT)";

  public RegistryDbHelper(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt)
  {
    super(paramContext, paramString, paramCursorFactory, paramInt);
  }

  @Override
  public void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL(this.createTableSql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
  }
}
