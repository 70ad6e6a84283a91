/*
 * Walks the update list on its own thread under a wake lock, rotating the remembered cached APK
 * name and choosing a storage directory for each item. When external storage is absent and the
 * install record names the device package, the APK is fetched into app-private files and installed
 * from here. Each item's desc is replaced by the chosen directory path. The listener is called
 * once after every item has been processed, and an exception ends the walk before that call.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.push.util.WakeLockManager;
import com.lenovo.lsf.push.ui.ResourcesManager;
import com.lenovo.lsf.upgrade.model.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UpgradeDownloadThread extends Thread {
	private final List<UpdateInfo> items;
	private final DownloadListener listener;
	private final Context context;
	/**
	 * Install record whose package name selects the internal-storage download; it is also passed
	 * to ApkInstaller.
	 */
	AppInstall appInstall;
	/**
	 * Selects install over installApk when installing from internal storage.
	 */
	private boolean engineUpgrade = false;
	/**
	 * Set when an item takes the internal-storage path; only then does run install anything.
	 */
	private boolean sdcardUnavailable = false;
	/**
	 * Preference key holding the APK file name of the most recent download, used to clear its
	 * cache when the name changes.
	 */
	private final String lastApkNameKey = "last_upgrade_apk_name";
	public UpgradeDownloadThread(Context context, List<UpdateInfo> items,
			DownloadListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		
	}

	/**
	 * The wake lock is released in finally under the same tag, so it is freed even when a download
	 * throws.
	 */
	public void run() {
		WakeLockManager.acquireWakeLock(context, "APP_INSTALL_INTENT_SERVICE_WAKE_LOCK",
				180);
		try{
			Log.i("UpgradeDownloadThread","upgrade downloadApk");
			downloadApks(context, items);
			if(sdcardUnavailable){
				Log.i("UpgradeDownloadThread", "sdcard is unavailable and engine need upgrade");
					if(engineUpgrade){
						ApkInstaller.getInstance(context, appInstall).install(items);
					}else{
						ApkInstaller.getInstance(context, appInstall).installApk(items);
					}
			}
		}catch(Exception e){
			Log.e("UpgradeDownloadThread", "" + e.getMessage());
		}finally{
			WakeLockManager.releaseWakeLock(context, "APP_INSTALL_INTENT_SERVICE_WAKE_LOCK");
		}
	}


	/**
	 * For each item: derive the file name, clear the cache of a different previous file, remember
	 * the new name, then pick or fill the destination.
	 */
	void downloadApks(Context context, List<UpdateInfo> items) {

		for (UpdateInfo info : items) {
			String url = info.getUrl();
			// Naming by the url's md5 maps the same url to the same cached file name across runs.
			String apkName = UpgradeHelper.md5(url) + ".apk";
			UpgradeManager.prefs = context.getSharedPreferences(UpgradeManager.prefsName,  Context.MODE_PRIVATE);
			// clear the cached apk of the previous upgrade
			String lastAPKName = UpgradeManager.prefs.getString(lastApkNameKey, "");
			PushLogger.log(context, LogLevel.INFO, "UpgradeDownloadThread.downloadApk","lastAPKName:"+lastAPKName);
			// An empty stored name means no earlier download, and an equal name keeps its cache.
			// Example: stored a.apk and new b.apk clears a.apk, then b.apk is saved.
			if(!"".equals(lastAPKName))
			{
				if(!apkName.equals(lastAPKName))
				{
					PushLogger.log(context, LogLevel.INFO, "UpgradeDownloadThread.downloadApk","begin to clear last upgrade apk cache");
					ResourcesManager.getInstance(
							context).refreshDownload(
							lastAPKName);
				}
			}
			UpgradeManager.prefs.edit().putString(lastApkNameKey, apkName).commit();
			PushLogger.log(context, LogLevel.INFO, "UpgradeDownloadThread.downloadApk","apkName:"+apkName+" is saved!!!");
			InputStream inputStream = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			String sdcardDirectoryPath = null;

			File storageDirectory = UpgradeHelper.getStorageDirectory();
			// On external storage this loop only ensures the directory exists and records its
			// path; no bytes are fetched in this branch.
			if (storageDirectory != null) {
				if (!storageDirectory.exists()) {
					boolean ret = storageDirectory.mkdirs();
					Log.i("create storageDirectory ret:", "" + ret);
				}
				sdcardDirectoryPath = storageDirectory.getAbsolutePath();
				PushLogger.log(context, LogLevel.INFO, "UpgradeDownloadThread.downloadApk","sdcard is avaliable,filePath:"+sdcardDirectoryPath+",apkName:"+apkName);
				Log.v("UpgradeDownloadThread",  "upgrade begin dowload...");
			} else {
				if ("com.lenovo.lsf.device".equals(appInstall.getPackageName())) {
					this.sdcardUnavailable = true;
					PushLogger.log(context, LogLevel.INFO, "UpgradeDownloadThread.downloadApk","sdcard unavaliable\uff0cdownload file to data/data");
					sdcardDirectoryPath = context.getFilesDir().getAbsolutePath();

					try {
						URL connectUrl = new URL(url);
						conn = (HttpURLConnection) connectUrl.openConnection();
						conn.setConnectTimeout(30000);
						int responseCode = conn.getResponseCode();
						int contentLen = conn.getContentLength();
						PushLogger.log(context, LogLevel.INFO, "UpgradeDownloadThread.downloadApk","contentLen:"+contentLen);
						if (responseCode == 200
								|| responseCode == 206) {
							inputStream = conn.getInputStream();
							// World-readable mode lets other applications read the file from
							// app-private storage.
							fos = context.openFileOutput(apkName,
									Context.MODE_WORLD_READABLE);
							byte[] buf = new byte[1024];
							int len;
							while ((len = inputStream.read(buf)) != -1) {
								fos.write(buf, 0, len);
							}
						}else{
							Log.v("UpgradeDownloadThread", "response code is:"+responseCode);
						}
					} catch (Exception e) {
						Log.v("UpgradeDownloadThread",  "" + e.getMessage());
						// Rethrowing skips the remaining items and the listener call; run catches
						// and logs it.
						throw new RuntimeException(e);
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			}

			// desc now carries the directory path, or null when storage is absent and the package
			// does not match.
			info.setDesc(sdcardDirectoryPath);
		}

		if (listener != null) {
			listener.onDownloadFinished();
		}
	}

}
