/*
 * Keeps configuration entries as rows of sid, confname and confvalue in a content provider,
 * matched by a selection string built from quoted values. getValue is the shared lookup: setValue
 * uses it to choose between inserting through addValue and updating in place, and delValue uses it
 * to skip deletes for absent keys. After a successful insert or update, an update intent carrying
 * the sid, name and value is broadcast; deletes send none. getLridValues and getPridValues list
 * the values stored under two fixed sids.
 */
package com.lenovo.lsf.payment.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Vector;

class PsPushUserData {
    /**
     * Names used as confname for account entries.
     */
    public static final String CONF_USSACCOUNTTYPE = "AccountType";
    public static final String CONF_USSISLOGON = "IsLogon";
    public static final String CONF_USSLOGINTIME = "LoginTime";
    public static final String CONF_USSPASSWORD = "Password";
    public static final String CONF_USSTGTDATA = "TgtData";
    public static final String CONF_USSUSERNAME = "UserName";
    private static final String FIELDNAME1 = "sid";
    private static final String FIELDNAME2 = "confname";
    private static final String FIELDNAME3 = "confvalue";
    /**
     * Section names used as sid values.
     */
    public static final String SID_CONF = "ConfData";
    public static final String SID_DATA = "DataCache";
    public static final String SID_LUSS = "LenovoUser";
    public static final String SID_PUSS = "PushUser";
    public static final String SID_URL = "UrlCache";
    public static final String SID_URLDATA = "UrlData";
    private static final String UPDATE_ACTION = "android.intent.action.PUSHUSER_UPDATE";
    /**
     * Provider holding every entry; the reads below take the value from column index 3 of each
     * returned row.
     */
    private static final Uri USERDATA_URI = Uri
            .parse("content://com.android.provider.pushsetting/userdata");

    // Wraps a value in double quotes for the selection, doubling any embedded quotes
    private static String quote(String value) {
        // String.valueOf maps null to "null", so a null argument matches that literal text;
        // quote("a\"b") gives "a""b" inside quotes, keeping the value a single literal.
        String text = String.valueOf(value);
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }

    /**
     * Inserts without checking for an existing row; returns true and broadcasts only when the
     * provider returns a non-null row URI.
     */
    public static boolean addValue(Context context, String sid,
                                   String confName, String confValue) {

        ContentValues values = new ContentValues();
        values.put("sid", sid);
        values.put("confname", confName);
        values.put("confvalue", confValue);
        if (context.getContentResolver().insert(USERDATA_URI,
                values) != null) {
            Intent intent = new Intent("android.intent.action.PUSHUSER_UPDATE");
            intent.putExtra("sid", sid);
            intent.putExtra("confname", confName);
            intent.putExtra("confvalue", confValue);
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    public static boolean delAllValue(Context context, String sid) {

        String selection = "(sid=" + quote(sid) + ")";
        // True when at least one row under the sid was removed; no broadcast is sent.
        if (context.getContentResolver().delete(USERDATA_URI, selection, null) > 0)
            return true;
        return false;
    }

    public static boolean delValue(Context context, String sid,
                                   String confName) {

        // Looking up first means a missing key returns false without calling delete.
        if (getValue(context, sid, confName) != null) {
            String selection = "(sid=" + quote(sid) + ") AND (" + "confname="
                    + quote(confName) + ")";
            if (context.getContentResolver().delete(USERDATA_URI, selection,
                    null) > 0)
                return true;
        }
        return false;
    }

    /**
     * Returns null when the query yields no cursor or no rows, otherwise every row's value in
     * cursor order, with duplicates kept.
     */
    public static Vector<String> getLridValues(Context context) {
        String selection = "(sid=\"LURealmid\")";
        Cursor cursor = context.getContentResolver().query(
                USERDATA_URI, null, selection, null, null);
        if (cursor == null)
            return null;
        Vector ids = null;
        if (cursor.getCount() == 0)
            cursor.close();
        else {
            ids = new Vector();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ids.add(cursor.getString(3));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * Same as getLridValues, but for the "PURealmid" sid.
     */
    public static Vector<String> getPridValues(Context context) {
        String selection = "(sid=\"PURealmid\")";
        Cursor cursor = context.getContentResolver().query(
                USERDATA_URI, null, selection, null, null);
        if (cursor == null)
            return null;
        Vector ids = null;
        if (cursor.getCount() == 0)
            cursor.close();
        else {
            ids = new Vector();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ids.add(cursor.getString(3));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return ids;
    }

    public static String getValue(Context context, String sid,
                                  String confName) {

        // For sid "ConfData" and name "UserName" the selection reads (sid="ConfData") AND
        // (confname="UserName").
        String selection = "(sid=" + quote(sid) + ") AND (" + "confname"
                + "=" + quote(confName) + ")";
        String value = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor;
        try {
            cursor = resolver.query(USERDATA_URI, null, selection, null, null);
            if (cursor == null)
                return value;
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            // If several rows match, only the first one's value is used.
            cursor.moveToFirst();
            value = cursor.getString(3);
            cursor.close();
        }

        return value;
    }

    public static boolean setValue(Context context, String sid,
                                   String confName, String confValue) {

        // A stored null value reads as absent here, so such a key goes through addValue instead of
        // an update.
        if (getValue(context, sid, confName) == null)
            return addValue(context, sid, confName,
                    confValue);
        ContentValues values = new ContentValues();

        values.put("confvalue", confValue);
        String selection = "(sid=" + quote(sid) + ") AND (" + "confname" + "="
                + quote(confName) + ")";
        // Returns true and broadcasts only if the update touched at least one row; the intent
        // carries the new value.
        if (context.getContentResolver().update(USERDATA_URI,
                values, selection, null) > 0) {
            Intent intent = new Intent("android.intent.action.PUSHUSER_UPDATE");
            intent.putExtra("sid", sid);
            intent.putExtra("confname", confName);
            intent.putExtra("confvalue", confValue);
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }
}
