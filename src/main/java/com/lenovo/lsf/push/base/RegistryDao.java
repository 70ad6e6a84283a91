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
  public static String databasePath;
  private static SQLiteDatabase database;
  public Context context;

  public RegistryDao(Context paramContext)
  {
    this.context = paramContext;
  }

  private synchronized SQLiteDatabase openDatabase()
  {
    SQLiteDatabase localSQLiteDatabase;
    synchronized (RegistryDao.class)
    {
      if (database == null)
      {
        databasePath = this.context.getFilesDir() + "/pushsdk.db";
        database = new RegistryDbHelper(this.context, databasePath, null, 1).getWritableDatabase();
        ShareDataHandler.getInstance(this.context, database).restoreRegistry();
      }
      localSQLiteDatabase = database;
    }
    return localSQLiteDatabase;
  }

  public void deleteByPackage(String paramString)
  {
    SQLiteDatabase localSQLiteDatabase = openDatabase();
    localSQLiteDatabase.delete("registry", "package = ?", new String[] { paramString });
    ShareDataHandler.getInstance(this.context, localSQLiteDatabase).saveRegistry();
  }

  public void deleteBySid(String paramString)
  {
    SQLiteDatabase localSQLiteDatabase = openDatabase();
    localSQLiteDatabase.delete("registry", "sid = ?", new String[] { paramString });
    ShareDataHandler.getInstance(this.context, localSQLiteDatabase).saveRegistry();
  }

  public String getPackageBySid(String paramString)
  {
    Cursor localCursor = openDatabase().query("registry", null, "sid = ?", new String[] { paramString }, null, null, null);
    if (localCursor != null)
    {
      String str = null;
      if (localCursor.moveToFirst())
        str = localCursor.getString(localCursor.getColumnIndex("package"));
      localCursor.close();
      return str;
    }
    return null;
  }

  public ArrayList<String> getOutdatedApps(long paramLong)
  {
    ArrayList<String> localArrayList = new ArrayList<String>();
    long l = System.currentTimeMillis() + paramLong;
    Cursor localCursor = openDatabase().query("registry", null, null, null, null, null, null);
    if (localCursor != null)
    {
      while (localCursor.moveToNext())
      {
        long l1 = 0L;
        String str = "";
        try
        {
          str = localCursor.getString(localCursor.getColumnIndex("sid"));
          l1 = localCursor.getLong(localCursor.getColumnIndex("expired"));
        }
        catch (Exception localException)
        {
          PushLogger.log(this.context, LogLevel.ERROR, "PushDAOImpl.getOutdatedApps", "Error : " + localException);
        }
        if ((!TextUtils.isEmpty(str)) && (l > l1))
          localArrayList.add(str);
        PushLogger.log(this.context, LogLevel.INFO, "PushDAOImpl.getOutdatedApps", "sid:" + str);
      }
      localCursor.close();
    }
    return localArrayList;
  }

  public String getReceiverBySid(String paramString)
  {
    Cursor localCursor = openDatabase().query("registry", null, "sid = ?", new String[] { paramString }, null, null, null);
    if (localCursor != null)
    {
      String str = null;
      if (localCursor.moveToFirst())
        str = localCursor.getString(localCursor.getColumnIndex("receiver"));
      localCursor.close();
      return str;
    }
    return null;
  }

  public ContentValues getRegInfoBySid(String paramString)
  {
    Cursor localCursor = null;
    try
    {
      localCursor = openDatabase().query("registry", null, "sid=?", new String[] { paramString }, null, null, null);
      ContentValues localContentValues = null;
      if (localCursor.moveToNext())
      {
        localContentValues = new ContentValues();
        localContentValues.put("_id", Long.valueOf(localCursor.getLong(localCursor.getColumnIndexOrThrow("_id"))));
        localContentValues.put("sid", localCursor.getString(localCursor.getColumnIndexOrThrow("sid")));
        localContentValues.put("package", localCursor.getString(localCursor.getColumnIndexOrThrow("package")));
        localContentValues.put("receiver", localCursor.getString(localCursor.getColumnIndexOrThrow("receiver")));
        localContentValues.put("pt", localCursor.getString(localCursor.getColumnIndexOrThrow("pt")));
        localContentValues.put("expired", localCursor.getString(localCursor.getColumnIndexOrThrow("expired")));
      }
      return localContentValues;
    }
    catch (Exception localException)
    {
      PushLogger.log(this.context, LogLevel.INFO, "PushDAOImpl.getRegInfoBySid", "Excepiton : " + localException);
      return null;
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
  }

  public boolean isEmpty()
  {
    Cursor localCursor = openDatabase().query("registry", null, null, null, null, null, null);
    boolean bool;
    if (localCursor != null)
    {
      if (localCursor.getCount() > 0)
        bool = false;
      else
        bool = true;
      localCursor.close();
    }
    else
    {
      bool = true;
    }
    PushLogger.log(this.context, LogLevel.INFO, "PushDAOImpl.isEmpty", "isEmpty: " + bool);
    return bool;
  }

  public boolean isExist(String paramString)
  {
    Cursor localCursor = openDatabase().query("registry", null, "sid = ?", new String[] { paramString }, null, null, null);
    boolean bool;
    if ((localCursor != null) && (localCursor.getCount() != 0) && (localCursor.getCount() > 0))
    {
      localCursor.close();
      bool = true;
    }
    else
    {
      bool = false;
    }
    if (localCursor != null)
      localCursor.close();
    PushLogger.log(this.context, LogLevel.INFO, "PushDAOImpl.isExist", "isExist: " + bool);
    return bool;
  }

  public void insertRecord(String paramString, ContentValues paramContentValues)
  {
    SQLiteDatabase localSQLiteDatabase = openDatabase();
    localSQLiteDatabase.insertWithOnConflict(paramString, null, paramContentValues, 4);
    ShareDataHandler.getInstance(this.context, localSQLiteDatabase).saveRegistry();
  }

  public void updateRecord(String paramString, ContentValues paramContentValues)
  {
    SQLiteDatabase localSQLiteDatabase = openDatabase();
    localSQLiteDatabase.updateWithOnConflict(paramString, paramContentValues, null, null, 4);
    ShareDataHandler.getInstance(this.context, localSQLiteDatabase).saveRegistry();
  }
}
