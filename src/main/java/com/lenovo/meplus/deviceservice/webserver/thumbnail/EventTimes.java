/*
 * Mutable holder for an event's start, end, alarm and snooze times as long values.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

public class EventTimes {

	private long startTime;
	private long endTime;
	private long alarmTime;
	private long snoozeTime;

	/**
	 * Sets endTime to -1, while startTime keeps Java's default of 0. Both constructors start
	 * alarmTime and snoozeTime at 0.
	 */
	public EventTimes() {
		this(-1);
	}

	public EventTimes(long endTime) {
		this.endTime = endTime;
		this.alarmTime = 0;
		this.snoozeTime = 0;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getSnoozeTime() {
		return snoozeTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}

	public void setSnoozeTime(long snoozeTime) {
		this.snoozeTime = snoozeTime;
	}
}
