package com.lenovo.lsf.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.PushUtil;

/**
 * Schedules one alarm that sends START_ALL_SERVICE after a poll failure. The manager and the
 * pending intent are built once and reused, so a cancel matches the alarm that was set earlier.
 */
public class PollDelayRetryProxy
{
    private AlarmManager alarmManager;
    
    private PendingIntent pendingIntent;
    
    /** Description: <br>
     *   get the alarm manager service
     *  
     *  @param context context
     *  @return alarm manager instance
     */
    private AlarmManager getAlarmManager(Context context)
    {
        if (alarmManager == null)
        {
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }
    
    /**
     * get  the pending intent from alarm manager.
     * 
     * @param context context
     * @return pending intent
     */
    private PendingIntent getPendingIntent(Context context)
    {
        if (pendingIntent == null)
        {
            Intent startIntent = PushService.createIntent(context,
                    "com.lenovo.lsf.intent.internal.START_ALL_SERVICE");
            startIntent = PackageIntentHelper.addPackageName(context, startIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time. A
            // new set replaces the earlier alarm instead of adding a second one.
            pendingIntent = PendingIntent.getService(context, 0, startIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
    
    /**
     * get the retry delay for poll request.
     * 
     * @param context context
     * @param pollFailCount  failed poll count
     * @return retry delay for poll request
     */
    public synchronized long getPollRetryDelay(Context context, int pollFailCount)
    {
        // The delay doubles from ten seconds: 0 failures give 10000 ms and 3 give 80000 ms. From 9
        // failures on (10000 * 2^9 = 5120000), it is capped at 3600000 ms. A huge count saturates
        // the cast to long and is still capped.
        long retryDelay = (long)(10000.0
                * Math.pow(2.0, pollFailCount));
        if (retryDelay > 3600000L)
        {
            retryDelay = 3600000L;
        }
        PushLogger.log(context, LogLevel.INFO,
                "PushMessagePollDelayRetryProxy.getPollRetryDelay", "pollFailCount:" + pollFailCount
                        + ", " + " retryDelay:" + retryDelay + " !!!");
        
        return retryDelay;
    }
    
    /**
     * cancel the alarm manager pending intent.
     * 
     * @param context context
     */
    public synchronized void cancelPollRetryAlarm(Context context)
    {
        PendingIntent retryIntent = getPendingIntent(context);
        AlarmManager mManager = getAlarmManager(context);
        mManager.cancel(retryIntent);
        
        PushLogger.log(context, LogLevel.INFO,
                "PushMessagePollDelayRetryProxy.cancelPollRetryAlarm",
                "poll delay retry alarm timer has been canceled !!!");
    }
    
    /**
     * set a alarm to retry messages at the given delay.
     * 
     * @param context context
     * @param delay delay time
     */
    public synchronized void setPollRetryAlarm(Context context, long delay)
    {
        AlarmManager mManager = getAlarmManager(context);
        PendingIntent retryIntent = getPendingIntent(context);
        // The trigger time is wall-clock milliseconds from now.
        long triggerTime = System.currentTimeMillis() + delay;
        
        mManager.set(PushUtil.getAlarmType(context), triggerTime, retryIntent);
        
        PushLogger.log(context, LogLevel.INFO,
                "PushMessagePollDelayRetryProxy.setPollRetryAlarm",
                "poll delay retry alarm timer has been set, triggerTime:" + triggerTime
                        + " !!!");
    }
    
}
