/*
 * Shows where received files are stored. The background step reads whether ShareManager is
 * writable and resolves a display path. The callback sets the clear button from writability,
 * writes the path into receive_storage and reveals storage_info.
 */
package com.lenovo.anyshare;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lenovo.anyshare.history.HistoryActivity;

/**
 * Storage信息任务
 */
public class StorageInfoTask extends AsyncTask2 {

	final HistoryActivity activity;
	private boolean writable = false;
	private String storagePath;

	/**
	 * 构造
	 * 
	 * @param activity
	 */
	public StorageInfoTask(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doInBackground() {
		writable = ShareManager.getInstance().isWritable();
		StorageInfo info = StorageManager2.getStorageInfo(activity);
		// Missing info, an empty path or "sdcard0" map to the default-storage label, and "sdcard1"
		// maps to the SD-card label. Any other path is shown as it is.
		if (info == null || TextUtils.isEmpty(info.path) || info.path.equals("sdcard0")) {
			// 内置存储器
			storagePath = activity
					.getString(ResourceHelper.getResourceId(activity, "string", "anyshare_util_setting_storage_default"));
		} else {
			if (info.path.equals("sdcard1")) {
				storagePath = activity
						.getString(ResourceHelper.getResourceId(activity, "string", "anyshare_util_setting_storage_sdcard"));
			} else {
				storagePath = info.path;
			}
		}
	}

	/**
	 * 更新Storage信息
	 */
	@Override
	public void callback(Exception error) {
		// The enabled state follows writability. The text below appends a fixed subfolder to the
		// resolved path.
		HistoryActivity.getClearButton(activity).setEnabled(writable);
		((TextView) activity.findViewById(ResourceHelper.getResourceId(activity, "id", "receive_storage"))).setText(
				activity.getString(ResourceHelper.getResourceId(activity, "string", "anyshare_receive_storage_info"),
						storagePath + "/QieZi"));
		activity.findViewById(ResourceHelper.getResourceId(activity, "id", "storage_info")).setVisibility(View.VISIBLE);
	}
}
