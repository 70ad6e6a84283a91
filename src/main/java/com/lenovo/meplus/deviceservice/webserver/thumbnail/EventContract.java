/*
 * Gives the calendar provider's events URI and two column lists that differ only in their last two
 * entries. getProjection chooses between them using the API level read at class load.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.net.Uri;
import android.os.Build;

public class EventContract {

	public static final int SDK_VERSION = Build.VERSION.SDK_INT;

	public static final Uri EVENTS_URI = Uri
			.parse("content://com.android.calendar/events");

	public static final String[] PROJECTION_LEGACY = new String[] { "_id",
			"calendar_id", "title", "dtstart", "dtend", "allDay",
			"eventLocation", "description", "organizer", "rrule", "duration",
			"eventTimezone", "transparency", "visibility" };

	public static final String[] PROJECTION = new String[] { "_id",
			"calendar_id", "title", "dtstart", "dtend", "allDay",
			"eventLocation", "description", "organizer", "rrule", "duration",
			"eventTimezone", "availability", "accessLevel" };

	/**
	 * Level 10 and below gets transparency and visibility, and level 11 and up gets availability
	 * and accessLevel in the same places. Indexes 0 to 11 therefore name the same columns in both
	 * arrays.
	 */
	public static String[] getProjection() {
		return (SDK_VERSION <= 10) ? PROJECTION_LEGACY : PROJECTION;
	}
}
