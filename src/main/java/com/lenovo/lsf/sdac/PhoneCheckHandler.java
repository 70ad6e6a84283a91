package com.lenovo.lsf.sdac;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Settings;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

/**
 * Chain step that passes once a real outgoing or answered call appears. Otherwise it waits on
 * call-log changes before passing control to the next handler.
 */
public class PhoneCheckHandler implements SdacHandler {

    private static PhoneCheckHandler instance = null;
    /**
     * Integer.MAX_VALUE marks "no saved baseline". The field initialiser runs before the
     * constructor, so it is also the default in readLastCallLogMaxId.
     */
    private int lastCallLogMaxId = Integer.MAX_VALUE;
    private ContentObserver callLogObserver;
    SdacHandler nextHandler;
    Context context;

    private PhoneCheckHandler(Context context) {
        this.context = context;
        lastCallLogMaxId = readLastCallLogMaxId(this.context);
    }

    /**
     * Only the first caller's context is kept.
     */
    public synchronized static PhoneCheckHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneCheckHandler(context);

        }
        return instance;
    }

    public static void saveLastCallLogMaxId(Context context) {
        Settings.System.putInt(context.getContentResolver(), "SDACPLUS_LastCallLogMaxID",
                queryMaxCallLogId(context));
    }

    /**
     * Returns the highest call-log _id, or 0 when the log is empty or the query throws.
     */
    static int queryMaxCallLogId(Context context) {

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { "_id" }, null, null,
                    " _id desc limit 1 ");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            // query failure yields 0
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    @Override
    public void trigger() {
        // nextHandler must be set before trigger, or a passing check throws here.
        if (checkRecentCalls(100)) {
            nextHandler.trigger();
            return;
        } else {
            // Registers only once. The field is never cleared, so a later trigger will not
            // register again after the observer unregisters itself.
            if (callLogObserver == null) {
                PushLogger.log(context, LogLevel.INFO, "SDACPhoneCheckHandler", "register CallLog ContentObserver.");
                ContentResolver resolver = context.getContentResolver();
                callLogObserver = new CallLogObserver(this, null, resolver);
                resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
            }
        }
    }

    public void setNextHandler(SdacHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    boolean checkRecentCalls(int limitRecent) {
        PushLogger.log(context, LogLevel.INFO, "sdac", "time is ready, sdac check phone number");
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            PushLogger.log(context, LogLevel.INFO, "SDACPhoneCheckHandler", "lastCallLogMaxID:" + lastCallLogMaxId);
            cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { "number", "duration",
                    "type" },
                    lastCallLogMaxId == Integer.MAX_VALUE ? ("" + " date > "
                            + (System.currentTimeMillis() - SystemClock.elapsedRealtime()))
                            : (" _id > " + lastCallLogMaxId), null, " _id desc limit "
                            + limitRecent);

            while (cursor != null && cursor.moveToNext()) {

                PushLogger.log(context, LogLevel.INFO, "SDACPhoneCheckHandler", "cursor.getString(0):" + cursor.getString(0)
                        + "|cursor.getInt(1):" + cursor.getInt(1) + "|cursor.getInt(2):" + cursor.getInt(2));
                // A call passes when its number has at least 7 characters, its duration is above
                // zero and it is not missed. A null number throws and ends as a failed check.
                if (!(cursor.getString(0).length() < 7) && (cursor.getInt(1) > 0 && cursor.getInt(2) != CallLog.Calls.MISSED_TYPE)){

                    PushLogger.log(context, LogLevel.INFO, "SDACPhoneCheckHandler", "check ok!");
                    return true;
                }
            }

        } catch (Exception e) {
            // treated as a failed check
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        PushLogger.log(context, LogLevel.INFO, "SDACPhoneCheckHandler", "check failed!");
        return false;
    }

    public int readLastCallLogMaxId(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "SDACPLUS_LastCallLogMaxID",
                lastCallLogMaxId);
    }

}
