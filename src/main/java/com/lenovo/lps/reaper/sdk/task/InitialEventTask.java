/*
 * Builds the initial event from the app's run history for EventSaveTask.run() to save. The context
 * must be set first, since getEvent reads the run info through it.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.setting.SettingManager;
import com.lenovo.lps.reaper.sdk.util.EventLevel;
import com.lenovo.lps.reaper.sdk.util.RunInfo;
import com.lenovo.lps.reaper.sdk.util.RunInfoManager;

public final class InitialEventTask extends EventSaveTask
{
	private Context context;

	/**
	 * @param context the context to set
	 */
	public final void setContext(Context context)
	{
		this.context = context;
	}

	@Override
	protected final com.lenovo.lps.reaper.sdk.api.TrackEvent getEvent()
	{
		long firstRunTime = 0;
		long firstVersionRunTime = 0;

		RunInfo info = RunInfoManager.getInstance().getRunInfo(context);
		// Missing run info or a non-positive time becomes 0, so a first run time of -1 is reported
		// as 0.
		if (info != null)
		{
			firstRunTime = (info.getFirstRunTime() > 0 ? info.getFirstRunTime() : 0);
			firstVersionRunTime = (info.getFirstVersionRunTime() > 0 ? info.getFirstVersionRunTime() : 0);
		}

		String pageId = "__INITIAL__";
		String type = "initial";
		EventLevel level = SettingManager.getInstance().getEventLevel(pageId, type);

		ConfigManager cm = ConfigManager.getInstance();
		// The first run time goes in as the label text and the first-version run time as the
		// numeric value, in the slot where DetectEventTask passes 1.0. No parameters are attached.
		com.lenovo.lps.reaper.sdk.api.TrackEvent initialEvent = new com.lenovo.lps.reaper.sdk.api.TrackEvent(
				cm.getApplicationToken(),
				pageId, type, String.valueOf(firstRunTime),
				firstVersionRunTime, cm.getExtraFirst(),
				cm.getExtraSecond(), level, null);
		return initialEvent;
	}
}
