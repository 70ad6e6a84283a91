/*
 * Holds one app's download state for the UI: status, control and pause values, percent progress,
 * byte counts and a flag that changes how progress is scaled. getCurrentPoint and getPatchPoint
 * derive display percentages from progress and the two byte totals. getStatus turns status,
 * handpause and control into text through DownloadStatusTool. A separate transient status lasts
 * until a deadline and is read and set under the instance lock, so checkAndSetTransientStatus
 * works as an atomic compare-and-set.
 */
package com.lenovo.leos.appstore.observer;

import com.lenovo.leos.appstore.download.BtnStatus;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.download.DownloadHelpers;

import java.io.Serializable;

public class AppStatusBean implements Serializable, Cloneable {
	private static final long serialVersionUID = 6457895056902063187L;

	public static final int TRANSIENT_STATUS_NONE = -1;

	private int control;
	private int status;
	private int progress;
	private int wifiStatus;
	private long currentBytes;
	private long totalBytes;
	private long oldTotalBytes = 1;
	private int handpause = 0;
	public static final int TRANSIENT_STATUS_DOWNLOAD_INSERT_PENDING = 0;
	// Temporary status that falls back to TRANSIENT_STATUS_NONE once expired
	private int transientStatus = TRANSIENT_STATUS_NONE;
	/**
	 * Absolute time in milliseconds after which getTransientStatus reports TRANSIENT_STATUS_NONE;
	 * 0 means already expired.
	 */
	private long transientStatusExpiredTime = 0;
	private int isSmart = 0;
	private int activityId;
	private String dataflowErrorMessage;
	
	public static final long _100KB = 100*1024;

	/**
	 * Copies control, status, progress, wifi status, both byte totals, current bytes and the flag;
	 * clone relies on this constructor.
	 */
	public AppStatusBean(final AppStatusBean appStatusBean) {
		control = appStatusBean.control;
		status = appStatusBean.status;
		progress = appStatusBean.progress;
		wifiStatus = appStatusBean.wifiStatus;
		currentBytes = appStatusBean.currentBytes;
		totalBytes = appStatusBean.totalBytes;
		oldTotalBytes = appStatusBean.oldTotalBytes;
		isSmart = appStatusBean.isSmart;
	}

	/**
	 * Starts with both byte totals at 1 and the flag at -1, so getCurrentPoint falls back to plain
	 * progress and getPatchPoint to 0.
	 */
	public AppStatusBean() {
		super();
		this.control = 2;
		this.status = BtnStatus.STATE_NONE;
		this.progress = 0;
		this.wifiStatus = DownloadHelpers.WIFI_STATUS_WAIT_FOR_WIFI;
		this.currentBytes = 0;
		this.totalBytes = 1;
		this.oldTotalBytes = 1;
		this.isSmart = -1;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public int getHandpause() {
		return handpause;
	}

	public int getIntProgress() {
		return progress;
	}

	/**
	 * Only when the flag is 1 and oldTotalBytes exceeds totalBytes does the difference count as
	 * already done, with progress scaling the rest. Example: old 1000, total 400 and progress 50
	 * give (400*50 + 600*100) / 1000 = 80.
	 */
	public int getCurrentPoint() {
		long oldSize = getOldTotalBytes();
		long totalSize = getTotalBytes();
		if(getSmart()==1 && oldSize>totalSize){
			return (int) ((totalSize * getIntProgress() + (oldSize - totalSize) * 100) / oldSize);
		}
		return getIntProgress();
	}
	
	/**
	 * Uses the same condition as getCurrentPoint; with old 1000 and total 400 the result is
	 * 100*600/1000 = 60, otherwise 0.
	 */
	public int getPatchPoint() {
		long oldSize = getOldTotalBytes();
		long totalSize = getTotalBytes();
		if(getSmart()==1 && oldSize>totalSize){
			return (int) (100*(oldSize - totalSize) / oldSize);
		}
		return 0;
	}

	public int getIntStatus() {
		return status;
	}


	public long getOldTotalBytes() {
		return oldTotalBytes;
	}

	public String getProgress() {
		return progress + "%";
	}
	
	public int getSmart() {
		return isSmart;
	}

	public String getStatus() {
		return DownloadStatusTool.getStateText(status, handpause, control);
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public synchronized int getTransientStatus() {
		// A status counts until the clock passes its deadline, so one set with durationMs 0 is
		// only seen within the same millisecond.
		if (System.currentTimeMillis() - transientStatusExpiredTime > 0) {
			return TRANSIENT_STATUS_NONE;
		} else {
			return transientStatus;
		}
	}

	/**
	 * Callers must hold the instance lock; only the synchronized checkAndSetTransientStatus calls
	 * it.
	 */
	private void setTransientStatus(final int customStatus,
			final int durationMs) {
		transientStatus = customStatus;
		transientStatusExpiredTime = System.currentTimeMillis() + durationMs;
	}

	public final boolean checkAndSetTransientStatus(
			final int expectedTransientStatus, final int customStatus) {
		// Uses a zero duration; see getTransientStatus for what that means.
		return checkAndSetTransientStatus(expectedTransientStatus, customStatus, 0);
	}

	public synchronized boolean checkAndSetTransientStatus(
			final int expectedTransientStatus, final int customStatus,
			final int durationMs) {
		// The expiry check and the write run under one lock, so of two callers both expecting NONE
		// only one gets true. Example: expected NONE, custom INSERT_PENDING and 3000 ms returns
		// true, and getTransientStatus then returns 0 for the next three seconds.
		final int actualTransientStatusBits = getTransientStatus();
		if (actualTransientStatusBits == expectedTransientStatus) {
			setTransientStatus(customStatus, durationMs);
			return true;
		}
		return false;
	}

	public int getWifiStatus() {
		return wifiStatus;
	}

	public void setControl(int control) {
		this.control = control;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public void setHandpause(int handpause) {
		this.handpause = handpause;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public void setDataflowErrorMessage(String dataflowErrorMessage) {
		this.dataflowErrorMessage = dataflowErrorMessage;
	}

	public void setOldTotalBytes(long oldTotalBytes) {
		this.oldTotalBytes = oldTotalBytes;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSmart(int isSmart) {
		this.isSmart = isSmart;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTotalBytes(long totalBytes) {
		// Totals below _100KB are raised to 102400 bytes; for example, 5000 is stored as 102400.
		if(totalBytes<_100KB){
			this.totalBytes = _100KB;
		}else{
			this.totalBytes = totalBytes;
		}
	}

	public void setWifiStatus(int wifiStatus) {
		this.wifiStatus = wifiStatus;
	}

	/**
	 * Builds the copy with the copy constructor rather than Object.clone, so only the fields that
	 * constructor copies carry over.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		AppStatusBean appStatusBean = new AppStatusBean(this);
		return appStatusBean;
	}
}
