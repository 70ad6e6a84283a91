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
  private static Context context;
  private static ShareDataHandler instance = null;
  private SQLiteDatabase database;

  private ShareDataHandler(SQLiteDatabase paramSQLiteDatabase)
  {
    this.database = paramSQLiteDatabase;
  }

  public static ShareDataHandler getInstance(Context paramContext, SQLiteDatabase paramSQLiteDatabase)
  {
    if (instance == null)
      instance = new ShareDataHandler(paramSQLiteDatabase);
    context = paramContext;
    return instance;
  }

  public void deleteRecord(String paramString1, String paramString2)
  {
    if (paramString2 != null)
    {
      try
      {
        this.database.delete("registry", "sid = ?", new String[] { paramString2 });
      }
      catch (Exception localException)
      {
      }
    }
  }

  public String exportJson()
  {
    JSONArray localJSONArray = new JSONArray();
    JSONObject localJSONObject2 = new JSONObject();
    Cursor localCursor = null;
    try
    {
      localCursor = query("registry", null, null, null, null);
      if (localCursor != null)
        while (localCursor.moveToNext())
        {
          JSONObject localJSONObject1 = new JSONObject();
          localJSONObject1.put("sid", localCursor.getString(localCursor.getColumnIndex("sid")));
          localJSONObject1.put("package", localCursor.getString(localCursor.getColumnIndex("package")));
          localJSONObject1.put("receiver", localCursor.getString(localCursor.getColumnIndex("receiver")));
          localJSONObject1.put("pt", localCursor.getString(localCursor.getColumnIndex("pt")));
          localJSONObject1.put("expired", localCursor.getString(localCursor.getColumnIndex("expired")));
          localJSONArray.put(localJSONObject1);
        }
      localJSONObject2.put("PushEngine", localJSONArray);
    }
    catch (Exception localException)
    {
      Log.e("ShareDataHandler", "ShareDataHandler db to json error:" + localException.getMessage());
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    return localJSONObject2.toString();
  }

  public void importJson(String paramString)
  {
    try
    {
      JSONArray localJSONArray = new JSONObject(paramString).getJSONArray("PushEngine");
      int i = 0;
      while (i < localJSONArray.length())
      {
        try
        {
          JSONObject localJSONObject = localJSONArray.getJSONObject(i);
          ContentValues localContentValues = new ContentValues();
          localContentValues.put("sid", localJSONObject.getString("sid"));
          localContentValues.put("package", localJSONObject.getString("package"));
          localContentValues.put("receiver", localJSONObject.getString("receiver"));
          localContentValues.put("pt", localJSONObject.getString("pt"));
          localContentValues.put("expired", localJSONObject.getString("expired"));
          deleteRecord("registry", localContentValues.getAsString("sid"));
          insertRecord("registry", localContentValues);
        }
        catch (Exception localException1)
        {
          Log.e("ShareDataHandler", "ShareDataHandler insert record error!!!");
        }
        i++;
      }
    }
    catch (Exception localException2)
    {
      Log.e("ShareDataHandler", "ShareDataHandler json save db error:" + localException2.getMessage());
    }
  }

  public void insertRecord(String paramString, ContentValues paramContentValues)
  {
    if (paramContentValues != null)
      try
      {
        this.database.insert(paramString, null, paramContentValues);
        return;
      }
      catch (Exception localException)
      {
      }
  }

  public Cursor query(String paramString1, String[] paramArrayOfString1, String paramString2, String[] paramArrayOfString2, String paramString3)
  {
    SQLiteQueryBuilder localSQLiteQueryBuilder = new SQLiteQueryBuilder();
    localSQLiteQueryBuilder.setTables(paramString1);
    Cursor localCursor = null;
    try
    {
      localCursor = localSQLiteQueryBuilder.query(this.database, paramArrayOfString1, paramString2, paramArrayOfString2, null, null, paramString3, null);
    }
    catch (SQLException localSQLException)
    {
    }
    return localCursor;
  }

  public void putShareData(String paramString1, String paramString2)
  {
    Settings.System.putString(context.getContentResolver(), paramString1, paramString2);
  }

  public void restoreRegistry()
  {
    importJson(getShareData("lsf_PushEngine"));
  }

  public void saveRegistry()
  {
    putShareData("lsf_PushEngine", exportJson());
  }

  public String getShareData(String paramString)
  {
    String str = Settings.System.getString(context.getContentResolver(), paramString);
    PushLogger.log(context, LogLevel.INFO, "ShareDataHandler.getShareData()", "data:" + str);
    return str;
  }
}
