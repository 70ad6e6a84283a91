/*
 * Collects event files left by the other apps listed in the settings and reports them on those
 * apps' behalf. run() first requires the network and the local data path. For each listed app that
 * is installed and meets its version constraint, it moves the app's event file with the largest
 * name into a new timestamped directory under the local data path, appending the owner's details
 * to the file name. It then walks every directory there and reports each file through a store
 * chosen by the file's name prefix and OtherAppReporter. Files whose events are all reported are
 * deleted, as are empty directories. parseFileName reads the owner back from the name written in
 * the first phase.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.LevelEventStore;
import com.lenovo.lps.reaper.sdk.setting.SettingManager;
import com.lenovo.lps.reaper.sdk.store.Db12Store;
import com.lenovo.lps.reaper.sdk.store.LevelEventParser;
import com.lenovo.lps.reaper.sdk.store.StorageFile;
import com.lenovo.lps.reaper.sdk.store.db6.Db6Store;
import com.lenovo.lps.reaper.sdk.store.db6.EventParser;
import com.lenovo.lps.reaper.sdk.util.EventLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.NetworkUtil;
import com.lenovo.lps.reaper.sdk.util.TaskOwner;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 将其他app的数据移到本地目录并上报
 */
public final class DispatchOtherAppDataTask implements Runnable
{
	/**
	 * Used only to query installed packages, so it must be non-null before run().
	 */
	private Context context;

	public DispatchOtherAppDataTask(final Context ctx)
	{
		this.context = ctx;
	}

	/**
	 * @param fileName
	 * @return 解析文件名
	 */
	private static TaskOwner parseFileName(final String fileName)
	{
		TaskOwner otherAppInfo = null;
		// The split needs exactly seven parts, and parts 2 to 6 give the app key, package, version
		// name, version code and channel. The accepted prefixes contain one underscore, so a moved
		// file with suffix _K_pkg_1.0_5_3 yields K, pkg, 1.0, code 5 and channel 3. An underscore
		// anywhere else in the string passed in, including its directory part, changes the count
		// and the name is rejected with null. A non-numeric code or channel also gives null.
		String[] segs = fileName.split("_");
		if (segs.length != 7)
		{
			Logger.warn("DispatchOtherAppDataTask", "invalid file name: " + fileName);
		}
		else
		{
			int versionCode;
			int channel;
			try
			{
				// 文件名不合法时，数字部分解析会出错
				versionCode = Integer.parseInt(segs[5]);
				channel = Integer.parseInt(segs[6]);
			}
			catch (Exception e)
			{
				Logger.warn("DispatchOtherAppDataTask", "invalid file name: " + fileName);
				return otherAppInfo;
			}

			otherAppInfo = new TaskOwner();
			otherAppInfo.setAppKey(segs[2]);
			otherAppInfo.setPackageName(segs[3]);
			otherAppInfo.setVersionName(segs[4]);
			otherAppInfo.setVersionCode(versionCode);
			otherAppInfo.setChannel(channel);

			Logger.debug("DispatchOtherAppDataTask", "otherAppInfo: " + otherAppInfo.toString());
		}
		return otherAppInfo;
	}

	/**
	 * @param dataFiles
	 * @return 返回文件名最大的文件
	 */
	private static File latestFile(final File[] dataFiles)
	{
		// Picks the largest name by String.compareTo, which is lexicographic, not numeric: a name
		// ending in 9 sorts after one ending in 10. Returns null for a null or empty array.
		File file = null;

		if (dataFiles == null || dataFiles.length == 0)
		{
			file = null;
		}
		else if (dataFiles.length == 1)
		{
			file = dataFiles[0];
		}
		else
		{
			file = dataFiles[0];
			for (int i = 1; i < dataFiles.length; i++)
			{
				String curName = dataFiles[i].getName();
				if (curName.compareTo(file.getName()) > 0)
				{
					file = dataFiles[i];
				}
			}
		}

		return file;
	}

	/**
	 * @param fileName 
	 * @param eventStore 
	 * @return 将数据上报，返回是否已全部上报
	 */
	private boolean reportEvents(final String fileName, Db6Store eventStore)
	{
		// Returns true only when every loaded event was reported. Any exception, including a file
		// that cannot be read, returns false, so the caller keeps the file.
		boolean isEmpty = false;

		try
		{
			StorageFile reader = new StorageFile(fileName);

			// The parser and the file must both be set before load() reads the file into the
			// store.
			eventStore.setParser(new EventParser(1000));
			eventStore.setStorageFile(reader);
			eventStore.load();

			Logger.debug("DispatchOtherAppDataTask", "events num: " + eventStore.getEventCount());

			com.lenovo.lps.reaper.sdk.report.OtherAppReporter reportTool = new com.lenovo.lps.reaper.sdk.report.OtherAppReporter();
			// A name that parseFileName rejects gives a null owner, which is handed to the
			// reporter as is.
			TaskOwner otherAppInfo = parseFileName(fileName);
			int reportedCount = reportTool.report(eventStore.getEvents(), otherAppInfo);
			Logger.debug("DispatchOtherAppDataTask", "report events num: " + reportedCount);

			// Only the reported count is removed, so after a partial report the remaining events
			// keep the count above zero and the method returns false.
			eventStore.removeEvents(reportedCount);

			if (eventStore.getEventCount() <= 0)
			{
				isEmpty = true;
			}
		}
		catch (Exception e)
		{
			Logger.error("DispatchOtherAppDataTask", e.getMessage(), e);
		}

		return isEmpty;
	}

	/**
	 * @param fileName 
	 * @param lv 
	 * @return 将数据上报，返回是否已全部上报
	 */
	private boolean reportLevels(final String fileName, LevelEventStore lv)
	{
		// Same contract as reportEvents, for leveled stores. LV0 is reported before LV1, and the
		// file counts as done only when both levels are empty; events of other levels are neither
		// reported nor counted here.
		boolean isEmpty = false;

		try
		{
			StorageFile reader = new StorageFile(fileName);
			// 从文件读数据到内存
			lv.setParser(new LevelEventParser());
			lv.setStorageFile(reader);
			lv.load();

			com.lenovo.lps.reaper.sdk.report.OtherAppReporter reportToos = new com.lenovo.lps.reaper.sdk.report.OtherAppReporter();

			TaskOwner otherAppInfo = parseFileName(fileName);
			int reportedCount = reportToos.report(lv.getEvents(EventLevel.LV0), otherAppInfo);
			lv.removeEvents(reportedCount, EventLevel.LV0);
			Logger.debug("DispatchOtherAppDataTask", "report data of lv0: " + reportedCount);

			reportedCount = reportToos.report(lv.getEvents(EventLevel.LV1), otherAppInfo);
			lv.removeEvents(reportedCount, EventLevel.LV1);
			Logger.debug("DispatchOtherAppDataTask", "report data of lv1: " + reportedCount);

			if (0 >= (lv.getEventCount(EventLevel.LV0) + lv.getEventCount(EventLevel.LV1)))
			{
				isEmpty = true;
			}
		}
		catch (Exception e)
		{
			Logger.error("DispatchOtherAppDataTask", e.getMessage(), e);
		}

		return isEmpty;
	}

	@Override
	public void run()
	{

		// Without a network or a local data path nothing is moved or reported.
		if (false == NetworkUtil.isNetworkAvailable()
				|| null == SettingManager.getInstance().getLocalDataPath())
		{
			Log.e("DispatchOtherAppDataTask", "network not ready or local file path not ready");
			return;
		}

		try
		{
			ConcurrentLinkedQueue<TaskOwner> otherAppInfos = SettingManager.getInstance().getOtherAppInfos();

			for (TaskOwner otherAppInfo : otherAppInfos)
			{
				// The installed package list is read anew for each configured app.
				List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(
						PackageManager.GET_PERMISSIONS);
				boolean found = false;
				for (PackageInfo pInfo : packageInfoList)
				{
					if (pInfo.packageName.equals(otherAppInfo.getPackageName()))
					{
						// An empty version name and a version code of -1 mean no constraint on
						// that field. The four branches require a match on each field that is set:
						// an empty name with code 5 matches only an installed version code of 5.
						if (otherAppInfo.getVersionName().length() == 0 && otherAppInfo.getVersionCode() == -1)
						{
							// 如果用户未设定版本号，则只判断包名
							found = true;
						}
						else if (otherAppInfo.getVersionName().length() > 0 && otherAppInfo.getVersionCode() == -1)
						{
							// 用户设定了 版本名称
							if (otherAppInfo.getVersionName().equals(pInfo.versionName))
							{
								found = true;
							}
							else
							{
								found = false;
							}
						}
						else if (otherAppInfo.getVersionName().length() == 0 && otherAppInfo.getVersionCode() != -1)
						{
							// 用户设定了版本code
							if (otherAppInfo.getVersionCode() == pInfo.versionCode)
							{
								found = true;
							}
							else
							{
								found = false;
							}
						}
						else
						{
							// 用户设定了版本名称和版本号
							if (otherAppInfo.getVersionName().equals(pInfo.versionName) &&
									otherAppInfo.getVersionCode() == pInfo.versionCode)
							{
								found = true;
							}
							else
							{
								found = false;
							}
						}

						// On a match the installed version replaces the configured one, so the
						// moved file name records the version actually installed.
						if (found)
						{
							otherAppInfo.setDataDir(pInfo.applicationInfo.dataDir);
							otherAppInfo.setVersionName(pInfo.versionName);
							otherAppInfo.setVersionCode(pInfo.versionCode);
						}
					}
				}

				if (!found)
				{
					Logger.debug("DispatchOtherAppDataTask", "not find this app: " + otherAppInfo.toString());
				}
				else
				{
					// 如果找到这个app，则将它的数据文件移到本地目录
					File appDataDir = new File(otherAppInfo.getDataDir() + "/files/");
					Logger.debug("DispatchOtherAppDataTask", "other app dir: " + appDataDir.getAbsolutePath());

					// Only files with one of the four known prefixes are considered, and of those
					// only the one with the largest name is moved per run.
					File[] dataFileList = appDataDir.listFiles(new OtherAppDirFilter());
					if (dataFileList == null || dataFileList.length == 0)
					{
						Logger.warn("DispatchOtherAppDataTask", "no data file.");
					}
					else
					{
						File dataFile = latestFile(dataFileList);
						// A file that cannot be read or written is left in place and only logged.
						if (!dataFile.canRead() || !dataFile.canWrite())
						{
							Logger.warn("DispatchOtherAppDataTask", "dataFile can't read or write. ");
						}
						else
						{
							StringBuilder localDirBuilder = new StringBuilder(SettingManager.getInstance().getLocalDataPath());
							// The directory name is the local data path with the current
							// millisecond time appended, so each moved file gets its own
							// directory. If mkdir fails, localPath stays null and the file is not
							// moved.
							localDirBuilder.append(System.currentTimeMillis());
							String localPath = null;
							File localDir = new File(localDirBuilder.toString());
							if (!localDir.mkdir())
							{
								Logger.warn("DispatchOtherAppDataTask", "mkdir local dir fail.");
							}
							else
							{
								// The app key, package, version name, version code and channel are
								// appended with underscores, in the order parseFileName reads them
								// back.
								localDirBuilder.append(File.separator)
										.append(dataFile.getName())
										.append("_")
										.append(otherAppInfo.getAppKey())
										.append("_")
										.append(otherAppInfo.getPackageName())
										.append("_")
										.append(otherAppInfo.getVersionName())
										.append("_")
										.append(otherAppInfo.getVersionCode())
										.append("_")
										.append(otherAppInfo.getChannel());
								localPath = localDirBuilder.toString();
							}
							Logger.debug("DispatchOtherAppDataTask", "app data file path: " + dataFile.getAbsolutePath().toString());
							Logger.debug("DispatchOtherAppDataTask", "new data file path: " + localPath);
							// renameTo moves the file out of the other app's directory; a failure
							// is only logged and the file stays there for a later run.
							if (localPath != null && !dataFile.renameTo(new File(localPath)))
							{
								Logger.warn("DispatchOtherAppDataTask", "move data file fail.");
							}
						}
					}
				}
			}

			// 将本地的内容上报
			File localDirFile = new File(SettingManager.getInstance().getLocalDataPath());
			// Every subdirectory of the local data path is scanned, including those left by
			// earlier runs whose files were not fully reported.
			for (File localDir : localDirFile.listFiles())
			{
				if (localDir.isDirectory())
				{
					File[] evs = localDir.listFiles();
					// An empty directory is deleted, and the loop below then does nothing for it.
					if (evs.length == 0)
					{
						if (!localDir.delete())
						{
							Logger.warn("DispatchOtherAppDataTask", "delete dir fail: " + localDir.getAbsolutePath());
						}
					}
					for (File ev : evs)
					{
						String localEventFileName = ev.getAbsolutePath();
						String eventBaseFileName = ev.getName();
						Logger.debug("DispatchOtherAppDataTask", "start to report data of this file: " + localEventFileName);
						boolean needDeleteFile = false;

						// The prefix selects the store format: db12, db11 and db3 files are read
						// as leveled events, and db6 files as a flat list. Files with any other
						// name are left untouched.
						if (eventBaseFileName.startsWith("lenovo_reaper.db12"))
						{
							needDeleteFile = reportLevels(localEventFileName, new Db12Store());
						}
						else if (eventBaseFileName.startsWith("lenovo_reaper.db11"))
						{
							needDeleteFile = reportLevels(localEventFileName, new com.lenovo.lps.reaper.sdk.store.db11.Db11Store());
						}
						else if (eventBaseFileName.startsWith("lenovo_reaper.db6"))
						{
							needDeleteFile = reportEvents(localEventFileName, new Db6Store());
						}
						else if (eventBaseFileName.startsWith("lenovo_reaper.db3"))
						{
							needDeleteFile = reportLevels(localEventFileName, new com.lenovo.lps.reaper.sdk.store.db3.Db3Store());
						}
						// A file is deleted only when all its events were reported; otherwise it
						// stays for a later run.
						if (needDeleteFile && !ev.delete())
						{
							Logger.warn("DispatchOtherAppDataTask", "delete file fail: " + ev.getAbsolutePath());
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			// Any exception aborts the rest of the run, and files already moved stay in the local
			// directory to be reported later.
			Logger.error("DispatchOtherAppDataTask", e.getMessage(), e);
		}
	}
}
