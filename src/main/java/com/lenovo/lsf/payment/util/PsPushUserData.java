package com.lenovo.lsf.payment.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Vector;

class PsPushUserData {
    public static final String CONF_USSACCOUNTTYPE = "AccountType";
    public static final String CONF_USSISLOGON = "IsLogon";
    public static final String CONF_USSLOGINTIME = "LoginTime";
    public static final String CONF_USSPASSWORD = "Password";
    public static final String CONF_USSTGTDATA = "TgtData";
    public static final String CONF_USSUSERNAME = "UserName";
    private static final String FIELDNAME1 = "sid";
    private static final String FIELDNAME2 = "confname";
    private static final String FIELDNAME3 = "confvalue";
    public static final String SID_CONF = "ConfData";
    public static final String SID_DATA = "DataCache";
    public static final String SID_LUSS = "LenovoUser";
    public static final String SID_PUSS = "PushUser";
    public static final String SID_URL = "UrlCache";
    public static final String SID_URLDATA = "UrlData";
    private static final String UPDATE_ACTION = "android.intent.action.PUSHUSER_UPDATE";
    private static final Uri USERDATA_URI = Uri
            .parse("content://com.android.provider.pushsetting/userdata");

    // Wraps a value in double quotes for the selection, doubling any embedded quotes
    private static String quote(String value) {
        String text = String.valueOf(value);
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }

    public static boolean addValue(Context paramContext, String paramString1,
                                   String paramString2, String paramString3) {

        ContentValues localContentValues = new ContentValues();
        localContentValues.put("sid", paramString1);
        localContentValues.put("confname", paramString2);
        localContentValues.put("confvalue", paramString3);
        if (paramContext.getContentResolver().insert(USERDATA_URI,
                localContentValues) != null) {
            Intent localIntent = new Intent("android.intent.action.PUSHUSER_UPDATE");
            localIntent.putExtra("sid", paramString1);
            localIntent.putExtra("confname", paramString2);
            localIntent.putExtra("confvalue", paramString3);
            paramContext.sendBroadcast(localIntent);
            return true;
        }
        return false;
    }

    public static boolean delAllValue(Context paramContext, String paramString) {

        String str = "(sid=" + quote(paramString) + ")";
        if (paramContext.getContentResolver().delete(USERDATA_URI, str, null) > 0)
            return true;
        return false;
    }

    public static boolean delValue(Context paramContext, String paramString1,
                                   String paramString2) {

        if (getValue(paramContext, paramString1, paramString2) != null) {
            String str = "(sid=" + quote(paramString1) + ") AND (" + "confname="
                    + quote(paramString2) + ")";
            if (paramContext.getContentResolver().delete(USERDATA_URI, str,
                    null) > 0)
                return true;
        }
        return false;
    }

    public static Vector<String> getLridValues(Context paramContext) {
        String str = "(sid=\"LURealmid\")";
        Cursor localCursor = paramContext.getContentResolver().query(
                USERDATA_URI, null, str, null, null);
        if (localCursor == null)
            return null;
        Vector localVector = null;
        if (localCursor.getCount() == 0)
            localCursor.close();
        else {
            localVector = new Vector();
            localCursor.moveToFirst();
            while (!localCursor.isAfterLast()) {
                localVector.add(localCursor.getString(3));
                localCursor.moveToNext();
            }
            localCursor.close();
        }
        return localVector;
    }

    public static Vector<String> getPridValues(Context paramContext) {
        String str = "(sid=\"PURealmid\")";
        Cursor localCursor = paramContext.getContentResolver().query(
                USERDATA_URI, null, str, null, null);
        if (localCursor == null)
            return null;
        Vector localVector = null;
        if (localCursor.getCount() == 0)
            localCursor.close();
        else {
            localVector = new Vector();
            localCursor.moveToFirst();
            while (!localCursor.isAfterLast()) {
                localVector.add(localCursor.getString(3));
                localCursor.moveToNext();
            }
            localCursor.close();
        }

        return localVector;
    }

    public static String getValue(Context paramContext, String paramString1,
                                  String paramString2) {

        String str1 = "(sid=" + quote(paramString1) + ") AND (" + "confname"
                + "=" + quote(paramString2) + ")";
        String str2 = null;
        ContentResolver localObject = paramContext.getContentResolver();
        Cursor localCursor;
        try {
            localCursor = ((ContentResolver) localObject).query(USERDATA_URI, null, str1, null, null);
            if (localCursor == null)
                return str2;
        } catch (Exception localException) {
            localException.printStackTrace();
            return str2;
        }
        if (localCursor.getCount() == 0) {
            localCursor.close();
        } else {
            localCursor.moveToFirst();
            str2 = localCursor.getString(3);
            localCursor.close();
        }

        return str2;
    }

    public static boolean setValue(Context paramContext, String paramString1,
                                   String paramString2, String paramString3) {

        if (getValue(paramContext, paramString1, paramString2) == null)
            return addValue(paramContext, paramString1, paramString2,
                    paramString3);
        ContentValues localContentValues = new ContentValues();

        localContentValues.put("confvalue", paramString3);
        String str = "(sid=" + quote(paramString1) + ") AND (" + "confname" + "="
                + quote(paramString2) + ")";
        if (paramContext.getContentResolver().update(USERDATA_URI,
                localContentValues, str, null) > 0) {
            Intent localIntent = new Intent("android.intent.action.PUSHUSER_UPDATE");
            localIntent.putExtra("sid", paramString1);
            localIntent.putExtra("confname", paramString2);
            localIntent.putExtra("confvalue", paramString3);
            paramContext.sendBroadcast(localIntent);
            return true;
        }
        return false;
    }
}
