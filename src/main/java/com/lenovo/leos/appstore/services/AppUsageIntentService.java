/*
 * Keeps app-usage data current: each handled intent refreshes usage through LocalManageDataLoad
 * and, on a date change, late at night, or once 24 hours have passed, also traces usage labelled
 * with the day of the previous refresh. The times of the last refresh and last trace are kept in
 * Setting, and a business counter is held while the work runs.
 */
package com.lenovo.leos.appstore.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppUsageIntentService extends IntentService {

    private static final String TAG = "AppUsageIntentService";
    
    /**
     * 24 hours in ms, the longest gap allowed between two traces.
     */
    private static final long CHECK_APP_USAGE_INTERVAL = 24 * 3600 * 1000L;
    private static final String KEY_REFRESH_APP_USAGE_TIME = "KEY_REFRESH_APP_USAGE_TIME";
    private static final String KEY_CHECK_APP_USAGE_TIME = "KEY_CHECK_APP_USAGE_TIME";
    
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    
    public AppUsageIntentService() {
        super("AppUsageIntentService");
    }
    

    private static void traceAppUsage(Context ctx) {
        LogHelper.d(TAG, "Start to trace app usage");
        long curTime = System.currentTimeMillis();
        long prevTime = Setting.getLong(KEY_REFRESH_APP_USAGE_TIME, 0);
        Calendar prevCal = Calendar.getInstance();
        prevCal.setTimeInMillis(prevTime);
        int prevDay = prevCal.get(Calendar.DATE);
        int prevHour = prevCal.get(Calendar.HOUR_OF_DAY);
        
        Calendar cuCal = Calendar.getInstance();
        cuCal.setTimeInMillis(curTime);
        int curDay = cuCal.get(Calendar.DATE);
        int curHour = cuCal.get(Calendar.HOUR_OF_DAY);
        // Traces when the day of month changed since the last refresh, or late at night after a
        // gap of more than two hours: a previous refresh at 20:00 and now 23:00 passes (23 > 22
        // and 3 > 2), while 21:00 to 23:30 does not (a difference of 2).
        if (prevDay != curDay || (curHour > 22 && curHour - prevHour > 2)) {
            String moniType = sdf.format(prevCal.getTime());
            LocalManageDataLoad.traceAppUsage(ctx, moniType);
            // Recording the trace time here keeps the 24-hour check below from tracing a second
            // time in the same call.
            Setting.putLong(KEY_CHECK_APP_USAGE_TIME, curTime);
            Setting.commit();
        }
        
        LocalManageDataLoad.refreshAppUsage(ctx);
        Setting.putLong(KEY_REFRESH_APP_USAGE_TIME, curTime);
        Setting.commit();
        
        long prevCheckTime = Setting.getLong(KEY_CHECK_APP_USAGE_TIME, 0);
        // Fallback that traces again when the last recorded trace is 24 hours or more old, still
        // labelled with the previous refresh's day.
        if (curTime - prevCheckTime >= CHECK_APP_USAGE_INTERVAL) {
            String moniType = sdf.format(prevCal.getTime());
            LocalManageDataLoad.traceAppUsage(ctx, moniType);
            Setting.putLong(KEY_CHECK_APP_USAGE_TIME, curTime);
            Setting.commit();
        }
    }
    
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                Util.increaseBusinessCount("refreshAppUsage");
                traceAppUsage(this);
            } finally {
                Util.decreaseBusinessCount("refreshAppUsage");
            }
        }

    }
}
