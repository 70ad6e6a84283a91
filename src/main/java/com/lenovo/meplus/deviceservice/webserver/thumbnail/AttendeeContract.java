/*
 * Names the platform calendar provider's attendees URI and the fixed list of columns to request
 * from it, with the row _id first.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.net.Uri;

public class AttendeeContract {

	public static final Uri ATTENDEES_URI = Uri
			.parse("content://com.android.calendar/attendees");

	public static final String[] PROJECTION = new String[] { "_id", "event_id",
			"attendeeName", "attendeeEmail", "attendeeStatus",
			"attendeeRelationship", "attendeeType" };
}
