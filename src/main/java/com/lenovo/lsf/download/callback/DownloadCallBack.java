package com.lenovo.lsf.download.callback;

/** Outcome of a FileDownloader task: the saved file and its record, or the DWN_ error code. */
public interface DownloadCallBack {
	void onFinish(String path, String data);

	void onPauseFinish(String errCode);
}
