package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The sign-in SDK's local store (preferences): the signed-in accounts (the first is the current
 * one), per-account data such as the ticket and its ttl, service tickets per realm, data common to
 * all accounts, and the user id and location learnt for a service ticket.
 */
public class LenovoIDSdkInnerDataCatche {
	private static final String ACCOUNTS = "lenovoid_accounts";
	private static final String COMMON = "lenovoid_common";
	private static final String TOKENS = "lenovoid_tokens";

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static SharedPreferences user(Context context, String username) {
		return prefs(context, "lenovoid_user_" + username);
	}

	public static synchronized String[] getAccounts(Context context) {
		String list = prefs(context, ACCOUNTS).getString("accounts", null);
		return TextUtils.isEmpty(list) ? null : list.split("\n");
	}

	public static synchronized void setAccounts(Context context, String[] accounts) {
		prefs(context, ACCOUNTS).edit().putString("accounts", TextUtils.join("\n", accounts)).commit();
	}

	/** Puts the account first (it becomes the current one). */
	public static synchronized void addAccount(Context context, String username) {
		List<String> list = current(context);
		list.remove(username);
		list.add(0, username);
		setAccounts(context, list.toArray(new String[list.size()]));
	}

	/** Drops the account and everything stored for it. */
	public static synchronized void removeAccount(Context context, String username) {
		List<String> list = current(context);
		list.remove(username);
		prefs(context, ACCOUNTS).edit().putString("accounts", TextUtils.join("\n", list)).commit();
		user(context, username).edit().clear().commit();
	}

	private static List<String> current(Context context) {
		String[] accounts = getAccounts(context);
		return accounts == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(accounts));
	}

	public static String getUserData(Context context, String key, String username) {
		return user(context, username).getString(key, null);
	}

	public static void setUserData(Context context, String key, String value, String username) {
		user(context, username).edit().putString(key, value).commit();
	}

	public static String getCommenData(Context context, String key) {
		return prefs(context, COMMON).getString(key, null);
	}

	public static void setCommenData(Context context, String key, String value) {
		prefs(context, COMMON).edit().putString(key, value).commit();
	}

	/** Stores a service ticket for the realm: columns authtoken, authtokenTtl, authtokenTime. */
	public static void setAuthToken(Context context, String username, String realm, String token, String ttl, String time) {
		user(context, username).edit().putString(realm + "#authtoken", token).putString(realm + "#authtokenTtl", ttl)
				.putString(realm + "#authtokenTime", time).commit();
	}

	public static String getAuthTokenByColumName(Context context, String username, String realm, String column) {
		return user(context, username).getString(realm + "#" + column, null);
	}

	public static String getSsoAuthTokenByColumName(Context context, String username, String realm, String column) {
		return getAuthTokenByColumName(context, username, realm, column);
	}

	/** Forgets the service ticket wherever it is stored. */
	public static synchronized void deleteAuthToken(Context context, String token, boolean sso) {
		String[] accounts = getAccounts(context);
		for (int i = 0; accounts != null && i < accounts.length; i++) {
			SharedPreferences p = user(context, accounts[i]);
			for (Map.Entry<String, ?> e : p.getAll().entrySet()) {
				if (e.getKey().endsWith("#authtoken") && String.valueOf(e.getValue()).equals(token)) {
					String realm = e.getKey().substring(0, e.getKey().length() - "#authtoken".length());
					p.edit().remove(realm + "#authtoken").remove(realm + "#authtokenTtl").remove(realm + "#authtokenTime").commit();
				}
			}
		}
	}

	/** Forgets all service tickets of the account (after its password changed). */
	public static void removeAuthTokenByAccount(Context context, String username) {
		SharedPreferences p = user(context, username);
		SharedPreferences.Editor editor = p.edit();
		for (String key : p.getAll().keySet()) {
			if (key.contains("#authtoken")) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	public static void catcheUserId(Context context, String token, String userId) {
		prefs(context, TOKENS).edit().putString(token + "#userid", userId).commit();
	}

	public static String getUserId(Context context, String token) {
		return prefs(context, TOKENS).getString(token + "#userid", null);
	}

	public static void catcheLocation(Context context, String token, String location) {
		prefs(context, TOKENS).edit().putString(token + "#location", location).commit();
	}

	public static String getLocation(Context context, String token) {
		return prefs(context, TOKENS).getString(token + "#location", null);
	}
}
