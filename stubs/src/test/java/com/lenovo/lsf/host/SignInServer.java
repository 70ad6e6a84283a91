package com.lenovo.lsf.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in (USS) server, speaking the XML that PsXmlDataToolkit reads. It signs in
 * the accounts it holds with their passwords and refuses others (USS-0101, USS-0103), issues
 * tickets (TGT) and service tickets per realm, binds third-party accounts to the accounts it signs in, registers accounts that pass its captcha, changes
 * and resets passwords, and forgets tickets on logout. One-key sign-in: it asks the phone to text a
 * key to SMS_NUMBER (accounts/1.4/user/new/sms); once that text reached it (receiveSms) the key
 * names the sender's account, made for a number it does not hold (accounts/1.4/user/q/sms), and the
 * one-time password the phone chose signs that account in.
 */
public class SignInServer extends LocalServer {
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> userIds = new HashMap<>();
	private final Map<String, String> tickets = new HashMap<>(); // tgt -> account
	private final Map<String, String> serviceTickets = new HashMap<>(); // st -> account
	private final Map<String, String> captchas = new HashMap<>(); // t -> code
	private final Map<String, String> oneKeyPasswords = new HashMap<>(); // k -> one-time password
	private final Map<String, String> oneKeySenders = new HashMap<>(); // k -> number the key came from
	private final Map<String, String> oneKeyLogins = new HashMap<>(); // account -> one-time password
	/** The number the phone texts its one-key sign-in key to. */
	public static final String SMS_NUMBER = "1069000001";

	public SignInServer() throws IOException {
	}

	public synchronized SignInServer addAccount(String name, String password) {
		passwords.put(name, password);
		userIds.put(name, "uid-" + (10000 + userIds.size()));
		return this;
	}

	public synchronized boolean hasAccount(String name, String password) {
		return password.equals(passwords.get(name));
	}

	/** Every ticket given so far expires (as when the sign-in times out on the server). */
	public synchronized void expireTickets() {
		tickets.clear();
	}

	/** The account a service ticket was given to (null for one it did not give), as a service asks it. */
	public synchronized String accountOf(String st) {
		return serviceTickets.get(st);
	}

	/** The code of the captcha the app fetched under id t (what the user reads off the picture). */
	public synchronized String captchaCode(String t) {
		return captchas.get(t);
	}

	/** The SMS network hands over a text that the phone with the number from sent to SMS_NUMBER. */
	public synchronized void receiveSms(String from, String body) {
		String k = body.substring(body.lastIndexOf(' ') + 1);
		if (oneKeyPasswords.containsKey(k)) {
			oneKeySenders.put(k, from);
		}
	}

	private static String[] fault(int status, String code, String message) {
		return new String[] { String.valueOf(status), "<Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>" };
	}

	private String[] ticket(String name) {
		String tgt = "TGT-" + UUID.randomUUID();
		tickets.put(tgt, name);
		return new String[] { "200", "<IdentityInfo><Ticket>" + tgt + "</Ticket><TTL>86400</TTL><UserId>" + userIds.get(name)
				+ "</UserId><Username>" + name + "</Username></IdentityInfo>" };
	}

	@Override
	protected synchronized String[] answer(String path, String query, String body, HttpExchange exchange) throws Exception {
		Map<String, String> q = form(query);
		Map<String, String> f = form(body);
		String name = q.containsKey("email") ? q.get("email") : q.get("msisdn");
		String tgt = q.containsKey("lpsutgt") ? q.get("lpsutgt") : f.get("lpsutgt");
		if (path.endsWith("authen/1.2/tgt/user/get") || path.endsWith("authen/1.2/tgt/user/get2") || path.endsWith("wauthen/phonebinding")) {
			if (!passwords.containsKey(name)) {
				return fault(401, "USS-0103", "No account of that name");
			}
			String given = f.containsKey("password") ? f.get("password") : f.get("onekpass");
			return hasAccount(name, given) || (given != null && given.equals(oneKeyLogins.get(name))) ? ticket(name) : fault(401, "USS-0101", "The password is wrong");
		}
		if (path.endsWith("authen/1.2/st/getbycredential") || path.endsWith("authen/1.2/st/get")) {
			if (!tickets.containsKey(tgt)) {
				return fault(401, "USS-0120", "The sign-in expired");
			}
			String st = "ST-" + q.get("realm") + "-" + UUID.randomUUID();
			serviceTickets.put(st, tickets.get(tgt));
			return new String[] { "200", "<Token><ST>" + st + "</ST><TTL>3600</TTL></Token>" };
		}
		if (path.endsWith("authen/1.2/tgt/renew")) {
			String account = tickets.remove(tgt);
			if (account == null) {
				return fault(401, "USS-0120", "The sign-in expired");
			}
			return ticket(account);
		}
		if (path.endsWith("autheninfo/1.2/getuserinfobytgt")) {
			String account = tickets.get(tgt);
			if (account == null) {
				return fault(401, "USS-0120", "The sign-in expired");
			}
			return new String[] { "200", "<UserInfo><UserId>" + userIds.get(account) + "</UserId><Verified>1</Verified></UserInfo>" };
		}
		if (path.endsWith("authen/1.2/clientlogout")) {
			tickets.remove(f.get("lpsutgt"));
			return new String[] { "200", "" };
		}
		if (path.endsWith("accounts/1.2/captcha/get")) {
			String code = String.valueOf(10000 + Math.abs(q.get("t").hashCode()) % 90000);
			captchas.put(q.get("t"), code);
			// a 1x1 picture; the code itself is what a person would read off it
			byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
			return new String[] { "200", Base64.getEncoder().encodeToString(png) };
		}
		if (path.endsWith("accounts/1.2/user/newdevice")) {
			if (f.get("t") == null || !f.get("c").equals(captchas.get(f.get("t")))) {
				return fault(400, "USS-0111", "Wrong verification code");
			}
			if (passwords.containsKey(name)) {
				return fault(400, "USS-0105", "The account exists");
			}
			addAccount(name, f.get("password"));
			return new String[] { "200", "" };
		}
		if (path.endsWith("accounts/1.2/passwd/modify")) {
			if (!hasAccount(name, f.get("password"))) {
				return fault(401, "USS-0101", "The password is wrong");
			}
			passwords.put(name, f.get("newpassword"));
			return new String[] { "200", "" };
		}
		if (path.endsWith("accounts/1.2/passwd/forgot")) {
			if (f.get("t") == null || !f.get("c").equals(captchas.get(f.get("t")))) {
				return fault(400, "USS-097", "Wrong verification code");
			}
			return passwords.containsKey(name) ? new String[] { "200", "" } : fault(404, "USS-098", "No account of that name");
		}
		if (path.endsWith("accounts/1.2/v/getinfo")) {
			return passwords.containsKey(name) ? new String[] { "200", "" } : fault(404, "USS-0103", "No account of that name");
		}
		if (path.endsWith("accounts/1.4/user/new/sms")) {
			String k = "K" + UUID.randomUUID().toString().replace("-", "");
			oneKeyPasswords.put(k, f.get("password"));
			return new String[] { "200", "<SmsInfo><k>" + k + "</k><ttl>300</ttl><to>" + SMS_NUMBER
					+ "</to><body>LID " + k + "</body></SmsInfo>" };
		}
		if (path.endsWith("accounts/1.4/user/q/sms")) {
			String k = f.get("k");
			if (!oneKeyPasswords.containsKey(k)) {
				return fault(404, "USS-0113", "Unknown one-key request");
			}
			String phone = oneKeySenders.get(k);
			if (phone == null) { // the text has not come yet
				return new String[] { "200", "<OneKey><status>-1</status></OneKey>" };
			}
			boolean held = passwords.containsKey(phone);
			if (!held) {
				addAccount(phone, oneKeyPasswords.get(k));
			}
			oneKeyLogins.put(phone, oneKeyPasswords.get(k));
			return new String[] { "200", "<OneKey><username>" + phone + "</username><status>" + (held ? 1 : 0)
					+ "</status><flag>" + (held ? 1 : 0) + "</flag></OneKey>" };
		}
		return new String[] { "404", "" };
	}
}
