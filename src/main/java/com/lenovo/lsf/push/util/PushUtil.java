/*
 * Keeps a list of registrations as a JSON array in RegStatus.txt under the app's files directory,
 * and derives two cached static settings from it: the alarm type and the realtime-poll flag.
 * register rewrites the list, and saveRegStatus writes it and then recomputes the cache through
 * updateStatus. The getters fill the cache lazily from the file on first use. isSdacLimit and
 * resetPollLimit combine that cached flag with SdacManager checks and a system setting.
 */
package com.lenovo.lsf.push.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lenovo.lsf.push.PushApplication;
import com.lenovo.lsf.sdac.SdacManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushUtil {

	/**
	 * A value of -1 means the cache has not been computed yet; updateStatus always replaces it
	 * with AlarmManager.RTC_WAKEUP or RTC, both non-negative, so the getters test for a negative
	 * value.
	 */
	private static int alarmType = -1;
	/**
	 * Has no sentinel of its own, so isRealtimePoll also tests alarmType to know whether this flag
	 * has been loaded.
	 */
	private static boolean realtimePoll = false;

	public static void register(Context context, String sid, String pkg, Intent extra) {
		com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.DEBUG, "PushUtil.regStatus", 
				"sid=" + sid + ", pkg=" + pkg);
		try {
			JSONArray oldStatus = readRegStatus(context);
			JSONArray newStatus = new JSONArray();
			// Drops every stored entry whose sid or pkg matches, so a package keeps at most one
			// entry. With an empty sid, as from unregisterPackage, stored entries whose sid is ""
			// are dropped too.
			for (int i = 0; i < oldStatus.length(); i++) {
				JSONObject old = oldStatus.getJSONObject(i);
				if (sid.equals(old.getString("sid")) || pkg.equals(old.getString("pkg"))) {
					com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.DEBUG, "PushUtil.regStatus", "Remove old status");
				} else {
					newStatus.put(old);
				}
			}

			// A null extra means removal only: the matching entries are gone and nothing is added.
			if (extra != null) {
				JSONObject newSid = new JSONObject();
				newSid.put("sid", sid);
				newSid.put("pkg", pkg);
				newSid.put("realtime_level", extra.getIntExtra("realtime_level", 0));
				newStatus.put(newSid);
			}
			saveRegStatus(context, newStatus);
		} catch (Exception e) {
			com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.DEBUG, "PushUtil.regStatus", e.toString());
		}
	}

	/**
	 * Turns the stored realtime_level values into the cached flags. Level 1 sets both wake-up and
	 * realtime, level 2 only wake-up, and level 3 only realtime; other levels set neither. For
	 * example, the levels [2, 3] give RTC_WAKEUP with realtime polling on.
	 */
	private static void updateStatus(Context context, JSONArray oldStatus) {
		boolean needRealtime = false;
		boolean needWkup = false;
		try {
			for (int i = 0; i < oldStatus.length(); i++) {
				JSONObject oldSid = oldStatus.getJSONObject(i);
				int level = oldSid.getInt("realtime_level");
				if (level == 1) {
					needRealtime = true;
					needWkup = true;
				} else if (level == 2) {
					needWkup = true;
				} else if (level == 3) {
					needRealtime = true;
				}
			}
		} catch (Exception e) {
			com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.updateStatus", e.toString());
		}

		if (needWkup) {
			com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.updateStatus", "Set AlarmManager.RTC_WAKEUP");
			alarmType = AlarmManager.RTC_WAKEUP;
		} else {
			com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.updateStatus", "Set AlarmManager.RTC, NOT wake up.");
			alarmType = AlarmManager.RTC;
		}

		realtimePoll = needRealtime;
		com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.updateStatus", "Set REALTIME_POLL=" + realtimePoll);
	}

	private static void saveRegStatus(Context context, JSONArray status) {
		String content = status.toString();
		com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.DEBUG, "PushUtil.saveRegStatus", content);
		try {
			String file = context.getFilesDir() + "/RegStatus.txt";
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.close();
		} catch (Exception e) {
			com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.DEBUG, "PushUtil.saveRegStatus", e.toString());
		}
		
		// Runs even when the write failed, so the in-memory cache follows the new list either way.
		updateStatus(context, status);
	}

	/**
	 * A missing file, an empty file or unparsable content all yield an empty array. Content is
	 * read in 8192-byte chunks until the end of the file.
	 */
	private static JSONArray readRegStatus(Context context) {
		JSONArray status = new JSONArray();
		try {
			String file = context.getFilesDir() + "/RegStatus.txt";
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int count;
			while ((count = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			// Decoded with the platform default charset, the same one saveRegStatus uses in
			// getBytes.
			String content = new String(bos.toByteArray());
			fis.close();
			status = new JSONArray(content);
		} catch (Exception e) {
			com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.DEBUG, "PushUtil.readRegStatus", e.toString());
		}

		com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.DEBUG, "PushUtil.readRegStatus", "return : " + status);
		return status;
	}

	public static int getAlarmType(Context context) {
		// Lazy load on the first call. After that the values change only through saveRegStatus.
		if (alarmType < 0) { // first time
			updateStatus(context, readRegStatus(context));
		}
		return alarmType;
	}

	public static boolean isRealtimePoll(Context context) {
		if (alarmType < 0) {
			updateStatus(context, readRegStatus(context));
		}
		return realtimePoll;
	}

	/**
	 * Returns true when the CTA check holds. It also returns true when realtime polling is off,
	 * SdacManager reports disabled, and either the legacy registration is missing or the start
	 * time is limited. With realtime polling on, only the CTA check can give true.
	 */
	public static boolean isSdacLimit(Context context) {
		if (PushApplication.isCTA(context)) {
			com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.isSdacLimit", "CTA limit : stop all.");
			return true;
		} else {
			boolean realtime = isRealtimePoll(context);
			com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.isSdacLimit", "Realtime=" + realtime);
			if (!realtime && 
					SdacManager.isDisabled(context) && (
							!SdacManager.isLegacyRegistered(context) 
							|| (SdacManager.isStartTimeLimited(context)))) {
				com.lenovo.lsf.push.log.PushLogger.logMessage(context, "SDAC limit: true");
				com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.isSdacLimit", "SDAC limit : stop all.");
				return true;
			}
		}

		com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.isSdacLimit", "SDAC no limit.");
		return false;
	}

	/**
	 * Acts only for levels 1 and 3, the levels that turn realtime polling on in updateStatus. It
	 * stores the current time in the lsf_start_time system setting when the stored value is
	 * missing, zero or negative, or lies in the future. For example, a stored value of 0 is
	 * replaced with the current time, while an earlier past time is kept.
	 */
	public static void resetPollLimit(Context context, Intent reqIntent) {
		// reset the poll time limit
		int level = reqIntent.getIntExtra("realtime_level", 0);
		if (level == 1 || level == 3) {
			long newTime = System.currentTimeMillis();
			long oldTime = Settings.System.getLong(context.getContentResolver(), "lsf_start_time", 0L);
			if (oldTime <= 0 || oldTime > newTime) {
				com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.resetPollLimit", "Reset time limit when RealtimePoll. newTime=" + newTime);
				Settings.System.putLong(context.getContentResolver(), "lsf_start_time", newTime);
				return;
			}
		}
		com.lenovo.lsf.push.log.PushLogger.log(context, com.lenovo.lsf.push.log.LogLevel.INFO, "PushUtil.resetPollLimit", "Need not reset the poll start time.");
	}

	/**
	 * Removal by package: the empty sid and the null extra make register only drop the entries
	 * whose pkg matches.
	 */
	public static void unregisterPackage(Context context, String pkg) {
		register(context, "", pkg, null);
	}

	/**
	 * Removal by sid: the empty pkg and the null extra make register only drop the matching
	 * entries.
	 */
	public static void unregister(Context context, String sid) {
		register(context, sid, "", null);
	}
}
