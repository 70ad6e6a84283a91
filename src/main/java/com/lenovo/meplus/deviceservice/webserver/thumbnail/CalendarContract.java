/*
 * Picks calendar-table column names by API level and builds the query projection from them: the
 * newer names above level 10, the older ones at level 10 or below.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.net.Uri;
import android.os.Build;

public class CalendarContract {

	private static final int SDK_VERSION = Build.VERSION.SDK_INT;

	public static final String ACCOUNT_TYPE_COLUMN = resolveAccountTypeColumn();
	public static final String DISPLAY_NAME_COLUMN = resolveDisplayNameColumn();

	public static final Uri CALENDARS_URI = Uri
			.parse("content://com.android.calendar/calendars");

	/**
	 * Reads DISPLAY_NAME_COLUMN, and static fields initialize in declaration order, so this must
	 * stay below that field and below SDK_VERSION. Moved above them, the array would hold null.
	 */
	public static final String[] PROJECTION = new String[] { "_id", "name",
			DISPLAY_NAME_COLUMN, "ownerAccount" };

	private static String resolveAccountTypeColumn() {
		return (SDK_VERSION > 10) ? "account_type" : "_sync_account_type";
	}

	private static String resolveDisplayNameColumn() {
		return (SDK_VERSION > 10) ? "calendar_displayName" : "displayName";
	}
}
