/*
 * Builds the list rows for a storage cleaner and drives its scans and clean-ups, with subclasses
 * supplying row binding and finish callbacks. startScan starts three jobs: a media-size task, an
 * SD-card junk scanner and a package-cache scan through PackageCacheManager. Two running flags are
 * shared by the junk and cache callbacks, and whichever of those two scans ends last calls
 * onCleanScanFinished. clearRubbish deletes the scanned junk on a background task and then asks
 * the system to free app caches. Rows 0, 1 and 2 are used as the rubbish, APK and media items, so
 * the list needs at least three items.
 */
package com.lenovo.cleanmanager;

import app.cache.scan.PackageCacheManager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lenovo.cleanmanager.DeviceDisk.DeviceDiskType;
import com.lenovo.cleanmanager.filesystem.AllRubbishInfoManager;
import com.lenovo.cleanmanager.filesystem.FileUtils;
import com.lenovo.cleanmanager.filesystem.JunkFile;
import com.lenovo.cleanmanager.filesystem.JunkFileHolder;
import com.lenovo.cleanmanager.filesystem.JunkFileScanner;
import com.lenovo.cleanmanager.filesystem.JunkTypeFiles;
import com.lenovo.cleanmanager.filesystem.NewDeviceDisk;
import com.lenovo.cleanmanager.scannable.AsyncScannableTrashClear;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract list adapter of CleanItem rows whose scan results and cleaning actions are tied to
 * fixed row positions.
 */
public abstract class CleanAdapter extends ArrayAdapter<CleanItem>
{
	private static final String TAG = "alex-cleanadapter";
	
	private static final int FINISH = 1;
	private final int msystemCnt;
	private final boolean mOptiNeed;
	private final long JunkfileSize;

	
	private SdcardJunkFileScanner mScanner;
	private JunkFileHolder mJunkFileHolder;
	final CacheFileHolder mCacheFileHolder;
	private ScanableClearCacheAdapter mScanableClearCacher;

	private Thread mThread;
	private final Context mContext;
	long mCurrentCacheSize;

	/**
	 * Junk and cache scan flags: each finish callback reads the other flag, so the second scan to
	 * finish fires onCleanScanFinished exactly once.
	 */
	private boolean mScanJunkTaskRunning;
	boolean mScanCacheTaskRunning;

	/**
	 * Junk categories from the last junk scan, filled by optimizeJunk; while no scan result exists
	 * they keep their previous values, which start as null.
	 */
	private JunkTypeFiles mEmptyDirs;
	private JunkTypeFiles mTmpFiles;
	private JunkTypeFiles mThumbFiles;
	private JunkTypeFiles mLogFiles;
	private JunkTypeFiles mLostFiles;

	/**
	 * Queue of directories left empty by deletions; deletesystemfile appends and
	 * removeEmptyParentFolder drains it.
	 */
	private final LinkedList<File> emptyList;

	public CleanAdapter(Context context, int layoutId, List<CleanItem> items)
	{
		super(context, layoutId, items);
		this.msystemCnt = 0;
		this.mOptiNeed = false;
		this.JunkfileSize = 0L;

		this.mJunkFileHolder = null;
		this.mCacheFileHolder = new CacheFileHolder();
		this.mCurrentCacheSize = 0L;
		this.mScanJunkTaskRunning = false;
		this.mScanCacheTaskRunning = false;
		this.mEmptyDirs = null;
		this.mTmpFiles = null;
		this.mThumbFiles = null;
		this.mLogFiles = null;
		this.mLostFiles = null;
		this.emptyList = new LinkedList();

		this.mContext = context;
	}

	/**
	 * True for paths containing "/LOST.DIR" or "lost"; the match is case-sensitive, hence two
	 * checks. Such parents are never queued for empty-folder removal.
	 */
	private boolean NeedAvoidScan(String pathName)
	{

		if ((!pathName.contains("/LOST.DIR")) && (!pathName.contains("lost"))) {
			return false;
		}
		return true;
	}

	private boolean isMediaScannerRunning()
	{
		// MODE_MULTI_PROCESS makes the flag reread from disk, so a value written by another
		// process is seen.
		SharedPreferences prefs = this.mContext.getSharedPreferences(
				"Media_Scanner_Status", Context.MODE_MULTI_PROCESS);

		// With no stored value the scanner counts as not running.
		boolean running = prefs.getBoolean("running", false);
		return running;
	}

	/**
	 * Chooses the storage roots to scan, builds the remnant filter over them and starts the junk
	 * scanner; returns false when nothing could be started. Also creates mScanableClearCacher,
	 * which startScan and clearRubbish use afterwards.
	 */
	public boolean ScanJunk() {
		String SdcardPathString = DeviceDiskType.EXTERNAL_STORAGE
				.getStorageDirectory().getAbsolutePath();
		ArrayList paths = new ArrayList();
		RemanentFileFilter unsignificanceFileFilter;
		// Below API 10 the fixed primary and removable directories are used. The removable root is
		// left out of the filter when it is absent or lies under the primary one, e.g. primary
		// "/mnt/sdcard" and removable "/mnt/sdcard/ext" give a one-root filter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (SdcardPathString != null) {
				String truePath = SdcardPathString + "/";
				if ((DeviceDiskType.EXTERNAL_MOVEABLE_STORAGE
						.getStorageDirectory() == null)
						|| (DeviceDiskType.EXTERNAL_MOVEABLE_STORAGE
								.getStorageDirectory().getAbsolutePath()
								.contains(truePath)))
					unsignificanceFileFilter = new RemanentFileFilter(
							this.mContext, DeviceDiskType.EXTERNAL_STORAGE
									.getStorageDirectory());
				else
					unsignificanceFileFilter = new RemanentFileFilter(
							this.mContext, DeviceDiskType.EXTERNAL_STORAGE
									.getStorageDirectory(),
							DeviceDiskType.EXTERNAL_MOVEABLE_STORAGE
									.getStorageDirectory());
			} else {
				unsignificanceFileFilter = null;
			}
		} else {
			unsignificanceFileFilter = null;
			// If path lookup throws, paths stays empty; the filter stays null and the method
			// returns false further down.
			try {
				paths = NewDeviceDisk.getRealExpath(this.mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only one or two roots get a filter; with three or more it stays null and no scan is
			// started.
			if (paths.size() == 1) {
				Log.d("kdr", "paths.get(0) = " + (File) paths.get(0));
				unsignificanceFileFilter = new RemanentFileFilter(
						this.mContext, (File) paths.get(0));
			} else if (paths.size() == 2) {
				Log.d("kdr", "paths.get(0) = " + (File) paths.get(0)
						+ " paths.get(1)= " + (File) paths.get(1));
				unsignificanceFileFilter = new RemanentFileFilter(
						this.mContext, (File) paths.get(0),
						(File) paths.get(1));
			}
		}

		this.mScanner = new SdcardJunkFileScanner(
				unsignificanceFileFilter, this.mContext);

		this.mScanableClearCacher = new ScanableClearCacheAdapter(
				this.mContext);
		if (this.mScanner != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
				File mSdcard = DeviceDiskType.EXTERNAL_STORAGE
						.getStorageDirectory();
				File mMoveableStorage = DeviceDiskType.EXTERNAL_MOVEABLE_STORAGE
						.getStorageDirectory();
				// An absent or empty primary root means no scan; an empty removable root is just
				// skipped.
				if ((mSdcard != null) && (!(FileUtils.isEmptryDir(mSdcard)))) {
					if ((mMoveableStorage != null)
							&& (!(FileUtils
									.isEmptryDir(mMoveableStorage))))
						this.mScanner.execute(new File[] { mSdcard,
								mMoveableStorage });
					else {
						this.mScanner.execute(new File[] { mSdcard });
					}
					return true;
				}

				return false;
			}

			if (paths.size() == 0)
				return false;
			if (paths.size() == 1) {
				this.mScanner.execute(new File[] { (File) paths
						.get(0) });
				return true;
			}
			if (paths.size() == 2) {
				this.mScanner.execute(new File[] { (File) paths.get(0),
						(File) paths.get(1) });
				return true;
			}
		}
		return false;
	}

	/**
	 * Reloads the sizes already cleaned from three preference files into rows 0, 1 and 2; a
	 * missing key counts as 0.
	 */
	public void UpdateOnResume() {
		SharedPreferences prefs_rubbish = getContext()
				.getSharedPreferences("Delete_Rubbish_Size", Context.MODE_PRIVATE);
		long rubbishCleanSize = prefs_rubbish.getLong("rubbish_size", 0L);
		Log.i(TAG,
				"come into update resume rubbish CleanSize = "
						+ rubbishCleanSize);
		getItem(0).updateSize(rubbishCleanSize, CleanItem.TYPE_RUBBISH,
				getContext());

		SharedPreferences prefs_apk = getContext()
				.getSharedPreferences("Delete_Apk_Size", Context.MODE_PRIVATE);
		long apkCleanSize = prefs_apk.getLong("apk_size", 0L);
		Log.i(TAG, "come into update resume apk CleanSize = "
				+ apkCleanSize);
		getItem(1).updateSize(apkCleanSize, CleanItem.TYPE_APKMANAGEMENT,
				getContext());

		SharedPreferences prefs_media = getContext()
				.getSharedPreferences("Delete_Media_Size", Context.MODE_PRIVATE);
		long mediaCleanSize = prefs_media.getLong("media_size", 0L);
		getItem(2).updateSize(mediaCleanSize, CleanItem.TYPE_MEDIAINFORMATION,
				getContext());
	}

	/**
	 * The junk task runs in the background while the cache request below is made at once, without
	 * waiting for it; the request is skipped when the scanned cache total is 0.
	 */
	public void clearRubbish() {
		new MyClearJunkTask().execute(new Void[0]);
		if (this.mScanableClearCacher.getSumSize() > 0L)
			this.mScanableClearCacher.freeStorageAndNotify(getContext());
	}

	/**
	 * Deletes each file or directory in the category. A parent that becomes empty is queued in
	 * emptyList unless its path is lost-related. A null category or list is ignored.
	 */
	public void deletesystemfile(JunkTypeFiles files)
	{
		File fd;
		File parentDir;
		if (files != null) {
			List FileList = files.getFiles();
			if (FileList != null) {
				for (int i = 0; i < FileList.size(); i++) {
					fd = (File) FileList.get(i);
					if (fd != null) {
						Log.i("alex", "clearSelectedTrash: "
								+ fd.getAbsolutePath() + " FileList.size()= "
								+ FileList.size());
						parentDir = fd.getParentFile();
						if (fd.isFile()) {
							fd.delete();
						} else {
							FileUtils.deleteDirectory(fd);
						}

						if ((parentDir != null)
								&& (FileUtils.isEmptryDir(parentDir))
								&& (!(NeedAvoidScan(parentDir
										.getPath())))) {
							Log.i(TAG,
									"==========generate empty folder = "
											+ parentDir.getAbsolutePath()
											+ " Length = "
											+ parentDir.length());
							this.emptyList.add(parentDir);
						}
					}
				}
			}
		}
	}

	/**
	 * Gets the total from MediaStore with a SQL sum in the projection over rows whose path ends in
	 * ".apk"; the last row read wins, and a null cursor gives 0.
	 */
	public long getApkSize()
	{
		Uri uri = Uri.parse("content://media/external/file");

		String[] cols = { "sum(_size) as sum_size" };

		String[] selectionArgs = { "%.apk" };
		long size = 0L;

		ContentResolver cr = getContext()
				.getContentResolver();
		Cursor cur = cr.query(uri, cols, "_data like ?",
				selectionArgs, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				int index = cur.getColumnIndex("sum_size");
				size = cur.getLong(index);
			}
			cur.close();
		}

		return size;
	}

	public ArrayList<CacheItem> getCachelist()
	{
		if (this.mScanableClearCacher != null) {
			return this.mScanableClearCacher.mCacheItemList;
		}
		return null;
	}

	/**
	 * The audio URI sums all audio rows. Any other URI reads the video table no matter what was
	 * passed: a row's size counts only if its file still exists, and on API 14 and up file-table
	 * rows ending in .flv, .rmvb, .f4v or .qmv are added. E.g. videos of 10 MB (present) and 5 MB
	 * (missing) plus a 3 MB .flv give 13 MB.
	 */
	public long getMeidaSize(Uri mediaUri)
	{
		long size = 0L;
		long corruptedsize = 0L;
		if (mediaUri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
			String[] cols = { "sum(_size) as sum_size" };

			ContentResolver cr = getContext()
					.getContentResolver();
			Cursor cur = cr.query(mediaUri, cols, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					int index = cur.getColumnIndex("sum_size");
					size += cur.getLong(index);
				}
				cur.close();
			}
		} else {
			ContentResolver cr = getContext()
					.getContentResolver();
			Cursor cursor = cr.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int dataColumn = cursor.getColumnIndex("_data");

					int sizeColumn = cursor.getColumnIndex("_size");
					String path = cursor.getString(dataColumn);
					File videoFile = new File(path);
					if (videoFile.exists()) {
						corruptedsize += cursor.getLong(sizeColumn);
					}
				}
				cursor.close();
			}
			// Build.VERSION.SDK is the API level as a string, parsed here before the comparison.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Uri fileUri = Uri.parse("content://media/external/file");

				String[] cols = { "sum(_size) as sum_size" };

				String selection = "( _data  like ? or  _data  like ? or  _data  like ? or  _data  like ?)";
				String[] selectionArgs = { "%.flv", "%.rmvb", "%.f4v", "%.qmv" };

				Cursor cur = cr.query(fileUri, cols, selection,
						selectionArgs, null);
				if (cur != null) {
					while (cur.moveToNext()) {
						int index = cur.getColumnIndex("sum_size");
						size += cur.getLong(index);
					}
					cur.close();
				}
			}
		}

		size += corruptedsize;
		return size;
	}

	/**
	 * Returns 0 while the media scanner flag is set, so half-indexed tables are not summed.
	 */
	public long getToatalMeidaSize()
	{
		long total = 0L;

		if (!(isMediaScannerRunning())) {
			total += getMeidaSize(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

			total += getMeidaSize(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

		}

		return total;
	}

	/**
	 * Sums the sizes already cleaned over every row; getTotalSize below does the same for sizes
	 * still to clean.
	 */
	public long getTotalClearedSize()
	{
		long Cleansize = 0L;
		for (int i = 0; i < getCount(); i++) {
			Cleansize += getItem(i)
					.getClearedSize();
			Log.i(TAG, "I = " + i + "getClearedSize = "
					+ getItem(i).getClearedSize());
		}
		return Cleansize;
	}

	public long getTotalSize()
	{
		long Totalsize = 0L;
		for (int i = 0; i < getCount(); i++) {
			Totalsize += getItem(i).getCleanSize();
		}
		return Totalsize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CleanItem item = getItem(position);

		// Recycles convertView when given; the layout is looked up by name through ResUtil, and
		// binding is left to onItemViewRefresh.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					ResUtil.getResourceId(getContext(), "layout",
							"cleanlistitem"), parent, false);
		}
		onItemViewRefresh(convertView, getItem(position),
				position);

		return convertView;
	}

	public JunkFileHolder getmJunkFileHolder()
	{
		return this.mJunkFileHolder;
	}

	protected abstract void onCleanScanFinished();

	protected void onCleanScanProgressUpdate()
	{
	}

	public abstract void onClearRubbishFinished();

	protected abstract void onItemViewRefresh(View itemView,
			CleanItem item, int position);

	/**
	 * Progress hook shared by both scans: the last argument is 0 for cache progress and 1 for junk
	 * progress.
	 */
	protected void onRubbishFileScanProgressUpdate(JunkFileHolder junkFileHolder, CacheFileHolder cacheFileHolder, int progress)
	{
	}

	/**
	 * Deletes the remnant paths recorded by AllRubbishInfoManager, then the five junk categories
	 * from the last junk scan, then prunes directories left empty. Paths that are neither file nor
	 * directory are skipped. Always returns true.
	 */
	public boolean optimizeJunk() {
		AllRubbishInfoManager newAllRubbishInfoManager = AllRubbishInfoManager
				.getInstance();
		if (newAllRubbishInfoManager != null) {
			LinkedList list = newAllRubbishInfoManager
					.getmCanliuResultInfos();
			for (int i = 0; i < list.size(); i++) {
				ArrayList pathList = (((RemanentItem) list.get(i))
						.getPathList());
				Iterator iterator = pathList.iterator();
				while (iterator.hasNext()) {
					String FileName = (String) iterator.next();
					File file = new File(FileName);
					Log.i("kdr", "clearSelectedTrash: " + file.toString());
					if (file.isFile())
						file.delete();
					else if (file.isDirectory()) {
						FileUtils.deleteDirectory(file);
					}
				}
			}
		}

		if (this.mJunkFileHolder != null) {
			this.mEmptyDirs = this.mJunkFileHolder
					.getJunkTypeFiles(JunkFile.JunkFileType.EMPTY_DIR);
			this.mTmpFiles = this.mJunkFileHolder
					.getJunkTypeFiles(JunkFile.JunkFileType.TEMP_FILE);
			this.mThumbFiles = this.mJunkFileHolder
					.getJunkTypeFiles(JunkFile.JunkFileType.THUMB_FILE);
			this.mLogFiles = this.mJunkFileHolder
					.getJunkTypeFiles(JunkFile.JunkFileType.LOG_FILE);
			this.mLostFiles = this.mJunkFileHolder
					.getJunkTypeFiles(JunkFile.JunkFileType.LOST_FILE);
		}

		deletesystemfile(this.mEmptyDirs);
		deletesystemfile(this.mTmpFiles);
		deletesystemfile(this.mThumbFiles);
		deletesystemfile(this.mLogFiles);
		deletesystemfile(this.mLostFiles);

		removeEmptyParentFolder(this.emptyList);

		return true;
	}

	/**
	 * Works the list as a queue: i-- undoes the loop's i++, so i stays 0 and the loop runs until
	 * the list is empty. An empty head is deleted and its parent appended if that is now empty, so
	 * emptiness climbs upward. E.g. deleting /a/b/c can lead to /a/b and then /a being removed.
	 */
	public void removeEmptyParentFolder(LinkedList<File> emptyList)
	{
		for (int i = 0; i < emptyList.size(); i++) {
			File fd = emptyList.getFirst();
			if ((fd != null) && (FileUtils.isEmptryDir(fd))) {
				File parentDir = fd.getParentFile();
				Log.i(TAG, "---------remove generated empty folder = "
						+ fd.getAbsolutePath());
				FileUtils.deleteDirectory(fd);
				emptyList.removeFirst();
				i--;

				if ((parentDir != null)
						&& (FileUtils.isEmptryDir(parentDir))
						&& (!(NeedAvoidScan(parentDir.getPath())))) {
					emptyList.add(parentDir);
					Log.i(TAG, "++++++++generate empty folder = "
							+ parentDir.getAbsolutePath());
				}
			} else {
				emptyList.removeFirst();
				i--;
			}
		}
	}

	/**
	 * Returns false, starting nothing, when there is no SD card. ScanJunk must run before the
	 * cache scan because it creates mScanableClearCacher.
	 */
	public boolean startScan() {
		boolean canBegin = DeviceDisk.hasSDCard();

		if (canBegin) {
			new MyScanMediaTask().execute(new Void[0]);
			boolean junkStarted = ScanJunk();

			this.mScanableClearCacher.startScan();
			this.mScanCacheTaskRunning = true;
			this.mScanJunkTaskRunning = junkStarted;
		}
		return canBegin;
	}

	/**
	 * Cancels both scans and clears both flags; with the cache flag false, later cache retrieve
	 * results are no longer forwarded.
	 */
	protected void stopScanRubbish()
	{
		if (this.mScanner != null) {
			this.mScanner.cancel(true);
		}
		if (this.mScanableClearCacher != null) {
			this.mScanableClearCacher.cancelScan();
		}
		this.mScanJunkTaskRunning = false;
		this.mScanCacheTaskRunning = false;
	}

	private class MyClearJunkTask extends AsyncTask<Void, Void, Integer> {
		private MyClearJunkTask() {
		}

		/**
		 * Cleans only when row 0 has something to clean; the returned size is cut to int and
		 * onPostExecute ignores it.
		 */
		protected synchronized Integer doInBackground(Void[] params) {
			long size = CleanAdapter.this
					.getItem(0).getCleanSize();
			int i = (int) size;

			if (size > 0) {
				CleanAdapter.this.optimizeJunk();
			}

			return i;
		}

		/**
		 * Runs on the UI thread after the deletions, so subclasses can refresh views here.
		 */
		protected void onPostExecute(Integer result) {
			CleanAdapter.this.onClearRubbishFinished();
		}
	}

	private class MyScanMediaTask extends AsyncTask<Void, Void, Long> {
		private MyScanMediaTask() {
		}

		/**
		 * Queries the media tables off the UI thread; the result is written into row 2 in
		 * onPostExecute.
		 */
		protected synchronized Long doInBackground(Void[] params) {
			return Long.valueOf(CleanAdapter.this.getToatalMeidaSize());
		}

		protected void onPostExecute(Long totalSumSize) {
			CleanAdapter.this.getItem(2).setCleanSize(
					totalSumSize.longValue(),
					CleanAdapter.this.getContext());
			CleanAdapter.this.onCleanScanProgressUpdate();
		}
	}

	/**
	 * Bridges PackageCacheManager callbacks to the UI: retrieve results go through a Handler that
	 * grows mCacheItemList and refreshes the outer cache totals before notifying.
	 */
	public class ScanableClearCacheAdapter
			implements AsyncScannableTrashClear {
		final Handler mCacheOptListenerHandler;
		private final PackageCacheManager.CacheOptListener mCacheOptListener;
		private final PackageCacheManager mPackageCacheManager;
		private static final String TAG = "--alex ScanableCache--";
		private int mCleanCacheFilenum;
		private long mCleanCacheFileHumenSize;
		private static final int MSG_CLEAR_CACHE_PROGRESS_UPDATED = 0;
		private static final int MSG_RETRIXEV_PROGRESS_UPDATED = 1;
		ArrayList<CacheItem> mCacheItemList = null;
		private long mCacheSumSize = -1L;

		private String AppNeedRefresh = null;

		public ScanableClearCacheAdapter(Context context) {
			// A no-argument Handler binds to the Looper of the constructing thread, so the list
			// and outer fields are changed on that thread.
			this.mCacheOptListenerHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_CLEAR_CACHE_PROGRESS_UPDATED:
						String pkgname = (String) msg.obj;
						int i = ScanableClearCacheAdapter.this.mCacheItemList
								.size();
						for (int j = 0; j < i;) {
							CacheItem item = ScanableClearCacheAdapter.this.mCacheItemList
									.get(j);
							if (item.getPackageName().equals(pkgname)) {
								ScanableClearCacheAdapter.this.mCacheItemList
										.remove(item);
								i = ScanableClearCacheAdapter.this.mCacheItemList
										.size();
							}

							++j;
						}

						break;
					// Each retrieved package becomes a CacheItem; the running total is recomputed
					// from the whole list and published through mCacheFileHolder.
					case MSG_RETRIXEV_PROGRESS_UPDATED:
						CacheItem caitem = new CacheItem(
								(PackageCacheManager.PackageCacheInfo) msg.obj);
						ScanableClearCacheAdapter.this.mCacheItemList
								.add(caitem);

						CleanAdapter.this.mCurrentCacheSize = ScanableClearCacheAdapter.this
								.getSumSize();
						CleanAdapter.this.mCacheFileHolder
								.setmCacheSize(CleanAdapter.this.mCurrentCacheSize);
						CleanAdapter.this.mCacheFileHolder
								.setmLastPackageName(caitem.getPackageName());

						ScanableClearCacheAdapter.this
								.onCacheFileScanProgressUpdate();
					}
				}
			};

			this.mCacheOptListener = new PackageCacheManager.CacheOptListener() {
				public void onClearCacheProgressUpdated(String packageName,
						boolean result) {
					// A successful clear posts a removal message and also removes matching entries
					// at once; the handler's second pass then finds nothing left for that package.
					if (result) {
						ScanableClearCacheAdapter.this.mCacheOptListenerHandler
								.obtainMessage(MSG_CLEAR_CACHE_PROGRESS_UPDATED, packageName)
								.sendToTarget();
					}

					if (result) {
						int j = ScanableClearCacheAdapter.this.mCacheItemList
								.size();

						for (int i = 0; i < j;) {
							CacheItem item = ScanableClearCacheAdapter.this.mCacheItemList
									.get(i);
							if (item.getPackageName().equals(
									packageName)) {
								ScanableClearCacheAdapter.this.mCacheItemList
										.remove(item);
								j = ScanableClearCacheAdapter.this.mCacheItemList
										.size();
							}

							++i;
						}
					}
				}

				public void onFinished() {
					ScanableClearCacheAdapter.this.onScanFinished();
				}

				public void onRetrievProgressUpdated(
						PackageCacheManager.PackageCacheInfo info) {
					// Results arriving after stopScanRubbish cleared the flag are dropped.
					if (CleanAdapter.this.mScanCacheTaskRunning)
						ScanableClearCacheAdapter.this.mCacheOptListenerHandler
								.obtainMessage(MSG_RETRIXEV_PROGRESS_UPDATED, info)
								.sendToTarget();
				}
			};

			this.mPackageCacheManager = new PackageCacheManager(context);
			initCachelist();
		}

		/**
		 * Looks up PackageManager.freeStorageAndNotify by reflection and asks it to free one byte
		 * less than the data partition's total size, an amount the system cannot fully reach by
		 * trimming caches. E.g. 2,000,000 blocks of 4096 bytes give a request of 8,191,999,999.
		 * Lookup or invoke failures are caught and printed; the observer ignores completions.
		 */
		private void freeStorageAndNotify(Context context) {
			Class[] clsArray = { Long.TYPE, IPackageDataObserver.class };
			PackageManager pm = context.getPackageManager();
			try {
				Method freeStorageMethod = pm.getClass().getMethod("freeStorageAndNotify",
						clsArray);

				Long free = Long.valueOf(getEnvironmentSize() - 1L);

				Object[] argsArray = { free, new IPackageDataObserver.Stub()
				{
					public void onRemoveCompleted(
							String packageName, boolean succeeded)
							throws RemoteException {
					}
				} };

				freeStorageMethod.invoke(pm, argsArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Total capacity of the data partition (blocks times block size), not free space; both
		 * factors are long, so the product is computed in long.
		 */
		private long getEnvironmentSize() {
			File root = Environment.getDataDirectory();
			String path = root.getPath();
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();

			return blockCount * blockSize;
		}

		public void cancelScan() {
			Log.i(
					"--alex ScanableCache--",
					"come to cancel scan");
			this.mPackageCacheManager.cancelScanCache();
		}

		/**
		 * Records the item count and the unchecked total before the request, then empties the
		 * list, so the two getters below report what was cleared.
		 */
		public void clearAllTrash(Context context) {
			this.mCleanCacheFilenum = this.mCacheItemList.size();
			this.mCleanCacheFileHumenSize = getSumSize(false);
			freeStorageAndNotify(context);
			this.mCacheItemList.clear();
		}

		public long getCleanCacheFileHumenSize() {
			return this.mCleanCacheFileHumenSize;
		}

		public int getCleanCacheFileNum() {
			return this.mCleanCacheFilenum;
		}

		public long getSumSize() {
			return getSumSize(false);
		}

		/**
		 * Recomputes from scratch on each call and stores the result in mCacheSumSize. E.g. items
		 * of 4, 6 (checked) and 10 give 20 with false and 6 with true.
		 */
		public long getSumSize(boolean checkable) {
			int i = 0;
			this.mCacheSumSize = 0L;
			for (int j = this.mCacheItemList.size(); i < j; ++i) {
				if (checkable) {
					if (!(this.mCacheItemList.get(i)).isChecked())
						continue;
					this.mCacheSumSize += this.mCacheItemList.get(i)
							.getCacheSize();
				} else {
					this.mCacheSumSize += this.mCacheItemList.get(i)
							.getCacheSize();
				}
			}
			return this.mCacheSumSize;
		}

		/**
		 * If AllRubbishInfoManager has no instance, the list stays null.
		 */
		public void initCachelist() {
			AllRubbishInfoManager ractrl = AllRubbishInfoManager
					.getInstance();
			if (ractrl != null)
				this.mCacheItemList = ractrl.getCacheInfos();
		}

		protected void onCacheFileScanProgressUpdate() {
			CleanAdapter.this.onRubbishFileScanProgressUpdate(
					CleanAdapter.this.mJunkFileHolder,
					CleanAdapter.this.mCacheFileHolder, 0);
		}

		public void onClearFinished() {
		}

		/**
		 * Fires the overall finish only if the junk scan already ended and this scan was still
		 * counted as running; the flag is then cleared.
		 */
		public void onScanFinished() {
			if ((!(CleanAdapter.this.mScanJunkTaskRunning))
					&& (CleanAdapter.this.mScanCacheTaskRunning)) {
				CleanAdapter.this.onCleanScanFinished();
			}

			CleanAdapter.this.mScanCacheTaskRunning = false;
		}

		public void setAppNeedRefresh(String Appname) {
			this.AppNeedRefresh = Appname;
		}

		public void setCleanCacheFileNum(int Cachefilenum) {
			this.mCleanCacheFilenum = Cachefilenum;
		}

		public void startClearTrash() {

		}

		/**
		 * Starts the package cache scan with the listener above; its results reach the list
		 * through the Handler.
		 */
		public void startScan() {
			Log.i(
					"--alex ScanableCache--",
					"mCacheOptListener = "
							+ this.mCacheOptListener);
			this.mPackageCacheManager
					.scanCache(this.mCacheOptListener);

			CleanAdapter.this.mScanCacheTaskRunning = true;
		}
	}

	/**
	 * Running cache total and last package seen during the cache scan, passed to
	 * onRubbishFileScanProgressUpdate.
	 */
	public class CacheFileHolder {
		private long mCacheSize;
		private String mLastPackageName;

		public CacheFileHolder() {
		}

		public long getmCacheSize() {
			return this.mCacheSize;
		}

		public String getmLastPackageName() {
			return this.mLastPackageName;
		}

		public void setmCacheSize(long mCacheSize) {
			this.mCacheSize = mCacheSize;
		}

		public void setmLastPackageName(String mLastPackageName) {
			this.mLastPackageName = mLastPackageName;
		}
	}

	private class SdcardJunkFileScanner extends
			JunkFileScanner {
		public SdcardJunkFileScanner(
				Context context) {
			super(context);
			Log.i(CleanAdapter.TAG, "1111 context = " + context);
		}

		public SdcardJunkFileScanner(
				RemanentFileFilter unsignificanceFileFilter, Context context) {
			super(unsignificanceFileFilter, context);
			Log.i(CleanAdapter.TAG, "1111 context = " + context);
		}

		/**
		 * Keeps the result for optimizeJunk and getmJunkFileHolder. The cache flag is checked
		 * before this scan clears its own flag, so only the later of the two scans reports the
		 * end.
		 */
		protected void onJunkFileScanFinished(JunkFileHolder junkFileHolder) {
			CleanAdapter.this.mJunkFileHolder = junkFileHolder;

			if (!(CleanAdapter.this.mScanCacheTaskRunning)) {
				CleanAdapter.this.onCleanScanFinished();
			}

			CleanAdapter.this.mScanJunkTaskRunning = false;
		}

		/**
		 * Each junk progress update replaces the stored holder, so a scan cancelled partway still
		 * leaves its latest partial result.
		 */
		protected void onJunkFileScanProgressUpdate(JunkFileHolder junkFileHolder)
		{
			CleanAdapter.this.mJunkFileHolder = junkFileHolder;
			CleanAdapter.this.onRubbishFileScanProgressUpdate(
					junkFileHolder, CleanAdapter.this.mCacheFileHolder, 1);
		}

		protected void onJunkFileScancancel()
		{
		}
	}
}
