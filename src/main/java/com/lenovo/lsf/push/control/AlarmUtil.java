package com.lenovo.lsf.push.control;

import android.content.Context;

import com.lenovo.lsf.push.service.DayPollFlagCleanAlarm;

/** Alarms the push service keeps while it starts engines. */
public class AlarmUtil {
    /** The daily clean of the day poll count. */
    public static void scheduleAlarm(Context context) {
        DayPollFlagCleanAlarm.setDayPollFlagCleanAlarm(context, 0L, 5000L);
    }
}
