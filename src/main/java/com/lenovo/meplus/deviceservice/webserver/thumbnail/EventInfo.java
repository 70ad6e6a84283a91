/*
 * Mutable holder for an event's row and event ids, name, description and three integer values,
 * with -1 marking an id that has not been set.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

public class EventInfo {
	private long rowId;
	private long eventId;
	private String name;
	private String description;
	private int count;
	private int priority;
	private int flags;

	/**
	 * Leaves rowId at -1. In both constructors, count, priority and flags keep Java's default of
	 * 0, and name and description start as null.
	 */
	public EventInfo() {
		this(-1);
	}

	public EventInfo(long rowId) {
		this.eventId = -1; // default value
		this.rowId = rowId;
		name = null;
		description = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
}
