package com.lenovo.lsf.account;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.account.model.BindAccountInfo;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UserInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the sign-in server's XML answers. Each answer is a flat element whose children carry the
 * values: a ticket (Ticket, TTL, UserId, Username), a service ticket (ST, TTL and, when the server
 * renewed it, Ticket and TicketTTL), a fault (Code, Message, Url), user info, an app key.
 * Results are joined with ':' as the callers split them.
 */
public class PsXmlDataToolkit {
	private static final String TAG = "PsXmlDataToolkit";

	/** Element name to text, last one wins; null when the XML cannot be read. */
	static Map<String, String> parse(Reader reader) {
		Map<String, String> values = new HashMap<String, String>();
		try {
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(reader);
			String tag = null;
			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = xpp.getName();
				} else if (event == XmlPullParser.TEXT && tag != null && xpp.getText().trim().length() > 0) {
					values.put(tag, xpp.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "unreadable answer: " + e);
			return null;
		}
		return values;
	}

	private static String join(Map<String, String> v, String... keys) {
		if (v == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = v.get(key);
			if (value == null) {
				return null;
			}
			sb.append(sb.length() > 0 ? ":" : "").append(value);
		}
		return sb.toString();
	}

	/** "tgt:ttl:userId:username". */
	public static String parseTgtData(Reader reader) {
		return join(parse(reader), "Ticket", "TTL", "UserId", "Username");
	}

	public static String parse_61_phonebinding_TgtData(Reader reader) {
		return parseTgtData(reader);
	}

	/** "tgt:ttl:userId" of a renewed ticket. */
	public static String parseNewTgtData(Reader reader) {
		return join(parse(reader), "Ticket", "TTL", "UserId");
	}

	/** "st:ttl", or "st:ttl:tgt:tgtTtl" when the server renewed the ticket too. */
	public static String parseSTData(Reader reader) {
		Map<String, String> v = parse(reader);
		String st = join(v, "ST", "TTL");
		String tgt = join(v, "Ticket", "TicketTTL");
		return st == null || tgt == null ? st : st + ":" + tgt;
	}

	/** The fault code ("USS-0101"), with "#url" when the server names a page; its message is kept for PsErrorInfo. */
	public static String parseFault(Context context, Reader reader) {
		Map<String, String> v = parse(reader);
		if (v == null || v.get("Code") == null) {
			return null;
		}
		String code = v.get("Code");
		if (v.get("Message") != null && code.length() > 5) {
			PsErrorInfo.putServerText(code.substring(5), v.get("Message"));
		}
		return v.get("Url") == null ? code : code + "#" + v.get("Url");
	}

	public static UserInfo parseUserInfo(String body) {
		Map<String, String> v = parse(new StringReader(body));
		if (v == null || v.get("UserId") == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setUserId(v.get("UserId"));
		info.setLocation(v.get("Location"));
		info.setVerified("1".equals(v.get("Verified")) || "true".equalsIgnoreCase(v.get("Verified")));
		if (v.get("BindName") != null) {
			info.setBindAccount(new BindAccountInfo(v.get("BindName")));
		}
		return info;
	}

	public static ThirdPartyInfo parseAppKey(Reader reader) {
		Map<String, String> v = parse(reader);
		ThirdPartyInfo info = new ThirdPartyInfo();
		if (v != null) {
			info.setAppkey(v.get("AppKey"));
			info.setCallbackurl(v.get("CallbackUrl"));
		}
		return info;
	}

	/** The account's verification state as the server words it. */
	public static String parseVerificationData(Reader reader) {
		Map<String, String> v = parse(reader);
		return v == null ? null : v.get("Status");
	}

	public static LoginResultInfo parseSsoThirdLoginTgtData(Reader reader) {
		Map<String, String> v = parse(reader);
		LoginResultInfo info = new LoginResultInfo();
		if (v != null) {
			info.setTgtData(v.get("Ticket"));
			info.setTtl(v.get("TTL"));
			info.setUserId(v.get("UserId"));
			info.setUsername(v.get("Username"));
		}
		return info;
	}

	public static LoginResultInfo parseSsoThirdLoginFault(Context context, Reader reader) {
		LoginResultInfo info = new LoginResultInfo();
		info.setResultData(parseFault(context, reader));
		return info;
	}
}
