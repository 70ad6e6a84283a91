/*
 * Sends the stored events of one level through the reporter and removes the ones it reported.
 * Unless the task is forced, execute() returns early when the settings say the level is not ready
 * or the stored count is below the level's threshold. The reporter, store and level must be set
 * before execute().
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.report.EventReporter;
import com.lenovo.lps.reaper.sdk.setting.SettingManager;
import com.lenovo.lps.reaper.sdk.store.EventStore;
import com.lenovo.lps.reaper.sdk.util.EventLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 *  事件报告任务类
 */
public final class EventReportTask extends BaseTask
{
	private EventReporter reporter;
	private EventStore eventStore;
	private EventLevel eventLevel;
	private boolean forced;

	@Override
	public final void execute()
	{
		// 如果是强制报告，那么不去判断是否准备好了和数量够不够
		if (!forced && !SettingManager.getInstance().isReadyToReport(eventLevel))
		{
			Logger.debug("EventReportTask", "not ready for reporting.");
			return;
		}

		if (!forced)
		{
			int count = eventStore.getEventCount(eventLevel);
			int maxCount = SettingManager.getInstance().getReportThreshold(eventLevel);

			// With a threshold of 20 and 15 stored events the task returns without reporting; at
			// 20 or more it proceeds.
			if (count < maxCount)
			{
				Logger.debug("EventReportTask", "current number of events is not enough.");
				return;
			}
		}

		EventLevel levelTemp = this.eventLevel;
		try
		{
			com.lenovo.lps.reaper.sdk.api.TrackEvent[] gps = eventStore.getEvents(levelTemp);
			int reportCount = reporter.report(gps);

			// Only the reported count is removed, so the remaining events stay for the next run.
			// If report throws, nothing is removed.
			eventStore.removeEvents(reportCount, levelTemp);

			if (reportCount == 0)
			{
				Logger.debug("EventReportTask", "no reported event.");
			}
		}
		catch (Exception ex)
		{
			Log.e("EventReportTask", "some error occured when dispatch. " + ex.getMessage());
		}

	}

	/**
	 * @param reporter the reporter to set
	 */
	public final void setReporter(EventReporter reporter)
	{
		this.reporter = reporter;
	}

	/**
	 * @param eventStore the eventStore to set
	 */
	public final void setEventStore(EventStore eventStore)
	{
		this.eventStore = eventStore;
	}

	/**
	 * @param level the level to set
	 */
	public final void setEventLevel(EventLevel level)
	{
		this.eventLevel = level;
	}

	/**
	 * @param forced the forced to set
	 */
	public final void setForced(boolean forced)
	{
		this.forced = forced;
	}

}
