package com.lenovo.lsf.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.PushUtil;

/**
 * Same alarm pattern as PollDelayRetryProxy, but it sends the udp START_ALL_SERVICE action. The
 * different action makes a separate PendingIntent, so poll and udp alarms never replace or cancel
 * each other.
 */
public class PushUdpDelayRetryProxy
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
            
            Intent startIntent = PushService
                    .createIntent(context, "com.lenovo.lsf.intent.internal.udp.START_ALL_SERVICE");
            
            startIntent = PackageIntentHelper.addPackageName(context, startIntent);
            
            // With FLAG_UPDATE_CURRENT and request code 0, each new alarm replaces the previous
            // udp alarm.
            pendingIntent = PendingIntent.getService(context, 0, startIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
    
    /**
     * cancel the udp retry delay for alarm.
     * 
     * @param context context
     */
    public synchronized void cancelUdpRetryAlarm(Context context)
    {
        
        PendingIntent pIntent = getPendingIntent(context);
        getAlarmManager(context).cancel(pIntent);
        
        PushLogger
                .log(context, LogLevel.INFO,
                        "PushMessageUDPDelayRetryProxy.cancelUDPPushRetryAlarm",
                        "udp init delay retry alarm timer has been canceled !!!");
    }
    
    /**
     * set the next udp retry delay alarm, in steps of ten seconds.
     * 
     * @param context context
     * @param delaySecond number of ten-second retry steps
     */
    public synchronized void setUdpRetryAlarm(Context context, int delaySecond)
    {
        
        AlarmManager mManager = getAlarmManager(context);
        PendingIntent retryIntent = getPendingIntent(context);
        // delaySecond counts ten-second steps, so 3 gives 30000 ms. Multiplying by the long 10000L
        // keeps the product in long arithmetic.
        long triggerTime = System.currentTimeMillis()
                + delaySecond
                * 10000L;
        mManager.set(PushUtil.getAlarmType(context), triggerTime, retryIntent);
        PushLogger
                .log(context, LogLevel.INFO,
                        "PushMessageUDPDelayRetryProxy.setUDPPushRetryAlarm",
                        "udp init delay retry alarm timer has been set, triggerTime:"
                                + triggerTime + " !!!");
        
        // Logs the delay in seconds: 3 steps print 30.
        PushLogger.log(context, "Engine U: reconnect after (s) "
                + delaySecond
                * 10000L
                / 1000L);
    }
    
}
