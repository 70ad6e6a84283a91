/*
 * Data access for the registry table, whose rows hold sid, package, receiver, pt and expired, in
 * one process-wide SQLite database opened on first use. Opening the database also restores rows
 * from a JSON copy kept in Settings.System through ShareDataHandler. Each insert, update or delete
 * writes the whole table back to that copy, which keeps the two in step. Read methods return null,
 * false or an empty list when nothing matches.
 */
package com.lenovo.lsf.push.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import java.util.ArrayList;

public class RegistryDao
{
  /**
   * Set to the files-dir path when the database is first opened, and null until then.
   */
  public static String databasePath;
  /**
   * Shared by all instances and created once under the class lock in openDatabase.
   */
  private static SQLiteDatabase database;
  public Context context;

  public RegistryDao(Context context)
  {
    this.context = context;
  }

  private synchronized SQLiteDatabase openDatabase()
  {
    SQLiteDatabase db;
    // The method lock is per instance, so the class lock is what stops two instances from opening
    // the database twice.
    synchronized (RegistryDao.class)
    {
      if (database == null)
      {
        databasePath = this.context.getFilesDir() + "/pushsdk.db";
        database = new RegistryDbHelper(this.context, databasePath, null, 1).getWritableDatabase();
        // Restore runs once, right after the database is opened, pulling in rows saved in
        // Settings.System.
        ShareDataHandler.getInstance(this.context, database).restoreRegistry();
      }
      db = database;
    }
    return db;
  }

  public void deleteByPackage(String packageName)
  {
    SQLiteDatabase db = openDatabase();
    db.delete("registry", "package = ?", new String[] { packageName });
    // Each write is followed by a full export, so the shared copy reflects the deletion.
    ShareDataHandler.getInstance(this.context, db).saveRegistry();
  }

  public void deleteBySid(String sid)
  {
    SQLiteDatabase db = openDatabase();
    db.delete("registry", "sid = ?", new String[] { sid });
    ShareDataHandler.getInstance(this.context, db).saveRegistry();
  }

  public String getPackageBySid(String sid)
  {
    // sid is UNIQUE, so at most one row matches; the result is its package, or null when none
    // matches.
    Cursor cursor = openDatabase().query("registry", null, "sid = ?", new String[] { sid }, null, null, null);
    if (cursor != null)
    {
      String packageName = null;
      if (cursor.moveToFirst())
        packageName = cursor.getString(cursor.getColumnIndex("package"));
      cursor.close();
      return packageName;
    }
    return null;
  }

  public ArrayList<String> getOutdatedApps(long margin)
  {
    ArrayList<String> outdated = new ArrayList<String>();
    // Rows whose expired time is before now plus margin are reported. For example, a margin of
    // 60000 flags rows expiring within the next minute as well as rows already expired.
    long deadline = System.currentTimeMillis() + margin;
    Cursor cursor = openDatabase().query("registry", null, null, null, null, null, null);
    if (cursor != null)
    {
      while (cursor.moveToNext())
      {
        // If a read fails, expired stays 0. A row whose sid was already read is then reported as
        // outdated, while an empty or null sid is skipped.
        long expired = 0L;
        String sid = "";
        try
        {
          sid = cursor.getString(cursor.getColumnIndex("sid"));
          expired = cursor.getLong(cursor.getColumnIndex("expired"));
        }
        catch (Exception e)
        {
          PushLogger.log(this.context, LogLevel.ERROR, "PushDAOImpl.getOutdatedApps", "Error : " + e);
        }
        if ((!TextUtils.isEmpty(sid)) && (deadline > expired))
          outdated.add(sid);
        PushLogger.log(this.context, LogLevel.INFO, "PushDAOImpl.getOutdatedApps", "sid:" + sid);
      }
      cursor.close();
    }
    return outdated;
  }

  public String getReceiverBySid(String sid)
  {
    Cursor cursor = openDatabase().query("registry", null, "sid = ?", new String[] { sid }, null, null, null);
    if (cursor != null)
    {
      String receiver = null;
      if (cursor.moveToFirst())
        receiver = cursor.getString(cursor.getColumnIndex("receiver"));
      cursor.close();
      return receiver;
    }
    return null;
  }

  public ContentValues getRegInfoBySid(String sid)
  {
    Cursor cursor = null;
    try
    {
      // getColumnIndexOrThrow makes a missing column an exception that is logged and returns null;
      // the cursor is closed in finally either way.
      cursor = openDatabase().query("registry", null, "sid=?", new String[] { sid }, null, null, null);
      ContentValues values = null;
      if (cursor.moveToNext())
      {
        values = new ContentValues();
        values.put("_id", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
        values.put("sid", cursor.getString(cursor.getColumnIndexOrThrow("sid")));
        values.put("package", cursor.getString(cursor.getColumnIndexOrThrow("package")));
        values.put("receiver", cursor.getString(cursor.getColumnIndexOrThrow("receiver")));
        values.put("pt", cursor.getString(cursor.getColumnIndexOrThrow("pt")));
        // expired is copied as a string, matching its TEXT column type.
        values.put("expired", cursor.getString(cursor.getColumnIndexOrThrow("expired")));
      }
      return values;
    }
    catch (Exception e)
    {
      PushLogger.log(this.context, LogLevel.INFO, "PushDAOImpl.getRegInfoBySid", "Excepiton : " + e);
      return null;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
  }

  public boolean isEmpty()
  {
    Cursor cursor = openDatabase().query("registry", null, null, null, null, null, null);
    boolean empty;
    // A null cursor counts as empty.
    if (cursor != null)
    {
      if (cursor.getCount() > 0)
        empty = false;
      else
        empty = true;
      cursor.close();
    }
    else
    {
      empty = true;
    }
    PushLogger.log(this.context, LogLevel.INFO, "PushDAOImpl.isEmpty", "isEmpty: " + empty);
    return empty;
  }

  public boolean isExist(String sid)
  {
    Cursor cursor = openDatabase().query("registry", null, "sid = ?", new String[] { sid }, null, null, null);
    boolean exists;
    // A non-zero count is also positive, so the check amounts to at least one matching row.
    if ((cursor != null) && (cursor.getCount() != 0) && (cursor.getCount() > 0))
    {
      cursor.close();
      exists = true;
    }
    else
    {
      exists = false;
    }
    if (cursor != null)
      cursor.close();
    PushLogger.log(this.context, LogLevel.INFO, "PushDAOImpl.isExist", "isExist: " + exists);
    return exists;
  }

  public void insertRecord(String table, ContentValues values)
  {
    SQLiteDatabase db = openDatabase();
    // sid is UNIQUE, so CONFLICT_IGNORE turns an insert with an existing sid into a silent no-op;
    // changing such a row goes through updateRecord.
    db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    ShareDataHandler.getInstance(this.context, db).saveRegistry();
  }

  public void updateRecord(String table, ContentValues values)
  {
    SQLiteDatabase db = openDatabase();
    // The row is matched by the sid carried inside values itself.
    db.updateWithOnConflict(table, values, "sid = ?", new String[] { values.getAsString("sid") }, SQLiteDatabase.CONFLICT_IGNORE);
    ShareDataHandler.getInstance(this.context, db).saveRegistry();
  }
}
