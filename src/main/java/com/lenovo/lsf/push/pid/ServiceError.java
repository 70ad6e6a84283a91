/*
 * Turns a server error body in XML into its code, message and related fields, and decides which
 * error codes mean a pid can no longer be used. parse never returns null: fields stay null when
 * their element is missing or the XML cannot be read, and parser errors are only printed.
 * GetPidRequest, StRequest and TgtRequest use it to log failures, and TgtRequest also uses
 * isTokenInvalid to decide whether to throw.
 */
package com.lenovo.lsf.push.pid;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceError {
	private String code = null;
	private String timestamp = null;
	private String message = null;
	private String detail = null;
	private String source = null;
	private String url = null;
	
	private ServiceError() {
	}
	
	/**
	 * For "<Error><Code>X</Code><Message>Y</Message></Error>", getCode returns "X" and getMessage
	 * returns "Y". Elements outside an Error element are skipped.
	 */
	public static ServiceError parse(String xml) {
		ServiceError error = new ServiceError();
		
		StringReader reader = new StringReader(xml);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("Error")) {
						// Runs until the Error end tag is reached. Child names are compared
						// without regard to case, and nextText leaves the parser on the child's
						// end tag, so the next call to next() moves on to the following sibling.
						do {
							eventType = parser.next();
							if (eventType == XmlPullParser.START_TAG) {
								if (parser.getName().equalsIgnoreCase("Code")) {
									error.code = parser.nextText();
								} else if (parser.getName().equalsIgnoreCase("Timestamp")) {
									error.timestamp = parser.nextText();
								} else if (parser.getName().equalsIgnoreCase("Message")) {
									error.message = parser.nextText();
								} else if (parser.getName().equalsIgnoreCase("Detail")) {
									error.detail = parser.nextText();
								} else if (parser.getName().equalsIgnoreCase("Source")) {
									error.source = parser.nextText();
								} else if (parser.getName().equalsIgnoreCase("URL")) {
									error.url = parser.nextText();
								}
							}
						} while (eventType != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("Error"));
					}
				}
				
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return error;
	}
	
	/**
	 * Because && binds tighter than ||, "USS-0103" and "USS-0101" count for any pid, while
	 * "USS-0135" counts only when pid is the literal string "null". For example, ("USS-0135",
	 * "abc") returns false.
	 */
	public static boolean isTokenInvalid(String code, String pid) {
		if ("USS-0103".equals(code) ||
			"USS-0101".equals(code) ||
			"USS-0135".equals(code) && "null".equals(pid)) {
			return true;
		} else {
			return false;
		}
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
