/*
 * Holds one ticket's name, value, realm and optional expiry. A ticket comes from a
 * SharedPreferences file (load), from a TicketInfo XML reply (fromXml), or from setters, and is
 * written back with save. load and save use the same keys, so a saved ticket reloads with the same
 * strings. toString masks the value.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.lsf.device2.TimeToLive;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Ticket {

	private Ticket() {
	}

	public static Ticket load(Context context, String cacheKey) {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				cacheKey, 0);
		// A missing Name key means no ticket was stored, so load returns null rather than an empty
		// ticket.
		String name = sharedpreferences.getString("Name", null);
		if (name != null) {
			Ticket ticket = new Ticket();
			ticket.setName(sharedpreferences.getString("Name", ""));
			// The other keys default to "", so a loaded ticket has non-null strings even if only
			// Name was stored.
			ticket.setValue(sharedpreferences.getString("Value", ""));
			ticket.setRealm(sharedpreferences.getString("Realm", ""));
			// TimeToLive reads its own keys from the same preferences that save passed to
			// expiry.save.
			ticket.setExpiry(TimeToLive.load(sharedpreferences));
			return ticket;
		} else {
			return null;
		}
	}

	public static Ticket fromXml(String content) {
		Ticket ticket = new Ticket();
		StringReader stringreader = new StringReader(content);
		try {
			XmlPullParserFactory xmlpullparserfactory = XmlPullParserFactory
					.newInstance();
			xmlpullparserfactory.setNamespaceAware(true);
			XmlPullParser xmlpullparser = xmlpullparserfactory.newPullParser();
			xmlpullparser.setInput(stringreader);
			// 1 = END_DOCUMENT, 2 = START_TAG, 3 = END_TAG
			for (int j = xmlpullparser.getEventType(); j != 1; j = xmlpullparser
					.next()) {
				// Every event before a TicketInfo start tag is skipped, and the tag name is
				// matched without regard to case.
				if (j != 2
						|| !xmlpullparser.getName().equalsIgnoreCase(
								"TicketInfo"))
					continue;
				// On entry j is the TicketInfo START_TAG, so the end check fails at first. The
				// inner loop runs until the matching </TicketInfo>, and the outer loop then moves
				// past it.
				do {
					if (j == 3
							&& xmlpullparser.getName().equalsIgnoreCase(
									"TicketInfo"))
						break;
					j = xmlpullparser.next();
					// nextText leaves the parser on the child's END_TAG, so the next end check
					// sees that child's name and not TicketInfo. Unknown child tags are stepped
					// over. A TTL that is not an integer throws NumberFormatException out of this
					// method.
					if (j == 2)
						if (xmlpullparser.getName().equalsIgnoreCase("Realm"))
							ticket.setRealm(xmlpullparser.nextText());
						else if (xmlpullparser.getName().equalsIgnoreCase(
								"Name"))
							ticket.setName(xmlpullparser.nextText());
						else if (xmlpullparser.getName()
								.equalsIgnoreCase("Value"))
							ticket.setValue(xmlpullparser.nextText());
						else if (xmlpullparser.getName().equalsIgnoreCase("TTL"))
							ticket.setExpiry(new TimeToLive(
									Integer.parseInt(xmlpullparser.nextText())));
				} while (true);
			}
		} catch (XmlPullParserException xmlpullparserexception) {
			// Only the length of the content is logged, so the ticket fields do not reach the log.
			Log.e("Ticket", (new StringBuilder()).append(
					"Failed to parse:")
					.append(content.length()).append(" chars").toString());
			xmlpullparserexception.printStackTrace();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		// On a parse or IO error the partly filled ticket is returned, never null, and fields that
		// were not seen stay null.
		return ticket;
	}

	public void save(Context context, String s) {
		android.content.SharedPreferences.Editor editor = context
				.getSharedPreferences(s, Context.MODE_PRIVATE).edit();
		// Clearing first leaves only this ticket's keys, so expiry keys from an earlier ticket are
		// gone when expiry is null.
		editor.clear();
		editor.putString("Name", name);
		editor.putString("Value", value);
		editor.putString("Realm", realm);
		if (expiry != null)
			expiry.save(editor);
		editor.commit();
	}

	public void setExpiry(TimeToLive timetolive) {
		expiry = timetolive;
	}

	public void setName(String s) {
		name = s;
	}

	public boolean isExpired() {
		// A ticket with no expiry counts as never expired.
		if (expiry != null)
			return expiry.isExpired();
		else
			return false;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String s) {
		value = s;
	}

	public void setRealm(String s) {
		realm = s;
	}

	public String toString() {
		String expiryText;
		if (expiry != null)
			expiryText = expiry.toString();
		else
			expiryText = "null";
		// the ticket value is a credential and is not printed
		return (new StringBuilder()).append(realm).append(":").append(name)
				.append("=").append(value == null ? null : "***").append(":")
				.append(expiryText).toString();
	}

	private String name;
	private String value;
	private TimeToLive expiry;
	private String realm;
}
