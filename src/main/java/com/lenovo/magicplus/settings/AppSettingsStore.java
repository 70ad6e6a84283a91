package com.lenovo.magicplus.settings;

import android.content.Context;

/** Remembers, per package, whether the PC allowed ("y") or denied ("n") it. */
public class AppSettingsStore {
	private static final String PREFS = "app_settings";

	public static void allow(Context context, String packageName) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(packageName, true).commit();
	}

	public static void deny(Context context, String packageName) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(packageName, false).commit();
	}
}
