/*
 * Converts between epoch milliseconds and the compact yyyyMMdd'T'HHmmss text form, always in GMT,
 * building a new SimpleDateFormat on every call.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ICalDateUtils {

	/**
	 * Treats an 8-character value as a date only and appends T000000, so it parses as midnight
	 * GMT. DateFormat.parse ignores trailing text such as a final Z. Null input throws
	 * NullPointerException, and unparseable input is logged and rethrown as
	 * IllegalArgumentException.
	 */
	public static long parseIcalDate(String dateString) {
		if (dateString.length() == 8) {
			dateString = dateString + "T000000";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
		Date date = null;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException ex) {
			Logger.getLogger(ICalDateUtils.class.getName()).log(Level.SEVERE,
					null, ex);
			throw new IllegalArgumentException("Unparseable iCal date: " + dateString, ex);
		}
		return date.getTime();
	}

	public static String formatIcalDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
		return sdf.format(new Date(time));
	}

	/**
	 * Produces the same text as formatIcalDate, for example an input of 86400000 formats exactly
	 * one day after an input of 0.
	 */
	public static String formatIcalTimestamp(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
		return sdf.format(new Date(time));
	}
}
