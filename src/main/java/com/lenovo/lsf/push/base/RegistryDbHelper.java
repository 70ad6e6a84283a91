/*
 * Creates the registry table, with an autoincrement id and a UNIQUE sid, when the database file is
 * new; onUpgrade makes no changes.
 */
package com.lenovo.lsf.push.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RegistryDbHelper extends SQLiteOpenHelper
{
  /**
   * IF NOT EXISTS makes a repeated run harmless; expired is TEXT even though getOutdatedApps reads
   * it as a long.
   */
  private String createTableSql = "CREATE TABLE IF NOT EXISTS registry(_id INTEGER PRIMARY KEY AUTOINCREMENT,sid TEXT UNIQUE,package TEXT,receiver TEXT,pt TEXT,expired TEXT)";

  public RegistryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL(this.createTableSql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }
}
