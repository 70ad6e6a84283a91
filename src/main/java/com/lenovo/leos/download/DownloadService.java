/*
 * Keeps a local list of download entries in step with the downloads content provider and starts
 * worker threads for the rows that may run. Content changes and start commands post one shared
 * runnable on a process-wide handler thread, and calls within a second of the previous one are
 * delayed. The runnable calls doUpdateThread, which starts an UpdateThread or, if one is live,
 * posts itself again half a second later. Each UpdateThread pass queries the unfinished rows
 * ordered by _id and merges them into mDownloads, which is kept in the same order, inserting,
 * updating or dropping entries. Rows without a usable URL first go to FecthUrlForDownloadThread,
 * and rows whose network rules forbid running are paused in the provider. When no update is
 * pending the thread ends, stopping the service when no rows were processed and setting an alarm
 * for the earliest retry.
 */
package com.lenovo.leos.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlResponse;
import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlSmartResponse;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.DayDayUpDownloadUtil;
import com.lenovo.leos.appstore.utils.LeStorePatchUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DownloadService extends Service {

	static final String TAG = "DownloadService";
	/**
	 * Delay of the rechecks scheduled for rows that are blocked, waiting or just started.
	 */
	private static final long UPDATE_INTERVAL_DELAY = 5000;

	/**
	 * Mirror of the unfinished provider rows, kept sorted by ascending id so UpdateThread can
	 * merge it with a cursor ordered by _id; it is also the lock held for a whole pass.
	 */
	private static List<BeanDownload> mDownloads = new ArrayList<BeanDownload>();

	/**
	 * Shared by every instance in the process; created in getDownloadServiceHandler, and again
	 * after its thread dies, volatile for the unlocked first check.
	 */
	static volatile Handler downloadServiceHandler = null;

	/**
	 * Looper thread behind downloadServiceHandler; it is replaced together with that handler.
	 */
	private static HandlerThread downloadServiceHandlerThread;

	private DownloadManagerContentObserver mObserver;
	private UpdateThread mUpdateThread;
	/**
	 * Set by doUpdateThread and cleared at the start of each pass, both under the service lock; a
	 * request that arrives mid-pass makes the loop run once more instead of ending.
	 */
	private boolean mPendingUpdate;

	/**
	 * Scratch buffers for stringFromCursor, released when the update thread exits.
	 */
	private CharArrayBuffer oldChars;
	private CharArrayBuffer mNewChars;
	/**
	 * Time of the last start command or content change, used to push the next update to at least
	 * one second after the previous one.
	 */
	private long lastOnChangeTime = 0;
	/**
	 * Repost delay used by doUpdateThread while an UpdateThread is still alive.
	 */
	private static final long UPDATE_INTERVAL_RETRY = 500;

	/**
	 * The handler lets a crash on the shared thread quit its looper and start a replacement.
	 */
	private void bindUncaughtExceptionHandler(HandlerThread handlerThread) {
		handlerThread.setUncaughtExceptionHandler(new HandlerThreadExceptionHandler(this));
	}

	/**
	 * Drops the entry at index i. A running entry only has its status set to 490 and keeps its
	 * file; otherwise the file is deleted unless destination is 0 or 4 or no file name is known.
	 */
	private void deleteDownload(int i) {
		BeanDownload download = mDownloads.remove(i);

		if (download.isStatusRunning()) {
			download.setStatus(490);
		} else if (download.mDestination != 0
				&& download.mDestination != 4
				&& download.mFileName != null) {
			(new File(download.mFileName)).delete();
		}
	}

	/**
	 * Linear search by id that returns the list index or -1, so insertDownload refreshes an entry
	 * already tracked elsewhere in the list instead of adding it twice.
	 */
	private int findExistDownload(int id) {
		int index;
		for (index = 0; index < mDownloads.size(); ++index) {
			if (mDownloads.get(index).getId() == id) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Adds an entry for the cursor's current row at arrayPos, or refreshes the entry that already
	 * has this id, then decides whether it may start. Blocked rows are paused and ready rows get a
	 * worker thread. An entry that already owns a thread, or has no package name, throws
	 * IllegalStateException, and the caller's catch then ends the whole pass.
	 */
	private void insertDownload(Cursor cursor, int arrayPos,
			boolean networkAvailable, boolean networkRoaming,
			boolean isNetWifi, long now) {
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		int existDownload = findExistDownload(id);

		BeanDownload download = null;
		if (existDownload < 0) {
			// The method column packs two values: the low 28 bits are the retry delay and the bits
			// above them are the redirect count, so 0x20000005 gives 5 and 2.
			int method = cursor.getInt(cursor
					.getColumnIndexOrThrow("method"));
			download = new BeanDownload(
					id,
					cursor.getString(cursor
							.getColumnIndexOrThrow("uri")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("no_integrity")) == 1,
					cursor.getString(cursor
							.getColumnIndexOrThrow("_data")),
					cursor.getString(cursor
							.getColumnIndexOrThrow("mimetype")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("destination")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("control")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("status")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("wifistatus")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("numfailed")),
					method & 0xfffffff,
					method >> 28,
					cursor.getLong(cursor
							.getColumnIndexOrThrow("lastmod")),
					cursor.getString(cursor
							.getColumnIndexOrThrow("useragent")),
					cursor.getString(cursor
							.getColumnIndexOrThrow("referer")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("total_bytes")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("current_bytes")),
					cursor.getString(cursor
							.getColumnIndexOrThrow("etag")),
					cursor.getString(cursor
							.getColumnIndexOrThrow("pkgname")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("versioncode")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("startupdate")),
					cursor.getString(cursor
							.getColumnIndexOrThrow("lmd5")),
					cursor.getString(cursor
							.getColumnIndexOrThrow("tmd5")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("download_activity_id")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("force_free_down_flag")),
					cursor.getInt(cursor
							.getColumnIndexOrThrow("download_source_from")));

			String title = cursor.getString(cursor
					.getColumnIndexOrThrow("appname"));
			// An empty appname falls back to the package name as the title.
			download.setTitle(TextUtils.isEmpty(title) ? cursor
					.getString(cursor
							.getColumnIndexOrThrow("pkgname"))
					: title);
			// Inserting at arrayPos keeps mDownloads in the same _id order as the cursor.
			mDownloads.add(arrayPos, download);
		} else {
			download = mDownloads.get(existDownload);

			download.setControl(cursor.getInt(cursor
					.getColumnIndexOrThrow("control")));
			download.setStatus(cursor.getInt(cursor
					.getColumnIndexOrThrow("status")));
			download.setWifiStatus(cursor.getInt(cursor
					.getColumnIndexOrThrow("wifistatus")));

			download.mNumFailed = cursor.getInt(cursor
					.getColumnIndexOrThrow("numfailed"));
			int method = cursor.getInt(cursor
					.getColumnIndexOrThrow("method"));
			download.mRetryAfter = method & 0xfffffff;
			download.mRedirectCount = method >> 28;
			download.mLastMod = cursor.getLong(cursor
					.getColumnIndexOrThrow("lastmod"));
			download.mFileName = cursor.getString(cursor
					.getColumnIndexOrThrow("_data"));
			download.setUri(cursor.getString(cursor
					.getColumnIndexOrThrow("uri")));
			// stringFromCursor keeps the existing String when the column text has not changed.
			download.mMimeType = (stringFromCursor(download.mMimeType, cursor,
					"mimetype"));
			download.mDestination = cursor.getInt(cursor
					.getColumnIndexOrThrow("destination"));
			download.mETag = (stringFromCursor(download.mETag, cursor,
					"etag"));
			download.mUserAgent = cursor.getString(cursor
					.getColumnIndexOrThrow("useragent"));
			download.mReferer = cursor.getString(cursor
					.getColumnIndexOrThrow("referer"));
			download.mIsSmart = cursor.getInt(cursor
					.getColumnIndexOrThrow("startupdate"));
			download.mLmd5 = cursor.getString(cursor
					.getColumnIndexOrThrow("lmd5"));
			download.mTmd5 = cursor.getString(cursor
					.getColumnIndexOrThrow("tmd5"));
			download.mTotalBytes = cursor.getInt(cursor
					.getColumnIndexOrThrow("total_bytes"));
			download.mCurrentBytes = cursor.getInt(cursor
					.getColumnIndexOrThrow("current_bytes"));
		}
		// Only a status of 0, ready or running is paused here. In every blocked case a new pass is
		// scheduled five seconds later, so the row is checked again once the network may have
		// changed.
		if (!download.canUseNetwork(networkAvailable, networkRoaming, isNetWifi)) {
			int mStatus = download.getStatus();
			if (mStatus == 0
					|| mStatus == DownloadInfo.DOWNLOAD_READY
					|| mStatus == DownloadInfo.DOWNLOAD_RUN) {
				download.setStatus(DownloadInfo.DOWNLOAD_PAUSE);
				Uri downloadUri = ContentUris.withAppendedId(
						Downloads.CONTENT_URI, download.getId());
				ContentValues values = new ContentValues();
				values.put("control", 1);
				values.put("status", DownloadInfo.DOWNLOAD_PAUSE);
				getContentResolver().update(downloadUri, values, null, null);

				DownloadHelpers.checkAction(this);
			}
			updateThreadDelay(UPDATE_INTERVAL_DELAY);
		} else {
			if (download.isReadyToStart(now)) {
				LogHelper.v("Downloads",
						"Service spawning thread to handle new download "
								+ download.getId());
				if (download.hasActiveThread()) {
					LogHelper
							.e("Downloads",
									"Multiple threads on same download on insert for uri:"
											+ download.getUri());
					throw new IllegalStateException(
							"Multiple threads on same download on insert");
				}

				if (!TextUtils.isEmpty(download.mPackageName)) {
					String fetchUrl = download.getUri();

					if (TextUtils.isEmpty(fetchUrl)
							|| fetchUrl.startsWith("http://norequest/"))
						new FecthUrlForDownloadThread(this, download).start();
					else if (!download.hasActiveThread()){
						new DownloadThread(this, download).start();
					} else {
						LogHelper.e(TAG,
								"Why download is active thread for:" + download.getUri());
					}
				} else {
					throw new IllegalStateException(
							"Download for empty packageName or versionCode");
				}
			} else {
				LogHelper.w(TAG, "download not ready to start, status:"
						+ download.getStatus() + ", control:"
						+ download.getControl() + ", package:"
						+ download.getPackageName());
			}
		}
	}

	/**
	 * Returns how long until the entry next needs attention: -1 when completed, and 0 when it can
	 * act now (not paused, or paused with no failures). Otherwise it gives the milliseconds until
	 * restartTime: a restart at 12,000 with now at 10,000 gives 2,000. The update loop keeps the
	 * smallest positive value as its alarm delay.
	 */
	private long nextAction(int index, long now) {
		BeanDownload download = mDownloads.get(index);

		if (download.isStatusCompleted())
			return -1;

		if (download.isStatusPaused()) {
			if (download.mNumFailed == 0)
				return 0;
			else {
				long restartAt = download.restartTime();

				return restartAt <= now ? 0 : restartAt - now;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Deletes every entry of the download cache directory, except lost+found and recovery, whose
	 * path is not the _data of some provider row. Matching is by exact path string, and a failed
	 * query leaves the whole candidate set in place to be deleted.
	 */
	private void removeSpuriousFiles() {
		File[] downloadCachePaths = Environment.getDownloadCacheDirectory().listFiles();
		if (downloadCachePaths != null) {
			HashSet<String> spuriousFiles = new HashSet<String>();

			for (int i = 0; i < downloadCachePaths.length; ++i)
				if (!"lost+found".equals(downloadCachePaths[i].getName())
						&& !"recovery".equalsIgnoreCase(downloadCachePaths[i].getName()))
					spuriousFiles.add(downloadCachePaths[i].getPath());

			Cursor cursor = null;

			try {
				cursor = getContentResolver().query(Downloads.CONTENT_URI,
						new String[] { "_data" }, null, null,
						null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String filePath = cursor.getString(0);
						spuriousFiles.remove(filePath);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				LogHelper.d(TAG, "download service update thread error.", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			for (String path : spuriousFiles) {
				LogHelper.v("Downloads", "deleting spurious file " + path);
				(new File(path)).delete();
			}
		}
	}

	/**
	 * Reads a string column but returns old itself when the text is equal, so unchanged values
	 * keep their identity. A null old or a length mismatch falls back to getString. Otherwise both
	 * texts are copied into char buffers and compared from the end: old "abc" against "abd"
	 * differs at index 2 and returns a new "abd".
	 */
	private String stringFromCursor(String old, Cursor cursor,
			String column) {
		int index = cursor.getColumnIndexOrThrow(column);

		if (old == null)
			return cursor.getString(index);

		// The buffer is reused across calls on the update thread.
		if (mNewChars == null)
			mNewChars = new CharArrayBuffer(128);

		cursor.copyStringToBuffer(index, mNewChars);

		int length = mNewChars.sizeCopied;
		if (length != old.length()) {
			return cursor.getString(index);
		}

		if (oldChars == null || oldChars.sizeCopied < length) {
			oldChars = new CharArrayBuffer(length);
		}

		char[] oldArray = oldChars.data;
		char[] newArray = mNewChars.data;
		old.getChars(0, length, oldArray, 0);

		for (int i = length - 1; i >= 0; --i) {
			if (oldArray[i] != newArray[i])
				return new String(newArray, 0, length);
		}
		return old;
	}

	/**
	 * Keeps at most 100 rows with status above 200 by deleting the oldest by lastmod. With 130
	 * such rows trimCount starts at 30 and the loop deletes the first 30 cursor rows. Errors are
	 * only logged.
	 */
	private void trimDatabase() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Downloads.CONTENT_URI,
					new String[] { "_id" },
					"status > 200", null,
					"lastmod");

			if (cursor == null) {
				LogHelper.e("Downloads", "null cursor in trimDatabase");
				return;
			}

			if (cursor.moveToFirst()) {
				int totalRows = cursor.getCount();
				int trimCount = totalRows - 100;
				int columnId = cursor
						.getColumnIndexOrThrow("_id");
				while (trimCount > 0) {
					Uri uri = ContentUris.withAppendedId(
							Downloads.CONTENT_URI, cursor.getLong(columnId));
					getContentResolver().delete(uri, null, null);
					if (!cursor.moveToNext()) {
						break;
					}
					trimCount--;
				}
			}
		} catch (Exception e) {
			LogHelper.d(TAG, "download service trimDatabase() error.", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Refreshes the entry at arrayPos, whose id matches the cursor row, and then starts, pauses or
	 * reschedules it. While a worker thread owns the entry only control, status and wifistatus are
	 * copied, and the fields below are left as the worker set them.
	 */
	private void updateDownload(Cursor cursor, int arrayPos,
			boolean networkAvailable, boolean networkRoaming, boolean isNetWifi,
			long now) {
		BeanDownload download = mDownloads.get(arrayPos);
		download.setControl(cursor.getInt(cursor
				.getColumnIndexOrThrow("control")));
		download.setStatus(cursor.getInt(cursor
				.getColumnIndexOrThrow("status")));
		download.setWifiStatus(cursor.getInt(cursor
				.getColumnIndexOrThrow("wifistatus")));

		if (download.hasActiveThread()) {
			LogHelper.d(TAG, "Has Active Thread for uri:"
					+ download.getUri());
			return;
		}

		// A file name already known locally is kept; the column is read only when none is set.
		if (TextUtils.isEmpty(download.mFileName))
			download.mFileName = stringFromCursor(download.mFileName,
					cursor, "_data");
		download.setUri(stringFromCursor(download.getUri(), cursor,
				"uri"));
		download.mMimeType = (stringFromCursor(download.mMimeType, cursor,
				"mimetype"));
		download.mETag = (stringFromCursor(download.mETag, cursor,
				"etag"));
		download.mNumFailed = cursor.getInt(cursor
				.getColumnIndexOrThrow("numfailed"));

		int method = cursor.getInt(cursor
				.getColumnIndexOrThrow("method"));
		download.mRetryAfter = method & 0xfffffff;
		download.mRedirectCount = method >> 28;

		download.mLastMod = cursor.getLong(cursor
				.getColumnIndexOrThrow("lastmod"));

		download.mIsSmart = cursor.getInt(cursor
				.getColumnIndexOrThrow("startupdate"));

		download.mLmd5 = cursor.getString(cursor
				.getColumnIndexOrThrow("lmd5"));

		download.mTmd5 = cursor.getString(cursor
				.getColumnIndexOrThrow("tmd5"));

		// A zero total_bytes in the row does not wipe a total that is already known.
		if (cursor.getInt(cursor
				.getColumnIndexOrThrow("total_bytes")) != 0) {
			download.mTotalBytes = cursor.getInt(cursor
					.getColumnIndexOrThrow("total_bytes"));
		}
		download.mCurrentBytes = cursor.getInt(cursor
				.getColumnIndexOrThrow("current_bytes"));

		// Unlike in insertDownload, the five-second recheck here is posted only when the status is
		// not one that gets paused.
		if (!download.canUseNetwork(networkAvailable, networkRoaming, isNetWifi)) {
			int mStatus = download.getStatus();
			if (mStatus == 0
					|| mStatus == DownloadInfo.DOWNLOAD_READY
					|| mStatus == DownloadInfo.DOWNLOAD_RUN) {
				download.setStatus(DownloadInfo.DOWNLOAD_PAUSE);
				Uri downloadUri = ContentUris.withAppendedId(
						Downloads.CONTENT_URI, download.getId());
				ContentValues values = new ContentValues();
				values.put("control", 1);
				values.put("status", DownloadInfo.DOWNLOAD_PAUSE);
				getContentResolver().update(downloadUri, values, null, null);

				DownloadHelpers.checkAction(this);
			} else {
				updateThreadDelay(UPDATE_INTERVAL_DELAY);
			}
		} else {
			if (download.isReadyToRestart(now)) {
				LogHelper.v("Downloads",
						"Service spawning thread to handle updated download "
								+ download.getId());

				if (TextUtils.isEmpty(download.mPackageName))
					throw new IllegalStateException(
							"Download for empty packageName or versionCode");

				String fetchUrl = download.getUri();

				if (TextUtils.isEmpty(fetchUrl)
						|| fetchUrl.startsWith("http://norequest/"))
					new FecthUrlForDownloadThread(this, download).start();
				else {
					if (!download.hasActiveThread()){
						new DownloadThread(this, download).start();
					} else {
						LogHelper.e(TAG,
								"Why download is active thread for:" + download.getUri());
					}
					updateThreadDelay(UPDATE_INTERVAL_DELAY);
				}
			} else if (download.isStatusRunning() && !download.hasActiveThread()) {
				download.setStatus(DownloadInfo.DOWNLOAD_PAUSE);
				Uri downloadUri = ContentUris.withAppendedId(
						Downloads.CONTENT_URI, download.getId());
				ContentValues values = new ContentValues();
				values.put("control", 0);
				values.put("status", DownloadInfo.DOWNLOAD_PAUSE);
				getContentResolver().update(downloadUri, values, null, null);
				DownloadHelpers.checkAction(this);
			} else {
				updateThreadDelay(UPDATE_INTERVAL_DELAY);
			}
		}
	}

	/**
	 * Posts the shared runnable to the handler; a zero or negative delay posts it at once.
	 */
	private void updateThreadDelay(long delayMillis) {
		if (delayMillis > 0) {
			getDownloadServiceHandler().postDelayed(updateThreadRunner,
					delayMillis);
		} else {
			getDownloadServiceHandler().post(updateThreadRunner);
		}
	}

	/**
	 * A single runnable instance, so removeCallbacks in doUpdateThread and onDestroy can cancel
	 * earlier posts of it.
	 */
	Runnable updateThreadRunner = new UpdateRunnable(this);

	/**
	 * Runs on the handler thread through UpdateRunnable and marks an update pending. It starts a
	 * new UpdateThread when none is live. Otherwise it replaces any queued runnable with one 500
	 * ms ahead, so the request repeats until the current thread has ended and a fresh one can take
	 * it.
	 */
	public synchronized void doUpdateThread() {
		mPendingUpdate = true;
		if (mUpdateThread == null || mUpdateThread.isInterrupted()) {
			mUpdateThread = new UpdateThread();
			mUpdateThread.start();
		} else {
			getDownloadServiceHandler().removeCallbacks(updateThreadRunner);
			getDownloadServiceHandler().postDelayed(updateThreadRunner,
					UPDATE_INTERVAL_RETRY);
		}
	}

	/**
	 * Starts the shared handler thread on first use, and a new one after it dies. A Thread can be
	 * started only once, hence the double check under the class lock. In debuggable builds no
	 * exception handler is bound.
	 */
	public Handler getDownloadServiceHandler() {
		if (downloadServiceHandler == null) {
			synchronized (DownloadService.class) {
				if (downloadServiceHandler == null) {
					downloadServiceHandlerThread = new HandlerThread("downloadServiceHandlerThread");
					if ((getApplicationInfo().flags
							& ApplicationInfo.FLAG_DEBUGGABLE) == 0)
						bindUncaughtExceptionHandler(downloadServiceHandlerThread);
					downloadServiceHandlerThread.start();
					downloadServiceHandler = new Handler(
							downloadServiceHandlerThread.getLooper());
				}
			}
		}
		return downloadServiceHandler;
	}

	/**
	 * Fetches the real download address for an entry, records it in the provider and starts the
	 * DownloadThread. When no address is obtained it pauses the row with handpause set.
	 */
	class FecthUrlForDownloadThread extends Thread {

		private Context mContext;
		private BeanDownload bDownload;

		FecthUrlForDownloadThread(Context context, BeanDownload downloadInfo) {
			mContext = context;
			bDownload = downloadInfo;
		}

		/**
		 * Handles a failed address request, keyed by package#versionCode. A missing app and a
		 * signature error each record the current time in their map, drop the package from
		 * auto-update and set errorType to 3 or 4; 4 wins when both hold. The row is then paused,
		 * and a FAILED broadcast carries the error type and the DownloadInfo for that key.
		 */
		private void processDownloadErrorAction(
				IGetAppDownLoadUrlResponse response, Uri downloadUri) {
			int resuType = 0;
			String pkgName = bDownload.mPackageName + "#"
					+ bDownload.mVersionCode;
			if (!response.isExist()) {
				AbstractLocalManager.getOffAppMap().put(pkgName,
						System.currentTimeMillis());
				AbstractLocalManager.getAutoUpdateMap().remove(
						bDownload.mPackageName);
				resuType = 3;
			}

			if (response.isSignatureError()) {
				AbstractLocalManager.getSignatureErrorAppMap().put(pkgName,
						System.currentTimeMillis());
				AbstractLocalManager.getAutoUpdateMap().remove(
						bDownload.mPackageName);
				resuType = 4;
			}

			ContentValues values = new ContentValues();
			if(response.isDataFlowError()){
				values.put("description", response.getDataFlowErrorMessage());
			}
			bDownload.setStatus(DownloadInfo.DOWNLOAD_PAUSE);
			values.put("control", 1);
			values.put("handpause", 1);
			values.put("status", DownloadInfo.DOWNLOAD_PAUSE);
			values.put("wifistatus", DownloadHelpers.WIFI_STATUS_DEFAULT);
			getContentResolver().update(downloadUri, values, null, null);

			DownloadHelpers.checkAction(mContext);

			Intent intent = new Intent("com.lenovo.leos.download.FAILED");
			intent.putExtra(
					"errorType",
					resuType);
			intent.putExtra("DownloadInfo", DownloadInfo.getInstance(pkgName));
			DownloadHelpers.downloadAction(mContext, intent);
		}

		/**
		 * If an address request for this entry is already under way, only a recheck is scheduled.
		 * Otherwise the source picks the request. Source 0 uses the smart request when startupdate
		 * is 1 and lmd5 is known, and the full-package request otherwise; any other source asks
		 * the SDK helper.
		 */
		public void run() {
			String bUrl = null;

			if (bDownload.isGetDownloadAddressGoing()) {
				updateThreadDelay(UPDATE_INTERVAL_DELAY);
			} else {
				Uri downloadUri = ContentUris.withAppendedId(Downloads.CONTENT_URI,
						bDownload.getId());
				try {
					String iconAddr = "";
					String appName = "";
					if(bDownload.mSourceFrom == 0){
						if (bDownload.mIsSmart == 1
								&& !TextUtils.isEmpty(bDownload.mLmd5)) {
							IGetAppDownLoadUrlSmartResponse downloadResponse = AppUtil
									.getAppDownLoadUrlSmartResponse(mContext,
											bDownload.mPackageName,
											String.valueOf(bDownload.mVersionCode),
											bDownload.mLmd5, bDownload.mTmd5,
											bDownload.mActivityId,
											bDownload.getFailNo(),
											bDownload.mReferer);
							// The request time is reset whether or not the request succeeded.
							bDownload.resetGetDownloadAddressTime();
							if (!downloadResponse.getIsSuccess()) {
								bUrl = null;
								// bUrl stays null, so after this the empty-URL branch below also
								// writes a pause.
								processDownloadErrorAction(downloadResponse, downloadUri);
							} else {
								bUrl = downloadResponse.getDownLoadUrl();
								iconAddr = downloadResponse.getIconAddr();
								appName = downloadResponse.getAppName();
								final String patchFileExt = "." + LeStorePatchUtil.getPatchFileExt();
								if(downloadResponse.isSmart() == 1){	// 判断是否要下载完整包
									// The server offers a patch but the local name lacks the patch
									// extension. The old file is deleted and the extension is
									// swapped: "app.apk" or "app.lca" lose their last four
									// characters, other names are cut at the last dot, and the
									// patch extension is added. The new name is saved as _data.
									if(!bDownload.mFileName.endsWith(patchFileExt)){
										final File smartFile = new File(bDownload.mFileName);
										if(smartFile.exists()){
											smartFile.delete();
										}
										if(bDownload.mFileName.endsWith(".lca") ||
												bDownload.mFileName.endsWith(".apk")){
											final int cutPos = bDownload.mFileName.length() - 4;
											bDownload.mFileName = bDownload.mFileName.substring(0, cutPos) +patchFileExt;
										}else{
											final int cutPos = bDownload.mFileName.lastIndexOf('.');
											bDownload.mFileName = bDownload.mFileName.substring(0,cutPos)
													+ patchFileExt;
										}
										
										ContentValues values = new ContentValues();
										values.put("_data", bDownload.mFileName);
										getContentResolver().update(downloadUri, values, null, null);
									}
								}else{ // 下载完整包
									// The server returns a full package but the local name carries
									// the patch extension. The partial patch is deleted, the name
									// now ends in .lca, and startupdate is cleared in both the
									// entry and the row.
									if(bDownload.mFileName.endsWith(patchFileExt)){
										final File smartFile = new File(bDownload.mFileName);
										if(smartFile.exists()){
											smartFile.delete();
										}
										final int cutPos = bDownload.mFileName.length() - patchFileExt.length();
										bDownload.mFileName = bDownload.mFileName.substring(0, cutPos)+".lca";
										bDownload.mIsSmart = 0;
										ContentValues values = new ContentValues();
										values.put("_data", bDownload.mFileName);
										values.put("startupdate", 0);
										getContentResolver().update(downloadUri, values, null, null);
									}
								}
							}
						} else {
							// The full-package request always clears smart mode on the entry
							// before asking.
							bDownload.mIsSmart = 0;
							IGetAppDownLoadUrlResponse downloadResponse = AppUtil
									.getAppDownLoadUrlResponse(mContext,
											bDownload.mPackageName,
											String.valueOf(bDownload.mVersionCode),
											bDownload.mActivityId,
											bDownload.mForceFreeDownFlag,
											bDownload.getFailNo(),
											bDownload.mReferer);
							bDownload.resetGetDownloadAddressTime();
							if (!downloadResponse.getIsSuccess()) {
								bUrl = null;
								processDownloadErrorAction(downloadResponse, downloadUri);
							} else {
								bUrl = downloadResponse.getDownLoadUrl();
								iconAddr = downloadResponse.getIconAddr();
								appName = downloadResponse.getAppName();
								final String patchFileExt = "."+ LeStorePatchUtil.getPatchFileExt();
								if(bDownload.mFileName.endsWith(patchFileExt)){
									final File smartFile = new File(bDownload.mFileName);
									if(smartFile.exists()){
										smartFile.delete();
									}
									final int cutPos = bDownload.mFileName.length() - patchFileExt.length();
									bDownload.mFileName = bDownload.mFileName.substring(0, cutPos)+".lca";
									bDownload.mIsSmart = 0;
									ContentValues values = new ContentValues();
									values.put("_data", bDownload.mFileName);
									values.put("startupdate", 0);
									getContentResolver().update(downloadUri, values, null, null);
								}
							}
						}
					}else{
						bUrl = DayDayUpDownloadUtil.getDownloadUrlFormSdk(mContext, bDownload.mPackageName, bDownload.mVersionCode);
					}
					LogHelper.d(TAG, "packageName:" +bDownload.mPackageName+ ",downloadUrl :" + bUrl);
					// An empty address pauses the row with handpause set.
					if (TextUtils.isEmpty(bUrl) || Uri.parse(bUrl) == null) {
						bDownload.setStatus(DownloadInfo.DOWNLOAD_PAUSE);
						ContentValues values = new ContentValues();
						values.put("control",
								1);
						values.put("handpause",
								1);
						values.put("status",
								DownloadInfo.DOWNLOAD_PAUSE);
						getContentResolver().update(downloadUri, values, null, null);
						DownloadHelpers.checkAction(DownloadService.this);
					} else {
						bDownload.setUri(bUrl);
						ContentValues values = new ContentValues();
						// Icon and app name are written only when present and not the text "null";
						// the app name fills both appname and title.
						if (!TextUtils.isEmpty(iconAddr) && !"null".equals(iconAddr)) {
							values.put("iconaddr", iconAddr);
						}
						if (!TextUtils.isEmpty(appName) && !"null".equals(appName)) {
							values.put("appname", appName);
							values.put("title", appName);
						}
						values.put("uri", bUrl);
						getContentResolver().update(downloadUri, values, null, null);
						// The worker starts only if no thread holds the entry and control is not
						// paused; a recheck follows five seconds later either way.
						if (!bDownload.hasActiveThread() && !bDownload.isControlPaused())
							new DownloadThread(DownloadService.this, bDownload).start();
						updateThreadDelay(UPDATE_INTERVAL_DELAY);
					}
				} catch (Exception e) {
					// Any failure, including a provider write, resets the request time and pauses
					// the entry; errors while writing that pause are ignored.
					LogHelper.e(TAG, "FecthUrlForDownloadThread exception:", e);
					bDownload.resetGetDownloadAddressTime();
					bDownload.setStatus(DownloadInfo.DOWNLOAD_PAUSE);
					try {
						ContentValues values = new ContentValues();
						values.put("control", 1);
						values.put("handpause", 1);
						values.put("status", DownloadInfo.DOWNLOAD_PAUSE);
						getContentResolver().update(downloadUri, values, null, null);
						DownloadHelpers.checkAction(DownloadService.this);
					} catch (Exception innerE) {
					}
				}
			}
		}
	}

	/**
	 * Runs one pass for each pending request over the provider rows; only the thread stored in
	 * mUpdateThread may run passes.
	 */
	class UpdateThread extends Thread {
		public UpdateThread() {
			super("DownloadUpdateThread-" + Process.myPid() + "-"
					+ System.currentTimeMillis());
			LogHelper.v("Downloads",
					"new UpdateThread(" + this.toString() + ") @"
							+ System.currentTimeMillis());
			setUncaughtExceptionHandler(new UpdateThreadExceptionHandler(this,
					DownloadService.this));
		}

		/**
		 * Clearing mUpdateThread is what stops the loop: the next check in run finds it null and
		 * throws IllegalStateException, which the thread's exception handler logs.
		 */
		@Override
		public void interrupt() {
			super.interrupt();
			LogHelper.e("Downloads",
					"UpdateThread(" + this.toString() + ").interrupt.");
			DownloadService.this.mUpdateThread = null;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			LogHelper.v("Downloads",
					"UpdateThread(" + this.toString() + ").run @"
							+ System.currentTimeMillis());
			int arrayPos;

			// keepService and wakeUp carry the result of the last completed pass into the exit
			// branch.
			boolean keepService = false;
			long wakeUp = Long.MAX_VALUE;
			for (;;) {
				synchronized (DownloadService.this) {
					if (DownloadService.this.mUpdateThread == null) {
						throw new IllegalStateException(
								"mUpdateThread is null");
					} else if (DownloadService.this.mUpdateThread != this) {
						throw new IllegalStateException(
								"multiple UpdateThreads in DownloadService");
					} else if (!DownloadService.this.mPendingUpdate) {
						DownloadService.this.mUpdateThread = null;
						if (!keepService) {
							LogHelper.e(TAG, "Stop service due to keepService:"
									+ keepService);
							stopSelf();
						}

						if (wakeUp != Long.MAX_VALUE) {
							AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							if (alarms == null) {
								LogHelper.e("Downloads",
										"couldn't get alarm manager");
							} else {
								LogHelper.v("Downloads", "scheduling retry in "
										+ wakeUp + "ms");
								Intent intent = new Intent(
										DownloadService.this,
										DownloadService.class);
								// FLAG_ONE_SHOT makes the pending intent usable once. The alarm
								// only starts the service, whose onStartCommand then schedules a
								// pass.
								alarms.set(AlarmManager.RTC,
										System.currentTimeMillis() + wakeUp,
										PendingIntent.getService(
												DownloadService.this, 0,
												intent,
												PendingIntent.FLAG_ONE_SHOT));
							}
						}

						DownloadService.this.oldChars = null;
						DownloadService.this.mNewChars = null;

						return;
					} else {
						// Cleared before the pass, so requests made during it are seen at the next
						// check.
						DownloadService.this.mPendingUpdate = false;
					}
				}

				// Network state and the time are sampled once per pass and shared by every row.
				boolean networkAvailable = Util
						.isNetworkAvailable(DownloadService.this);
				boolean networkRoaming = Util
						.isNetworkRoaming(DownloadService.this);

				boolean isNetWifi = Util
						.isWifiNetwork(DownloadService.this);

				long now = System.currentTimeMillis();

				synchronized (mDownloads) {
				Cursor cursor = null;
				try {
					// Only rows below the complete status are read, ordered by _id to match the
					// list order.
					cursor = getContentResolver().query(Downloads.CONTENT_URI,
							null, 
							"status < ?",
							new String[] { String.valueOf(DownloadInfo.DOWNLOAD_COMPLETE) }, 
							"_id");
					if (cursor != null) {
						cursor.moveToFirst();
						arrayPos = 0;
						keepService = false;
						wakeUp = Long.MAX_VALUE;

						boolean isAfterLast = cursor.isAfterLast();
						int idColumn = cursor
								.getColumnIndexOrThrow("_id");

						// Merges the sorted cursor with the sorted list. With list ids 3,5,7 and
						// rows 5,6,7: 3 is removed, 5 is updated, 6 is inserted before 7 and 7 is
						// updated. The loop ends once the cursor is past its last row and arrayPos
						// equals the list size. Entries left over after the cursor ends are
						// removed.
						while (true) {
							if (isAfterLast && arrayPos >= mDownloads.size())
								break;

							if (isAfterLast) {
								LogHelper.v("Downloads",
										"Array update: trimming "
												+ mDownloads.get(arrayPos).getId() + " @ "
												+ arrayPos);
								deleteDownload(arrayPos);
								continue;
							}

							int id = cursor.getInt(idColumn);

							// The list is exhausted, so every further row is new and is appended.
							if (arrayPos == mDownloads.size()) {
								insertDownload(cursor, arrayPos, networkAvailable,
										networkRoaming,
										isNetWifi, now);
								LogHelper.v("Downloads", "Array update: inserting "
										+ id + " @ " + arrayPos);
								// Any processed row keeps the service alive. A next value above 0
								// also lowers wakeUp to the earliest restart delay: delays of
								// 4,000 and 2,000 leave 2,000.
								keepService = true;
								long next = nextAction(arrayPos, now);

								if (next == 0) {
									keepService = true;
								} else if (next > 0 && next < wakeUp) {
									wakeUp = next;
									keepService = true;
								}

								cursor.moveToNext();
								isAfterLast = cursor.isAfterLast();
								arrayPos++;
								continue;
							}

							BeanDownload download = mDownloads.get(arrayPos);
							int mId = download.getId();

							// A list id below the row id has no unfinished row any more, so the
							// entry is dropped and the same position is compared again.
							if (mId < id) {
								LogHelper.v("Downloads",
										"Array update: removing " + mId + " @ "
												+ arrayPos);
								deleteDownload(arrayPos);
								continue;
							}

							if (mId == id) {
								updateDownload(cursor, arrayPos, networkAvailable,
										networkRoaming,
										isNetWifi, now);
								keepService = true;
								long next = nextAction(arrayPos, now);

								if (next == 0) {
									keepService = true;
								} else if (next > 0 && next < wakeUp) {
									wakeUp = next;
									keepService = true;
								}

								cursor.moveToNext();
								isAfterLast = cursor.isAfterLast();
								arrayPos++;
								continue;
							} else {
								LogHelper.v("Downloads", "Array update: appending "
										+ id + " @ " + arrayPos);
								insertDownload(cursor, arrayPos, networkAvailable,
										networkRoaming,
										isNetWifi, now);
								keepService = true;
								long next = nextAction(arrayPos, now);

								if (next == 0) {
									keepService = true;
								} else if (next > 0 && next < wakeUp) {
									wakeUp = next;
									keepService = true;
								}

								cursor.moveToNext();
								isAfterLast = cursor.isAfterLast();
								arrayPos++;
							}
						}
					} else {
						LogHelper.e(TAG, "downloadservice cursor = null");
					}
				} catch (Exception e) {
					LogHelper.d(TAG, "download service update thread error.", e);
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException(
				"Cannot bind to Download Manager Service");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogHelper.v("Downloads", "Service onCreate(" + this.toString());

		// The observer delivers onChange on the shared handler thread.
		mObserver = new DownloadManagerContentObserver(getDownloadServiceHandler());
		getContentResolver().registerContentObserver(Downloads.CONTENT_URI,
				false, mObserver);

		// Database trimming and stray-file removal run once per service creation, on the calling
		// thread.
		trimDatabase();
		removeSpuriousFiles();
	}

	@Override
	public void onDestroy() {
		LogHelper.v("Downloads", "Service onDestroy");
		getContentResolver().unregisterContentObserver(mObserver);
		// Queued passes are cancelled, and a live UpdateThread is stopped through its interrupt
		// override.
		getDownloadServiceHandler().removeCallbacks(updateThreadRunner);
		if (mUpdateThread != null) {
			mUpdateThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogHelper.v("Downloads", "Service onStartCommand(startId=" + startId);

		long now = System.currentTimeMillis();
		// A start within one second of the previous start or change waits out the rest of that
		// second: last at 10,000 and now at 10,300 gives 700 ms. The first call, with
		// lastOnChangeTime 0, posts at once.
		updateThreadDelay((lastOnChangeTime + 1000) - now);
		lastOnChangeTime = now;
		DownloadThread.closeIdleHttpClient();
		// Not sticky: once the process is killed, the service comes back only through a new start,
		// such as the retry alarm.
		return START_NOT_STICKY;
	}

	private class DownloadManagerContentObserver extends ContentObserver {
		public DownloadManagerContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			LogHelper.v("Downloads",
					"Service ContentObserver received notification");
			long now = System.currentTimeMillis();
			// Uses the same one-second spacing as onStartCommand, sharing lastOnChangeTime.
			updateThreadDelay((lastOnChangeTime + 1000) - now);
			lastOnChangeTime = now;
		}
	}
}
