package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.net.Uri;

/* Content URI and columns of calendar event reminders. */
public class CalendarReminders {
    public static final Uri remindersUri = Uri.parse("content://com.android.calendar/reminders"); 
    public static final String[] projection = { "_id", "event_id", "method", "minutes" };

}
