/*
 * Handles one download-button click on a worker thread. It first records a tracer action, and for
 * the download, update and smart-update statuses a download record, based on the bean's current
 * status. Statuses other than download, update, smart update and continue (such as install, open
 * or pause) are sent straight to the handler. A paid app (price of at least 0.01) either resumes
 * through the handler or goes through the pay flow. A free app is queued according to network
 * state and the bytes still to fetch, or waits on the 3G dialog, whose callback is
 * SingleListDownloadClickListener$3. On any exception an error message is sent and the looper is
 * told to quit.
 */
package com.lenovo.leos.appstore.activities.listener;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.LeDownloadHandler;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadInfo;

/**
 * Runs on its own thread and prepares a Looper so LeDownloadHandler can be built off the main
 * thread. Looper.loop at the end keeps the thread processing the messages sent here and the dialogs
 * shown from it; the handler quits it after each message it handles.
 */
class SingleListDownloadClickListener$2 implements Runnable {

	final SingleListDownloadClickListener this$0;

	final View val$view;

	final DownloadInfo val$info;

	/**
	 * Row position from the list manager, or -1 when it is not known.
	 */
	final int val$pos1;

	final AppStatusBean val$bean;

	final Application val$app1;

	/**
	 * Key of the form "package#versionCode" that the handler message carries.
	 */
	final String val$spKey1;

	final String val$exRefer1;

	SingleListDownloadClickListener$2(SingleListDownloadClickListener listener, View view, DownloadInfo info, int position,
			AppStatusBean bean, Application app, String spKey, String exRefer) {
		this.this$0 = listener;
		this.val$view = view;
		this.val$info = info;
		this.val$pos1 = position;
		this.val$bean = bean;
		this.val$app1 = app;
		this.val$spKey1 = spKey;
		this.val$exRefer1 = exRefer;
	}

	@Override
	public void run() {
		Looper.prepare();

		LeDownloadHandler handler = new LeDownloadHandler(Looper.myLooper(), this.val$view.getContext());
		try {
			ContentValues contentValues = new ContentValues();
			// The record holds the app as "package#versionCode", the page as "page#position" and
			// the referer; it is sent only for the three download-like statuses, tagged with act
			// d, u or s.
			contentValues.put("app", this.val$info.getPackageName() + "#" + this.val$info.getVersionCode());
			contentValues.put("cpn", LeApp.getCurrPageName() + "#" + String.valueOf(this.val$pos1));
			contentValues.put("ref", this.val$info.getReferer());
			if ((this.val$bean.getStatus().equals("下载")) || (this.val$bean.getStatus().equals("下载"))) {
				Tracer.userAction("DOWNLOAD");

				contentValues.put("act", "d");
				Tracer.debugDownload("cD", contentValues);
			} else if (this.val$bean.getStatus().equals("更新")) {
				Tracer.userAction("UPDATE");

				contentValues.put("act", "u");
				Tracer.debugDownload("cD", contentValues);
			} else if (this.val$bean.getStatus().equals("省流量更新")) {
				Tracer.userAction("BESTUPDATE");

				contentValues.put("act", "s");
				Tracer.debugDownload("cD", contentValues);
			}
			// A second, separate chain that only records user actions for the remaining statuses.
			if (this.val$bean.getStatus().equals("继续")) {
				Tracer.userAction("CONTINUE");
			} else if (this.val$bean.getStatus().equals("安装")) {
				Tracer.userAction("INSTALL");
			} else if (this.val$bean.getStatus().equals("打开")) {
				Tracer.userAction("PERFORM");
			} else if (this.val$bean.getStatus().equals("暂停")) {
				Tracer.userAction("PAUSE");
			}

			// Any status outside download, update, smart update and continue goes to the handler
			// as is, with spKey and info in the bundle.
			if (!(this.val$bean.getStatus().equals("下载"))
					&& (!(this.val$bean.getStatus().equals("更新"))) && (!(this.val$bean.getStatus().equals("省流量更新"))) && (!(this.val$bean.getStatus().equals("下载"))) && (!(this.val$bean.getStatus().equals("继续")))) {
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("spKey", this.val$spKey1);
				data.putParcelable("info", this.val$info);
				msg.setData(data);
				handler.sendMessage(msg);
			} else if ((!(TextUtils.isEmpty(this.val$app1.getPrice())))
					&& (Double.valueOf(this.val$app1.getPrice()).doubleValue() >= 0.01D)) {
				if (this.val$bean.getStatus().equals("继续")) {
					// A paid download that is being continued skips the pay flow and resumes
					// through the handler with wifistatus 2.
					this.val$info.setWifistatus(2);
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("spKey", this.val$spKey1);
					data.putParcelable("info", this.val$info);
					msg.setData(data);
					handler.sendMessage(msg);
				} else {
					DownloadUtil.downloadPayApp(this.val$view.getContext(), this.val$app1, true, false,
							this.this$0.onPayAppListener, this.val$exRefer1);
				}

			} else {
				if (TextUtils.isEmpty(this.val$info.getDownloadUrl())) {
					// Makes sure the info always carries a non-empty download URL before it is
					// queued.
					this.val$info.setDownloadUrl("http://norequest/");
				}

				// With no network the download is queued with wifistatus 2, without checking its
				// size.
				if (!(Tool.isNetworkAvailable(this.val$view.getContext()))) {
					this.this$0.doDownloadAction(this.val$info, this.val$spKey1, handler, 2);
				} else {
					long rTotalBytes;
					// Bytes still to fetch: a smart update counts the patch size, and continue
					// subtracts what is already downloaded. For example, a total of 50,000,000
					// with 20,000,000 already downloaded gives 30,000,000 on continue.
					if (this.val$bean.getSmart() == 1)
						if (this.val$bean.getStatus().equals("继续"))
							rTotalBytes = this.val$info.getPatchBytes() - this.val$info.getCurrentBytes();
						else
							rTotalBytes = this.val$info.getPatchBytes();
					else if (this.val$bean.getStatus().equals("继续")) {
						rTotalBytes = this.val$info.getTotalBytes() - this.val$info.getCurrentBytes();
					} else {
						rTotalBytes = this.val$info.getTotalBytes();
					}
					// When the size calls for the 3G prompt, Wi-Fi proceeds with wifistatus 2.
					// Otherwise the dialog is shown and its callback, not this thread, queues the
					// download.
					boolean need3GDialog = DownloadUtil.isNeedShow3GDialog(rTotalBytes);
					if (need3GDialog) {
						if (Tool.isWifi(this.val$view.getContext()))
							this.this$0.doDownloadAction(this.val$info, this.val$spKey1, handler, 2);
						else
							this.this$0.showDownOn3GDialog(this.val$view.getContext(), this.val$info);
					} else
						this.this$0.doDownloadAction(this.val$info, this.val$spKey1, handler, 0);
				}
			}
		} catch (Exception e) {
			// Error path: the handler receives arg1 -1 with the app name. The quit posted after it
			// runs once that message has been handled, because the looper handles them in order.
			this.val$info.setWifistatus(2);

			Message msg = Message.obtain();
			msg.arg1 = -1;
			msg.obj = this.val$app1.getName();
			handler.sendMessage(msg);
			handler.post(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			});
		}
		// Blocks this thread until the looper is told to quit.
		Looper.loop();
	}
}
