package com.lenovo.lps.sus;

import android.content.Context;

/** Stand-in for the update SDK (SUS), which no registry serves: it keeps the run state and the listener. */
public class SUS {
	private static boolean started;
	private static SUSListener listener;

	public static boolean isVersionUpdateStarted() {
		return started;
	}

	public static void AsyncStartVersionUpdate(Context context) {
		started = true;
	}

	public static void AsyncStartVersionUpdate_IgnoreUserSettings(Context context) {
		started = true;
	}

	public static void setSUSListener(SUSListener susListener) {
		listener = susListener;
	}

	public static void finish() {
		started = false;
		listener = null;
	}
}
