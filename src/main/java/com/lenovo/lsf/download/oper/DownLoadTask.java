package com.lenovo.lsf.download.oper;

import java.util.HashMap;
import java.util.Map;

/** The one download the payment SDK runs at a time, and the tasks started so far by url. */
public class DownLoadTask {
	public static DownloadTaskInfo downloadTaskInfo;
	public static long startTime;
	public static long endTime;
	public static final Map<String, DownloadTaskInfo> queueList = new HashMap<String, DownloadTaskInfo>();
	private static final DownLoadTask instance = new DownLoadTask();

	public static DownLoadTask getDownloadTask() {
		return instance;
	}

	public boolean isInTaskList(String url) {
		return queueList.containsKey(url);
	}
}
