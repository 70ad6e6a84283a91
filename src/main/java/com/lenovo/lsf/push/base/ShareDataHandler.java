/*
 * Mirrors the registry table to a single Settings.System string. exportJson turns every row into a
 * JSON object inside a "PushEngine" array, and importJson reads such a string back, replacing rows
 * by sid. The singleton keeps the first database it was given, while the context is replaced on
 * each getInstance call and used for Settings access. Errors are logged or swallowed.
 */
package com.lenovo.lsf.push.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareDataHandler
{
  /**
   * Static and overwritten on every getInstance call, so the latest caller's context is used.
   */
  private static Context context;
  private static ShareDataHandler instance = null;
  private SQLiteDatabase database;

  private ShareDataHandler(SQLiteDatabase db)
  {
    this.database = db;
  }

  public static ShareDataHandler getInstance(Context ctx, SQLiteDatabase db)
  {
    // Later calls ignore db and keep the first database; RegistryDao always passes its single
    // shared one.
    if (instance == null)
      instance = new ShareDataHandler(db);
    context = ctx;
    return instance;
  }

  public void deleteRecord(String table, String sid)
  {
    if (sid != null)
    {
      try
      {
        // The table argument is ignored; deletion always targets registry.
        this.database.delete("registry", "sid = ?", new String[] { sid });
      }
      catch (Exception e)
      {
      }
    }
  }

  public String exportJson()
  {
    JSONArray records = new JSONArray();
    JSONObject root = new JSONObject();
    Cursor cursor = null;
    try
    {
      cursor = query("registry", null, null, null, null);
      if (cursor != null)
        while (cursor.moveToNext())
        {
          JSONObject record = new JSONObject();
          record.put("sid", cursor.getString(cursor.getColumnIndex("sid")));
          record.put("package", cursor.getString(cursor.getColumnIndex("package")));
          record.put("receiver", cursor.getString(cursor.getColumnIndex("receiver")));
          record.put("pt", cursor.getString(cursor.getColumnIndex("pt")));
          record.put("expired", cursor.getString(cursor.getColumnIndex("expired")));
          records.put(record);
        }
      root.put("PushEngine", records);
    }
    catch (Exception e)
    {
      Log.e("ShareDataHandler", "ShareDataHandler db to json error:" + e.getMessage());
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    // With no rows this yields {"PushEngine":[]}; an error before the array is added yields {},
    // which saveRegistry would then store.
    return root.toString();
  }

  public void importJson(String json)
  {
    try
    {
      // A null or unparsable string, such as when nothing has been saved yet, fails and is only
      // logged, leaving the table unchanged.
      JSONArray records = new JSONObject(json).getJSONArray("PushEngine");
      int i = 0;
      while (i < records.length())
      {
        // A record missing any of the five fields is skipped, and the remaining records are still
        // imported.
        try
        {
          JSONObject record = records.getJSONObject(i);
          ContentValues values = new ContentValues();
          values.put("sid", record.getString("sid"));
          values.put("package", record.getString("package"));
          values.put("receiver", record.getString("receiver"));
          values.put("pt", record.getString("pt"));
          values.put("expired", record.getString("expired"));
          // Deleting by sid first lets an imported row replace an existing one despite the UNIQUE
          // sid.
          deleteRecord("registry", values.getAsString("sid"));
          insertRecord("registry", values);
        }
        catch (Exception e)
        {
          Log.e("ShareDataHandler", "ShareDataHandler insert record error!!!");
        }
        i++;
      }
    }
    catch (Exception e)
    {
      Log.e("ShareDataHandler", "ShareDataHandler json save db error:" + e.getMessage());
    }
  }

  public void insertRecord(String table, ContentValues values)
  {
    if (values != null)
      try
      {
        // insert returns -1 on a constraint failure instead of throwing; the catch covers other
        // errors.
        this.database.insert(table, null, values);
        return;
      }
      catch (Exception e)
      {
      }
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder)
  {
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(table);
    Cursor cursor = null;
    try
    {
      // A failed query leaves the cursor null, which exportJson treats as no rows.
      cursor = builder.query(this.database, columns, selection, selectionArgs, null, null, sortOrder, null);
    }
    catch (SQLException e)
    {
    }
    return cursor;
  }

  public void putShareData(String name, String value)
  {
    Settings.System.putString(context.getContentResolver(), name, value);
  }

  public void restoreRegistry()
  {
    importJson(getShareData("lsf_PushEngine"));
  }

  public void saveRegistry()
  {
    // Overwrites the whole saved copy with the current table contents.
    putShareData("lsf_PushEngine", exportJson());
  }

  public String getShareData(String name)
  {
    String data = Settings.System.getString(context.getContentResolver(), name);
    PushLogger.log(context, LogLevel.INFO, "ShareDataHandler.getShareData()", "data:" + data);
    return data;
  }
}
