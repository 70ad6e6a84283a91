package com.lenovo.lsf.account;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Text for a sign-in error code such as "101" (from "USS-0101"): the message the server sent
 * with that code, else the SDK's generic error text.
 */
public class PsErrorInfo {
	private static final Map<String, String> serverTexts = new HashMap<String, String>();

	static synchronized void putServerText(String code, String text) {
		serverTexts.put(code, text);
	}

	public static synchronized String getErrorString(Context context, String code) {
		String text = serverTexts.get(code);
		if (text != null && text.length() > 0) {
			return text;
		}
		return context.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error8"));
	}
}
