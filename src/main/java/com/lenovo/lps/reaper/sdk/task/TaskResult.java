package com.lenovo.lps.reaper.sdk.task;

/** Shared state of the analytics tasks: whether the server configuration must be fetched anew. */
public final class TaskResult {
	private static final TaskResult instance = new TaskResult();
	private boolean forceUpdateConfig;

	public static TaskResult getInstance() {
		return instance;
	}

	public void setForceUpdateConfig(boolean forceUpdateConfig) {
		this.forceUpdateConfig = forceUpdateConfig;
	}
}
