/*
 * Keeps the pid and its password in static fields backed by a single system setting that holds the
 * Base64 encoding of "pid:password", so every caller sees the same pair. Each getter loads from
 * the setting whenever its field is null. save writes both memory and the setting, and clear
 * empties both.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

public class SharedPidDataStore {
	private static String pid = null;
	private static String password = null;
	private static SharedPidDataStore instance = null;
	/**
	 * The singleton keeps the first context it was given; contexts passed to later getInstance
	 * calls are ignored.
	 */
	Context context = null;
	private SharedPidDataStore(Context context) {
		this.context = context;
	}
	
	public synchronized static SharedPidDataStore getInstance(Context context) {
		if (null == instance) {
			instance = new SharedPidDataStore(context);
		}
		return instance;
	}
	
	private void loadFromSettings() {
		String base64 = null;
		base64 = Settings.System.getString(context.getContentResolver(), "cm_lnv_lsf_pid_share");
		if (base64 == null || base64.length() == 0) {
			return;
		}
		
		try {
			byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
			String[] tokens = new String(decodedBytes).split(":");
			// The decoded text must split on ':' into exactly two tokens. For example, "p1:s1"
			// loads pid "p1" and password "s1", while a value containing a further ':' loads
			// nothing. Decoding errors are ignored.
			if (tokens.length == 2) {
				pid = tokens[0];
				password = tokens[1];
				
				// save turns a null argument into the text "null", so either token being "null" is
				// treated as no stored pair at all.
				if ("null".equals(pid) || "null".equals(password)) {
					pid = null;
					password = null;
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The empty string written here is what loadFromSettings treats as "nothing stored".
	 */
	public void clear() {
		pid = null;
		password = null;
		Settings.System.putString(context.getContentResolver(), "cm_lnv_lsf_pid_share", "");
	}
	
	/**
	 * Memory is updated before the setting is written, so if encoding or writing throws, the new
	 * pair stays in memory while the method returns false.
	 */
	public boolean save(String p, String pwd) {
		boolean success = false;

		pid = p;
		password = pwd;
		String tokens = pid + ":" + password;
        try {
            String encoded = Base64.encodeToString(tokens.getBytes(), Base64.DEFAULT);
            PushLogger.logWithLevel(context, LogLevel.DEBUG, "SharedPidDataStore.save", "base64 length=" + encoded.length());
            Settings.System.putString(context.getContentResolver(), "cm_lnv_lsf_pid_share", encoded);
            success = true;
        } catch (Exception e) {
        }
		return success;
	}

	public String getPid() {
		if (pid == null) {
			loadFromSettings();
		}
		return pid;
	}

	public String getPassword() {
		if (password == null) {
			loadFromSettings();
		}
		return password;
	}
}
