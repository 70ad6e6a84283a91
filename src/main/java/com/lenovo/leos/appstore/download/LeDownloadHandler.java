/*
 * Handles download-action messages. When arg1 is -1, an address lookup failed and a toast is shown
 * on the main thread. Any other message carries a DownloadInfo and a key, and the stored status
 * label for that key picks the action: queue a download or update, pause, resume, install, or open
 * the app. When the handler runs on a looper other than the main one, it quits that looper after
 * the message, so such a handler serves one message.
 */
package com.lenovo.leos.appstore.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.install.InstallUtil;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

public class LeDownloadHandler extends Handler {

	private long oldTime,time;
	Context context;
	public LeDownloadHandler(Context context){
		super();
		this.context = context;
	}
	
	public LeDownloadHandler(Looper looper, Context context) {
		super(looper);
		this.context = context;
	}

	public void handleMessage(Message msg) {
		
		if (msg.arg1 == -1) {
			// The toast text is two resource strings around msg.obj; it is posted to the main
			// handler because this handler may be running on a background looper.
			final String str = context.getString(R.string.obtain)
					+ msg.obj
					+ context.getString(R.string.address_fail);
			LeApp.getMainHandler().post(new Runnable() {
	
				@Override
				public void run() {
					Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Bundle bundle = msg.getData();
			final DownloadInfo info = bundle.getParcelable("info");
			String dataKey = bundle.getString("spKey");
			String status = DataModel.getAppStatusBean(dataKey).getStatus();
			// No info, or a status of installing or preparing, means there is nothing to do; the
			// looper is still quit before returning.
			if(info == null || (status.equals("安装中") || status.equals("准备中"))){
				if (getLooper() != Looper.getMainLooper()){
					getLooper().quit();
				}
				return;
			}
			if(status.equals("下载") || status.equals("下载") || status.equals("更新")){
				// The download is queued on the business handler rather than started here; when
				// isFormSelf() is true, the download URL is overwritten with a fixed value first.
				LeApp.getBusiness3Handler().post(new Runnable() {
					@Override
					public void run() {
                        if(info.isFormSelf()){
                            info.setDownloadUrl("http://norequest/");
                        }
						DownloadHelpers.addDownload(context, info, true);
					}
				});
			}else if(status.equals("省流量更新")){
				// The data-saving update sets the smart flag and always overwrites the URL,
				// whatever isFormSelf() returns.
				info.setSmart(1);
				LeApp.getBusiness3Handler().post(new Runnable() {
					@Override
					public void run() {
						info.setDownloadUrl("http://norequest/");
						DownloadHelpers.addDownload(context, info, true);
					}
				});
			}else if(status.equals("暂停") || status.equals("等待")){
				DownloadUtil.pauseDownload(context, info);
			}else if(status.equals("继续")){
				DownloadUtil.resumeDownload(context, info);
			}else if(status.equals("安装")){
				DownloadInfo newInfo = DownloadInfo.getInstance(info.getPackageName(), info.getVersionCode());
				// Waits for an install path to be recorded: up to five lookups 200 ms apart, about
				// one second in all, then installs with whatever the last lookup returned.
				for(int i = 0; i < 5; i++){
					if(newInfo == null || TextUtils.isEmpty(newInfo.getInstallPath())){
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						newInfo = DownloadInfo.getInstance(info.getPackageName(), info.getVersionCode());
					}else{
						break;
					}
				}
				InstallUtil.installByManual(context, newInfo);
			}else if(status.equals("打开")){
				DownloadInstallUtil.runApp(context, info.getPackageName());
			}else if(status.equals("等待")){
				DownloadUtil.pauseDownload(context, info);
			}
		}
		// Quitting a non-main looper here ends that thread's message loop after this message.
		if (getLooper() != Looper.getMainLooper()){
			getLooper().quit();
		}
	}
	
}
