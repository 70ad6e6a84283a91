/*
 * Imports one iCalendar file into the calendar content provider, running as a Runnable. run first
 * overwrites with zero bytes anything that comes before "BEGIN" on the first line, then parses the
 * file and picks a time zone from its VTIMEZONE components. It then converts each VEVENT into
 * provider columns: start and end become epoch millis, and it collects attendees and alarm
 * minutes. Events matching an existing title and start time are skipped; the rest are inserted,
 * and their attendees and reminders are added through the servlet. Progress is broadcast per event
 * and a final IMPORT broadcast reports the outcome. A cancel request returns early, and the
 * finally block deletes the file in every case.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.IJettyService;
import com.lenovo.meplus.deviceservice.webserver.ical.data.ICalParser;
import com.lenovo.meplus.deviceservice.webserver.ical.data.ParserException;
import com.lenovo.meplus.deviceservice.webserver.ical.model.component.VAlarm;
import com.lenovo.meplus.deviceservice.webserver.ical.model.component.VEvent;
import com.lenovo.meplus.deviceservice.webserver.ical.model.component.VTimeZone;
import com.lenovo.meplus.deviceservice.webserver.ical.model.Property;
import com.lenovo.meplus.deviceservice.webserver.ical.model.PropertyList;
import com.lenovo.meplus.deviceservice.webserver.ical.model.ICalTimeZone;
import com.lenovo.meplus.deviceservice.webserver.ical.model.parameter.CnParameter;
import com.lenovo.meplus.deviceservice.webserver.ical.model.CalendarDocument;
import com.lenovo.meplus.deviceservice.webserver.ical.model.ComponentList;
import com.lenovo.meplus.deviceservice.webserver.ical.model.DateTimeValue;
import com.lenovo.meplus.deviceservice.webserver.ical.model.Duration;
import com.lenovo.meplus.deviceservice.webserver.ical.model.Parameter;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.EventInfo;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.EventContract;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.EventTimes;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.ICalDateUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CalendarImportTask implements Runnable {

    /**
     * Supplies the context used for broadcasts and cancel checks, the content resolver, and the
     * insertAttendee and insertReminder helpers.
     */
    final CalendarServlet calendarServlet;
    final String filePath;
    final String taskId;
    /**
     * Written as calendar_id on every inserted event.
     */
    final Long   calendarId;

    CalendarImportTask(CalendarServlet calendarServlet, String filePath, String taskId, Long calendarId){
	this.calendarServlet = calendarServlet;
	this.filePath = filePath;
	this.taskId = taskId;
	this.calendarId = calendarId;
    }

	@Override
    public void run() {
    	// Stays true when there are no VEVENTs or every insert succeeds, and when events are
    	// skipped as duplicates; a failed insert or any exception sets it false.
    	boolean result = true;
    	FileReader ir = null;
	    try {
	    	// blank out any bytes in front of the first BEGIN line
	    	RandomAccessFile  raf = new RandomAccessFile(filePath,"rw");
	    	try {
	    	// On an empty file readLine returns null, so startsWith throws; the catch-all below
	    	// turns that into a failed import.
	    	String firstLine = raf.readLine();
	    	if(!(firstLine.startsWith("BEGIN"))){
		       // For a first line "xxBEGIN:VCALENDAR", pos is 2 and two zero bytes replace "xx";
		       // if "BEGIN" is absent, pos is -1 and nothing is written.
		       int pos = firstLine.indexOf("BEGIN");
		       raf.seek(0);
		       for(int i = 0; i < pos; i++){
		    	 raf.writeByte(0);
		       }
	    	}
	    	} finally {
	    	raf.close();
	    	}
	    	
			ICalParser parser = new ICalParser();
			ir = new FileReader(filePath);

			CalendarDocument doc = parser.parse(ir);
			VTimeZone vtz;
			ICalTimeZone tz = null;
			// Each VTIMEZONE replaces the previous one, so the last one declared in the file is
			// used for all local times.
			for (Iterator i = doc.getComponents("VTIMEZONE").iterator(); i.hasNext();) {
			    vtz = (VTimeZone) i.next();
			    tz = new ICalTimeZone(vtz);
			}
			if(tz == null) {
			    tz = new DateTimeValue().getTimeZone();
			}

			int total = 0, progress = 0;
			
			ComponentList vevents = doc.getComponents("VEVENT");
	        total = vevents.size();

			for (Iterator i = vevents.iterator(); i.hasNext();){

			    // Checked before each event. Returning here skips the final IMPORT broadcast, but
			    // the finally block still closes the reader and deletes the file.
			    if(((IJettyService)this.calendarServlet.context).isCancelRequested()){
				Log.d("CalendarServlet", "recieves export cancel request");
				return;
			    }
				// Sent before the event is processed, so the message for the third of ten events
				// carries progress 3 and total 10, even if that event is later skipped.
				progress++;
				Intent intent = new Intent("com.lenovo.meplus.sdk.message");
		        JSONObject json = new JSONObject();
		        try {
						json.put("msg_type", "CALENDAR_MESSAGE");
						json.put("action", "IMPORT_PROGRESS");
						json.put("id", taskId);
						json.put("total", total);
						json.put("progress", progress);
		        } catch (JSONException e) {
			    	e.printStackTrace();
		        }
	            intent.putExtra("msg", json.toString());
	            this.calendarServlet.context.sendBroadcast(intent);
			    Log.d("CalendarServlet", "send intent " + json.toString());

			    VEvent e = (VEvent) i.next();
			    String tmpStr;

			    PropertyList props = e.getProperties();

			    String title;
			    Property property;
			    property = props.getProperty("SUMMARY");
			    if(property != null) {
					title = property.getValue();
			    } else {
					title = "";
			    }

			    String eventLocation;
			    property = props.getProperty("LOCATION");
			    if(property != null) {
					eventLocation = property.getValue();
			    } else {
					eventLocation = "";
			    }

			    //if two event has same title, and same dtstart, then treat them as same event

				boolean allDay = false;
			    Long beginLongObject = 0L;
			    // A VALUE=DATE start keeps the text before "T" and marks the event all-day. A
			    // value ending in "Z" just loses the "Z". A local value is read in tz, switched to
			    // UTC, and its "Z" stripped before parsing. Without a DTSTART the start stays 0.
			    property = props.getProperty("DTSTART");
			    if(property != null) {
					Parameter param = property.getParameter("VALUE");
					if (param != null) {
						if(param.getValue().equals("DATE")) {
							tmpStr = (property.getValue().split("T"))[0];
							beginLongObject = ICalDateUtils.parseDate(tmpStr);
						allDay = true;
						}
						else if (param.getValue().equals("DATE-TIME")) {
							if(property.getValue().endsWith("Z")){
							    tmpStr = (property.getValue().split("Z"))[0];
							    beginLongObject = ICalDateUtils.parseDate(tmpStr);
							}else{
							    DateTimeValue dtv = new DateTimeValue(property.getValue(), tz);
							    dtv.setUtc(true);
							    tmpStr = (dtv.toString().split("Z"))[0];
							    beginLongObject = ICalDateUtils.parseDate(tmpStr);
							}
						allDay = false;
						}
					} else {
					    if(property.getValue().endsWith("Z")){
						//if string ends in Z, UTC time
							tmpStr = (property.getValue().split("Z"))[0];
							beginLongObject = ICalDateUtils.parseDate(tmpStr);
						}else{
						    DateTimeValue dtv = new DateTimeValue(property.getValue(), tz);
						    dtv.setUtc(true);
											tmpStr = (dtv.toString().split("Z"))[0];
											beginLongObject = ICalDateUtils.parseDate(tmpStr);
					    }
					    allDay = false;
					}
			    }

			    // Uses the same conversion as DTSTART and also sets allDay, so when both are
			    // present the form of DTEND decides all-day. Without a DTEND the end stays 0.
			    Long endLongObject = 0L;
			    property = props.getProperty("DTEND");
			    if(property != null) {
					Parameter param = property.getParameter("VALUE");
					if (param != null) {
					    if(param.getValue().equals("DATE")) {
							tmpStr = (property.getValue().split("T"))[0];
							endLongObject = ICalDateUtils.parseDate(tmpStr);
																		allDay = true;
					    }
					    else if (param.getValue().equals("DATE-TIME")) {
						if(property.getValue().endsWith("Z")){
						    tmpStr = (property.getValue().split("Z"))[0];
						    endLongObject = ICalDateUtils.parseDate(tmpStr);
						}else{
						    DateTimeValue dtv = new DateTimeValue(property.getValue(), tz);
							dtv.setUtc(true);
										tmpStr = (dtv.toString().split("Z"))[0];
										endLongObject = ICalDateUtils.parseDate(tmpStr);
						}
											allDay = false;
					    }
					} else {
					    if(property.getValue().endsWith("Z")){
						//if string ends in Z, UTC time
							tmpStr = (property.getValue().split("Z"))[0];
							endLongObject = ICalDateUtils.parseDate(tmpStr);
						}else{
						    DateTimeValue dtv = new DateTimeValue(property.getValue(), tz);
		 			    dtv.setUtc(true);
										tmpStr = (dtv.toString().split("Z"))[0];
										endLongObject = ICalDateUtils.parseDate(tmpStr);
					    }
					    allDay = false;
					}
			    }

			    List<EventInfo> attendees = new ArrayList<EventInfo>();
			    // Each ATTENDEE is removed once read so that getProperty returns the next one;
			    // without the removal the loop would never end. Attendees with an empty value are
			    // dropped, and only "mailto:" values yield an email.
			    while((property = props.getProperty("ATTENDEE")) != null) {
					props.removeProperty(property);
					if(property.getValue() == null || property.getValue().equals("")) {
					    continue;
					}
					EventInfo attendee = new EventInfo();
					CnParameter cn = (CnParameter)property.getParameter("CN");
					if(cn != null) {
					    attendee.setName(cn.getValue());
					}

					if(property.getValue().startsWith("mailto:")) {
					    attendee.setEmail(property.getValue().substring("mailto:".length()));
					}
					attendees.add(attendee);
			    }

			    String rrule;
			    property = props.getProperty("RRULE");
			    if(property != null) {
					rrule = property.getValue();
			    } else {
					rrule = "";
			    }

			    String description;
			    property = props.getProperty("DESCRIPTION");
			    if(property != null) {
					description = property.getValue();
			    } else {
					description = "";
			    }

			    String organizer;
			    property = props.getProperty("ORGANIZER");
			    if( property != null) {
					// check CN parameter
					CnParameter cn = (CnParameter)property.getParameter("CN");
					// A CN name is preferred over the raw property value; both are trimmed.
					if(cn != null) {
					    organizer = cn.getValue().trim();
					} else {
					    organizer = property.getValue().trim();
					}
			    } else {
					organizer = "";
			    }

			    String duration = null;
			    property = props.getProperty("DURATION");
			    if(property != null){
				duration = property.getValue();				
			    }

			    ArrayList<EventTimes> alarms = new ArrayList<EventTimes>();
			    for(VAlarm a : e.getAlarms()){
					property = a.getTrigger();
					if(property != null) {
												// Drops a leading sign character, e.g.
												// "-PT15M" becomes "PT15M" (15 minutes). The
												// direction of the trigger is lost.
												String trigger = property.getValue();
												Duration dur = new Duration((trigger.startsWith("-") || trigger.startsWith("+")) ? trigger.substring(1) : trigger);
												// Seconds are ignored: "PT1H30M" gives 60 + 30 = 90
												// minutes and "P1W" gives 7*24*60 = 10080.
												int time = dur.getHours()*60 + dur.getMinutes()+dur.getDays()*60*24+dur.getWeeks()*24*60*7;
												EventTimes et = new EventTimes();
												et.setMinutes(time);
												alarms.add(et);
					}
			    }

			    // An existing event with the same title and the same start millis counts as a
			    // duplicate. A duplicate skips the insert and leaves result unchanged.
			    Cursor cursor = this.calendarServlet.resolver.query(EventContract.EVENTS_URI, EventContract.getProjection(),
			    	"title = ? AND dtstart = ?",
			    	new String[]{ title, String.valueOf(beginLongObject) },
			    	"_id ASC");
			    boolean hasDuplicate = false;
			    if(cursor != null) {
			    	hasDuplicate = cursor.moveToFirst();
				cursor.close();
					}
			    if(hasDuplicate){
				    Log.i("CalendarServlet", "duplicate, skip");
				    continue;
			    } else {
			    	Log.i("CalendarServlet", "not duplicate, insert");
					}

					ContentValues values = new ContentValues(19);
			    values.put("calendar_id", calendarId);
			    values.put("title",      title);
			    values.put("dtstart",	 beginLongObject);
			    values.put("allDay", (allDay ? 1 : 0));
			    values.put("eventLocation", eventLocation);
			    values.put("description",description);
			    values.put("organizer",	 organizer);
			    values.put("rrule",			 rrule);

			    // With DURATION set, dtend is stored as null and the duration string is kept
			    // instead; otherwise dtend is the converted DTEND, or 0.
			    if(!TextUtils.isEmpty(duration)) {
			    	values.put("duration", duration);
			    	values.put("dtend", (Long)null);
			    } else {
			    	values.put("dtend",		 endLongObject);
			    }
			    values.put("guestsCanModify", 1);
			    // The eventStatus column is only written on API level 14 and above.
			    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					values.put("eventStatus", 1);
			    }
			    // The flag follows whether any VALARM had a trigger; the reminder rows themselves
			    // are inserted after the event.
			    if(alarms != null && alarms.size() > 0) {
			    	values.put("hasAlarm", 1);
				} else {
			    	values.put("hasAlarm", 0);
				}
			    values.put("hasExtendedProperties", 1);
			    if(attendees != null && attendees.size() > 0) {
			    	values.put("hasAttendeeData", 1);
				} else {
			    	values.put("hasAttendeeData", 0);
				}
			     
			    // tz is always non-null after the fallback above, so the zone comes from the
			    // file's last VTIMEZONE or the default one.
			    if(tz != null) {
			    	String icaltz= tz.getID();
					if(!TextUtils.isEmpty(icaltz)) {
			    		values.put("eventTimezone", icaltz);
			    	}
					} else {
						String defaultTimeZone = ICalTimeZone.getDefault().getID();
				    if(!TextUtils.isEmpty(defaultTimeZone)) {
				        values.put("eventTimezone", defaultTimeZone);
			    	}	
					}
					
			    // -1 remains when the insert returns null or a non-numeric last segment. That
			    // marks the import failed and stops the loop, so later events are not imported.
			    long saveEventId = -1;
				try {
					Uri uri = this.calendarServlet.resolver.insert(EventContract.EVENTS_URI, values);
		    		if(uri != null) {
		    			saveEventId = Long.parseLong(uri.getLastPathSegment());
		    		}
	    		} catch(NumberFormatException e1) {
	    			Log.i("CalendarServlet", e1.toString());
	    		} catch(IllegalArgumentException e1) {
	    			Log.i("CalendarServlet", e1.toString());
	    		}

			    if (saveEventId == -1) {
					result = false;
					break;
			    } else {
					result = true;
			    }

			    // Attendees and reminders are only inserted once a valid event id exists.
			    for(EventInfo a : attendees){
			    	this.calendarServlet.insertAttendee(a, saveEventId);
			    }

			    for(EventTimes et : alarms){
			    	this.calendarServlet.insertReminder(et, saveEventId);
			    }
			}

			ir.close();
			if(result) {
			    Log.i("CalendarServlet", "Successfully finished importing one ics file");
			}
		}catch (IOException e) {
		    Log.i("CalendarServlet", e.toString());
		    result = false;
        }catch (ParserException e) {
		    Log.i("CalendarServlet", e.toString());
		    result = false;
        }catch (ParseException e) {
        	Log.i("CalendarServlet", e.toString());
        	result = false;
        }catch (Exception e) {
		    Log.i("CalendarServlet", e.toString());
		    result = false;
        }finally{
            try {
        	if(ir != null) {
        		ir.close();
        	}
        	} catch (IOException e) {
			    Log.i("CalendarServlet", e.toString());
        	}
            try {
        	// The source file is removed whatever the outcome, including after cancellation.
        	new File(filePath).delete();
        	} catch (Exception e) {
			    Log.i("CalendarServlet", e.toString());
			    }
        }	
		// Reached when the loop finishes or breaks, or after an exception. Cancellation returns
		// before it and sends no IMPORT message.
		try {
			Intent intent = new Intent("com.lenovo.meplus.sdk.message");
			JSONObject json = new JSONObject();
			json.put("msg_type", "CALENDAR_MESSAGE");
			json.put("action", "IMPORT");
			json.put("id", taskId);
			// Code 1 with empty content signals success; code 0 carries a fixed failure message.
			if(result) {
			    json.put("code", 1);
			    json.put("content", "");
			}else{
			    json.put("code", 0);
			    json.put("content", "read ics file fail");
			}
			intent.putExtra("msg", json.toString());
			this.calendarServlet.context.sendBroadcast(intent);
			Log.d("CalendarServlet", "send intent " + json.toString());
		} catch (JSONException e) {

		}
    }
}
