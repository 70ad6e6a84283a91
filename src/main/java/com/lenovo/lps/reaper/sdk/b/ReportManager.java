/*
 * Forwards a batch of events to an EventReportHandler and returns its count of posted events.
 */
package com.lenovo.lps.reaper.sdk.b;

import com.lenovo.lps.reaper.sdk.api.ReportEvent;
import com.lenovo.lps.reaper.sdk.f.Logger2;

public final class ReportManager {

	private EventReportHandler handler;


	/**
	 * A null or empty array returns 0 without touching the handler; otherwise setHandler must have
	 * been called first.
	 */
	public final int postEvents(ReportEvent[] events) {
		if (events == null || events.length == 0) {
			return 0;
		}
		int ret = 0;
		Logger2.debug("ReportManager", "start postEvents");
		ret = handler.postEvents(events);
		return ret;
	}

	public final void setHandler(EventReportHandler handler) {
		this.handler = handler;
	}
}
