/*
 * Callback contract a download thread calls once it has handled all of its items.
 */
package com.lenovo.lsf.upgrade;

public interface DownloadListener {
	public void onDownloadFinished();
}
