package com.lenovo.leos.appstore.activities.listener;

import android.content.Context;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.install.InstallUtil;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

/**
 * Receives the user's answer from the download-on-mobile-data dialog and carries out the app's
 * current action. It looks up the status bean again by the "package#versionCode" key and sets the
 * info's wifistatus to download now or default. When the download is put off, it shows a toast for
 * the download and continue statuses. It then dispatches on the status: add, pause, resume,
 * install or open the app.
 */
class SingleListDownloadClickListener$3 implements DownloadUtil.OnDownOn3GCallback {

	final SingleListDownloadClickListener listener;

	final DownloadInfo info;

	final Context context;

	SingleListDownloadClickListener$3(SingleListDownloadClickListener listener, DownloadInfo info, Context context) {
		this.listener = listener;
		this.info = info;
		this.context = context;
	}

	@Override
	public void onResult(boolean download) {
		// Same key format as SingleListDownloadClickListener.onClick, so it finds the bean stored
		// there with DataModel.put.
		String spKey = this.info.getPackageName() + "#" + this.info.getVersionCode();
		AppStatusBean bean = DataModel.getAppStatusBean(spKey);
		String status = bean.getStatus();
		// Declining keeps the default wifistatus, so the task waits for Wi-Fi; the toast tells the
		// user it has been added to that queue.
		if (download) {
			this.info.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
		} else {
			this.info.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
			if ((status.equals("下载")) || (status.equals("下载"))
					|| (status.equals("继续"))) {
				Toast.makeText(this.context, this.context.getString(R.string.add_wifi_queue, new Object[] { this.info.getAppName() }), Toast.LENGTH_SHORT)
						.show();
			}
		}
		// Both add branches queue the download; whether it starts now depends on the wifistatus
		// set above.
		if ((status.equals("下载")) || (status.equals("下载"))) {
			DownloadHelpers.addDownload(this.context, this.info, true);
		} else if (status.equals("更新") || status.equals("省流量更新")) {
			DownloadHelpers.addDownload(this.context, this.info, true);
		} else if (status.equals("等待")) {
			DownloadUtil.pauseDownload(this.context, this.info);
		} else if (status.equals("暂停")) {
			DownloadUtil.pauseDownload(this.context, this.info);
		} else if (status.equals("继续")) {
			DownloadHelpers.resumeDownload(this.context, this.info);
		} else if (status.equals("安装"))
			InstallUtil.installByManual(this.context, this.info);
		else if (status.equals("打开"))
			DownloadInstallUtil.runApp(this.context, this.info.getPackageName());
		else if (status.equals("等待")) {
			DownloadUtil.pauseDownload(this.context, this.info);
		} else if (status.equals("安装中")) {
			;
		} else if (status.equals("准备中"));
	}
}
