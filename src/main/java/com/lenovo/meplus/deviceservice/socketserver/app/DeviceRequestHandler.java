/*
 * Answers device queries that arrive as socket messages on a MINA session. sendSocketMessage
 * parses each message's JSON tag and dispatches on its "action" field to a private handler.
 * Handlers build JSON from storage statistics, media and provider counts, package data, SIM
 * details, OTA package checks or screenshots, and write a REP_DEVICE reply carrying the request's
 * sequence number. Every handler reads the context and contentResolver fields, which
 * sendSocketMessage sets on each call, so a handler can only run after that call. docCount and
 * packageSizeTotal are per-request accumulators that their handlers reset before use.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketServer;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.socketserver.utils.FileUtils2;
import com.lenovo.meplus.deviceservice.socketserver.utils.Md5Utils;
import com.lenovo.meplus.deviceservice.socketserver.utils.MtkSimInfoUtils;
import com.lenovo.meplus.deviceservice.socketserver.utils.MultiSimManager;
import com.lenovo.meplus.deviceservice.socketserver.utils.PlatformConfig;
import com.lenovo.meplus.deviceservice.socketserver.utils.SimInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a MessageCallback in which only sendSocketMessage does work; sendCoreMessage and
 * closeSession are empty.
 */
public class DeviceRequestHandler extends RequestBase implements MessageCallback {
	/**
	 * Passed as a raw projection, so the provider returns one row with one column holding the
	 * number of matching rows, read back with getInt(0).
	 */
	private static String[] COUNT_PROJECTION = { " count(*) " };
	/**
	 * Like COUNT_PROJECTION, but the single column is the total of the _size column over matching
	 * rows; querySize reads it with getLong(0).
	 */
	private static String[] SUM_SIZE_PROJECTION = { " sum(_size) " };
	/**
	 * Set by sendSocketMessage before any handler runs; the handlers and the screenshot helpers
	 * all read this field rather than taking a context parameter.
	 */
	Context context;
	/**
	 * Taken from context on every request and used by querySize, queryCount and the count queries
	 * in getSummary.
	 */
	private ContentResolver contentResolver;

	/**
	 * Fields stay empty until the first sendSocketMessage call, so no handler may be called before
	 * it.
	 */
	public DeviceRequestHandler() {
	}

	/**
	 * Core messages are ignored by this handler; nothing is written back to the session.
	 */
	@Override
	public void sendCoreMessage(Context context, IoSession session,
			CoreMessage coreMessage) throws IOException {
	}

	@Override
	public void sendSocketMessage(Context context, IoSession session,
			SocketMessage inSocketMessage) {
		// Start time for the "cost time" log written after the chosen handler returns.
		long time1 = System.currentTimeMillis();

		// Both fields are overwritten on every call, so they always describe the context of the
		// latest request.
		this.context = context;
		contentResolver = context.getContentResolver();
		// The tag holds the request parameters as JSON, for example
		// {"action":"get_summary","noneed":"true"}.
		String parameters = inSocketMessage.getTag();
		Log.d("REQ_DEVICE", "handle, parameters:" + parameters);

		try {
			JSONObject jsonObject = new JSONObject(parameters);
			String action = jsonObject.getString("action");
			// Only get_summary is matched without regard to case; every other action must match
			// exactly. A missing "noneed" key makes getString throw, which ends in the 20352 reply
			// below.
			if ("get_summary".equalsIgnoreCase(action)) {
				String noneed = jsonObject.getString("noneed");
				getSummary(session, inSocketMessage, noneed);
			}
			// get information of AMS
			else if ("get_ams".equals(action)) {
				// The action get_ams is answered by getDeviceInfo, which uses camelCase keys,
				// while get_info below is answered by getAms, which uses snake_case keys.
				getDeviceInfo(session, inSocketMessage);
			}

			else if ("get_info".equals(action)) {
				getAms(session, inSocketMessage);
			} else if ("screenshot".equals(action)) {
				takeScreenshotResponse(session, inSocketMessage);
			} else if ("fastscreenshot".equals(action)) {
				takeFastScreenshot(session, inSocketMessage);
			} else if ("get_siminfo".equals(action)) {
				getSimInfo(session, inSocketMessage);
			} else if ("get_extrainfo".equals(action)) {
				getExtraInfo(session, inSocketMessage);
			} else if ("sdcardcheck".equals(action)) {
				checkSdcard(session, inSocketMessage);
			} else if ("ota_check".equals(action)) {
				checkOta(session, inSocketMessage);
			} else if ("ota_wipe_check".equals(action)) {
				// package_path is required here; without it getString throws and the client gets
				// the 20352 error instead.
				String packagePath = jsonObject.getString("package_path");
				checkOtaWipe(session, inSocketMessage, packagePath);
			} else if ("ota_upgrade".equals(action)) {
				String packagePath = jsonObject.getString("package_path");
				String md5 = jsonObject.getString("md5");
				// Both md5 and package_path must be present, for the same reason as above.
				upgradeOta(session, inSocketMessage, md5, packagePath);
			}
			// get external sdcard space
			else if ("sdcard_space".equals(action)) {
				getSdcardSpace(session, inSocketMessage);
			}
			else if ("lesafe_check".equals(action)) {
				checkLeSafe(session, inSocketMessage);
			} else if ("get_doc_count".equals(action)) {
				getDocCount(session, inSocketMessage);
			} else if ("delete_cache_files".equals(action)) {
				String fileNames = jsonObject.getString("files");
				// "files" must be a JSON array in string form; deleteCacheFiles parses it again.
				deleteCacheFiles(session, inSocketMessage, fileNames);
			} else if ("get_mobile_trash".equals(action)) {
				getMobileTrash(session, inSocketMessage);
			} else {
				// Any action not listed above gets error 20353 with the request's own sequence
				// number, so the client can match the failure to its request.
				session.write(new SocketMessage(
						"REP_DEVICE",
						errorJsonWithMessage(20353, "invalid action"),
						inSocketMessage.getSequence(), null));
			}
			// The time covers only the synchronous part; getMobileTrash replies later from a
			// package-size callback, so its reply is not included.
			Log.d("REQ_DEVICE", action + "***cost time "
					+ (System.currentTimeMillis() - time1));

		} catch (JSONException e) {
			Log.d("REQ_DEVICE", "parse params exception:" + e.toString());
			// Reached when the tag is not valid JSON or lacks a key the chosen action needs, such
			// as "action" itself.
			session.write(new SocketMessage(
					"REP_DEVICE",
					errorJsonWithMessage(20352, "invalid parameter"),
					inSocketMessage.getSequence(), null));
		}
	}

	// extra information for AMS: memory, battery and data storage
	private void getExtraInfo(IoSession session, SocketMessage msgIn) {
		// Gathers memory, battery and data-partition figures into one "data" object; a
		// JSONException while building it only prints a stack trace and writes no reply.
		try {
			JSONObject result = new JSONObject();
			JSONObject data = new JSONObject();

			long timeBefore = System.currentTimeMillis();
			Process process = null;
			BufferedReader reader = null;
			try {
				// Reads the kernel memory table through a shell process, since the total RAM
				// figure comes from the MemTotal line of /proc/meminfo.
				process = Runtime.getRuntime()
						.exec("cat /proc/meminfo");
				reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				// Reads until the MemTotal line is parsed or the stream ends; if the line never
				// parses, the reply simply has no "memory" key.
				while (true) {
					String line = reader.readLine();
					if (line != null && line.startsWith("MemTotal:")) {
						String tempStr = line.replace("MemTotal:", "");
						tempStr = tempStr.trim();
						// For "MemTotal:        2048000 kB" the trimmed text is "2048000 kB",
						// which splits into ["2048000", "kB"]; any other shape is skipped and
						// reading continues.
						String[] arr = tempStr.split(" ");
						if (arr.length == 2) {
							int size = Integer.parseInt(arr[0]);
							// The line is in kB, so integer division by 1024 gives MB: 2048000 /
							// 1024 = 2000.
							long totalMem = size / 1024;
							Log.i("REQ_DEVICE", "MemTotal = " + totalMem + "MB");

							ActivityManager actManager = (ActivityManager) this.context
									.getSystemService(Context.ACTIVITY_SERVICE);
							ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
							actManager.getMemoryInfo(memoryInfo);
							long availableMem = memoryInfo.availMem;
							// Shifting right by 20 divides bytes by 1048576, e.g. 1610612736 bytes
							// becomes 1536 MB.
							availableMem = availableMem >> 20;
							Log.i("REQ_DEVICE", "MemFree = " + availableMem + "MB");

							JSONObject memJson = new JSONObject();
							memJson.put("total", totalMem);
							memJson.put("free", availableMem);
							data.put("memory", memJson);
							break;
						}
					}
					// The null check comes after the MemTotal test, so reaching the end of the
					// stream is the only other way out of the loop.
					if (line == null) {
						break;
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (process != null) {
					process.destroy();
				}
			}
			long timeAfter = System.currentTimeMillis();
			Log.i("REQ_DEVICE", "time used = " + (timeAfter - timeBefore));

			timeBefore = System.currentTimeMillis();

			// The context must be the MeplusSocketServer instance itself; any other Context type
			// makes this cast throw ClassCastException.
			MeplusSocketServer socketServer = (MeplusSocketServer) context;
			int level = socketServer.getClientCount();
			int scale = socketServer.getMessageCount();
			boolean isCharging = socketServer.isReady();

			JSONObject battery = new JSONObject();
			battery.put("level", level);
			battery.put("scale", scale);
			battery.put("ischarging", isCharging);
			data.put("battery", battery);

			timeAfter = System.currentTimeMillis();
			Log.i("REQ_DEVICE", "time used = " + (timeAfter - timeBefore));

			timeBefore = System.currentTimeMillis();
			// The getters return int; storing them in long variables first makes the products
			// long. 4096 × 3,000,000 = 12,288,000,000 bytes would overflow int; as a long it gives
			// 11718 MB.
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			long available = availableBlocks * blockSize;
			long total = totalBlocks * blockSize;
			JSONObject dataJson = new JSONObject();
			dataJson.put("free", bytesToMb(available));
			dataJson.put("total", bytesToMb(total));
			data.put("data_storage", dataJson);
			timeAfter = System.currentTimeMillis();
			Log.i("REQ_DEVICE", "time used = " + (timeAfter - timeBefore));

			result.put("success", 1);
			result.put("data", data);

			session.write(new SocketMessage(
					"REP_DEVICE", result.toString(),
					msgIn.getSequence(), null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports success 1 when the security-center service component named below is installed, and 0
	 * when getServiceInfo throws NameNotFoundException.
	 */
	private void checkLeSafe(IoSession session, SocketMessage msgIn) {
		int success = 1;
		ComponentName componentName = new ComponentName("com.lenovo.safecenter",
				"com.lenovo.safecenter.aidl.healthcheck.RemoteHealthCheckService");
		PackageManager pm = context.getPackageManager();
		try {
			// Only the exception matters here; the returned ServiceInfo is not used.
			pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			success = 0;
		}
		try {
			JSONObject json = new JSONObject();
			if (success != 0) {
				json.put("success", 1);
			} else {
				json.put("success", 0);
			}
			session.write(new SocketMessage("REP_DEVICE", json.toString(), msgIn.getSequence(), null));
		} catch (JSONException ex) {
			
		}
	}

	// get summary info
	private void getSummary(IoSession session, SocketMessage msgIn, String noneed) {
		// Builds a "result" array with one entry for the data partition and one per mounted
		// volume, plus a "counts" object. Unless noneed is "true", each storage entry also gets a
		// used_infos breakdown into apk, photo, music, video and other.
		final Uri internalImgUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		final Uri internalAudioUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		final Uri internalVideoUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		final Uri externalImgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		final Uri externalAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		final Uri externalVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		Boolean isNoneed = false;
		// Only "true", in any case, skips the breakdown; any other value, including "false" or an
		// empty string, keeps it.
		if ("true".equalsIgnoreCase(noneed)) {
			isNoneed = true;
		}
		Log.d("REQ_DEVICE", "noneed " + isNoneed);
		try {
			JSONObject result = new JSONObject();
			JSONArray dataArray = new JSONArray();

			// get storage info
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			long available = availableBlocks * blockSize;
			// Sizes here are in bytes; "used" is total minus available, converted to whole MB.
			long total = totalBlocks * blockSize;
			JSONObject storageJo = new JSONObject();
			storageJo.put("used", bytesToMb(total - available));
			storageJo.put("total", bytesToMb(total));

			long internalApkSize = 0;
			int internalApkCount = 0;
			long externalApkSize = 0;
			int externalApkCount = 0;
			if (!isNoneed) {
				JSONObject usedInfosJo = new JSONObject();
				// get info of internal storage

				PackageManager pm = context.getPackageManager();
				// Every installed package is scanned so that APK sizes can be split between
				// external and internal storage before the breakdowns are built.
				List<PackageInfo> apps = pm.getInstalledPackages(0);
				int size = apps.size();
				int userApkCount = 0;
				String dataPath = path.getPath().toLowerCase(
						Locale.getDefault());
				for (int i = 0; i < size; i++) {
					PackageInfo app = apps.get(i);
					String apkPath = app.applicationInfo.sourceDir;
					// Packages with no source path or a missing APK file add nothing to either
					// total.
					if (TextUtils.isEmpty(apkPath)) {
						continue;
					}
					File apkFile = new File(apkPath);
					if (!apkFile.exists()) {
						continue;
					}
					apkPath = apkPath.toLowerCase(Locale.getDefault());
					// Apps flagged as installed on external storage go to the external totals.
					// Others count as internal only when their lowercased path starts with the
					// data directory path, so APKs under the system partition are left out.
					if ((app.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
						externalApkSize += apkFile.length();
						externalApkCount++;
					} else {
						if (apkPath.startsWith(dataPath)) {
							internalApkSize += apkFile.length();
							internalApkCount++;
						}
					}

					if ((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
							&& !"com.lenovo.magicplus"
									.equalsIgnoreCase(app.packageName)) {
						userApkCount++;
					}
				}

				// Limits media rows to those whose lowercased file path contains the data
				// directory path; with "/data" this becomes lower(_data) LIKE '%/data%'.
				String whereClause = "lower(" + MediaStore.MediaColumns.DATA
						+ ") LIKE '%" + dataPath + "%'";

				JSONObject apkJo = new JSONObject();
				apkJo.put("size", bytesToMb(internalApkSize));
				apkJo.put("count", internalApkCount);
				usedInfosJo.put("apk", apkJo);

				JSONObject imgJo = new JSONObject();
				final long imgSize = querySize(internalImgUri, whereClause);
				imgJo.put("size", bytesToMb(imgSize));
				imgJo.put("count", queryCount(internalImgUri, whereClause));
				usedInfosJo.put("photo", imgJo);

				JSONObject musicJo = new JSONObject();
				final long musicSize = querySize(internalAudioUri, whereClause);
				musicJo.put("size", bytesToMb(musicSize));
				musicJo.put("count", queryCount(internalAudioUri, whereClause));
				usedInfosJo.put("music", musicJo);

				JSONObject videoJo = new JSONObject();
				final long videoSize = querySize(internalVideoUri, whereClause);
				videoJo.put("size", bytesToMb(videoSize));
				videoJo.put("count", queryCount(internalVideoUri, whereClause));
				usedInfosJo.put("video", videoJo);

				JSONObject otherJo = new JSONObject();
				// "other" is used space minus APK, image, music and video bytes. For example, 6144
				// MB used − 1024 APK − 2048 images − 512 music − 512 video leaves 2048 MB.
				otherJo.put(
						"size",
						bytesToMb(total - available - internalApkSize
								- imgSize - musicSize - videoSize));
				// Only a size is known for the remainder, so its count is always 0.
				otherJo.put("count", 0);
				usedInfosJo.put("other", otherJo);

				storageJo.put("used_infos", usedInfosJo);
			}
			storageJo.put("name", "storage");
			dataArray.put(storageJo);

			// get info of external storage
			try {
				// The primary external path is used below to tell the built-in "sdcard" volume
				// apart from any "external_sdcard" volume.
				String externalStorage = null;
				externalStorage = Environment.getExternalStorageDirectory()
						.getPath();
				final StorageManager sm = (StorageManager) context
						.getSystemService(Context.STORAGE_SERVICE);
				Class<StorageManager> storageManagerClass = StorageManager.class;
				// Calls getVolumeList by reflection so that every storage volume can be listed. If
				// the method is absent, the NoSuchMethodException branch reports only the primary
				// external storage.
				final Method getVolumeListMethod = storageManagerClass
						.getMethod("getVolumeList");
				final Object[] volumes = (Object[]) getVolumeListMethod
						.invoke(sm);
				if (volumes != null) {
					for (final Object volume : volumes) {
						final Class<?> volumeClass = volume.getClass();
						final Method getPath = volumeClass.getMethod("getPath");
						String path2 = (String) getPath.invoke(volume);
						Log.d("REQ_DEVICE", "############path " + path2);
						// StatFs throws IllegalArgumentException for a path it cannot stat; that
						// is caught per volume, so the remaining volumes are still reported.
						if (path2 != null) {
							try {
								StatFs stat2 = new StatFs(path2);
								long blockSize2 = stat2.getBlockSize();
								long totalBlocks2 = stat2.getBlockCount();
								long availableBlocks2 = stat2
										.getAvailableBlocks();
								long total2 = blockSize2 * totalBlocks2;
								long available2 = blockSize2 * availableBlocks2;
								// Volumes that report a total of zero bytes are left out of the
								// result.
								if (total2 > 0) {
									JSONObject sdStorageJo = new JSONObject();
									sdStorageJo.put("used",
											bytesToMb(total2 - available2));
									sdStorageJo.put("total", bytesToMb(total2));

									if (!isNoneed) {
										JSONObject usedInfosJo = new JSONObject();
										// Same LIKE filter as for internal storage, but matching
										// this volume's path against the external media tables.
										String whereClause2 = "lower("
												+ MediaStore.MediaColumns.DATA
												+ ") LIKE '%" + path2 + "%'";

										// Only the volume at the primary external path gets the
										// "apk" entry. For any other volume, externalApkSize is
										// set to 0, so that volume's "other" figure is not reduced
										// by app sizes.
										if (path2
												.equalsIgnoreCase(externalStorage)) {
											JSONObject apkJo = new JSONObject();
											apkJo.put("size",
													bytesToMb(externalApkSize));
											apkJo.put("count", externalApkCount);
											usedInfosJo.put("apk", apkJo);
										} else {
											externalApkSize = 0;
										}

										Log.d("REQ_DEVICE", "externalapksize "
												+ externalApkSize);

										JSONObject img2Jo = new JSONObject();
										final long img2Size = querySize(
												externalImgUri, whereClause2);
										img2Jo.put("size", bytesToMb(img2Size));
										img2Jo.put(
												"count",
												queryCount(externalImgUri,
														whereClause2));
										usedInfosJo.put("photo", img2Jo);

										JSONObject music2Jo = new JSONObject();
										final long music2Size = querySize(
												externalAudioUri, whereClause2);
										music2Jo.put("size",
												bytesToMb(music2Size));
										music2Jo.put(
												"count",
												queryCount(externalAudioUri,
														whereClause2));
										usedInfosJo.put("music", music2Jo);

										JSONObject video2Jo = new JSONObject();
										final long video2Size = querySize(
												externalVideoUri, whereClause2);
										video2Jo.put("size",
												bytesToMb(video2Size));
										video2Jo.put(
												"count",
												queryCount(externalVideoUri,
														whereClause2));
										usedInfosJo.put("video", video2Jo);

										JSONObject other2Jo = new JSONObject();
										other2Jo.put(
												"size",
												bytesToMb(total2
														- available2
														- externalApkSize
														- img2Size - music2Size - video2Size));
										other2Jo.put("count", 0);
										usedInfosJo.put("other", other2Jo);

										sdStorageJo.put("used_infos",
												usedInfosJo);
									}

									// The entry's name tells the client which kind of volume it
									// is; it is set after used_infos so both kinds share the code
									// above.
									if (path2
											.equalsIgnoreCase(externalStorage)) {
										sdStorageJo.put("name", "sdcard");
										dataArray.put(sdStorageJo);
									} else {
										sdStorageJo.put("name",
												"external_sdcard");
										dataArray.put(sdStorageJo);
									}
								}
							} catch (IllegalArgumentException e) {
								Log.i("REQ_DEVICE", e.toString());
							}
						}
					}
				}
			} catch (NoSuchMethodException e) {
				Log.i("REQ_DEVICE", e.toString());
				// Fallback when volumes cannot be listed: only the primary external storage is
				// reported, only when it is mounted, and without a used_infos breakdown.
				if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment
						.getExternalStorageState())) {
					String externalStorage = Environment
							.getExternalStorageDirectory().getPath();

					StatFs stat2 = new StatFs(externalStorage);
					long totalBlocks2 = stat2.getBlockCount();
					long total2 = stat2.getBlockSize() * totalBlocks2;
					if (total2 > 0) {
						JSONObject sdStorageJo2 = new JSONObject();
						sdStorageJo2.put(
								"used",
								bytesToMb(total2
										- (long) stat2.getAvailableBlocks()
										* stat2.getBlockSize()));
						sdStorageJo2.put("total", bytesToMb(total2));
						sdStorageJo2.put("name", "sdcard");
						dataArray.put(sdStorageJo2);
					}
				}
			}

			// Unlike the breakdowns above, these counts cover the whole external media tables,
			// with no path filter.
			JSONObject countJo = new JSONObject();
			Cursor c = contentResolver.query(externalImgUri, COUNT_PROJECTION,
					null, null, null);
			int i = 0;
			if (c != null) {
				if (c.moveToFirst()) {
					i = c.getInt(0);
				}
				c.close();
			}

			countJo.put("photo", i);

			c = contentResolver.query(externalVideoUri, COUNT_PROJECTION, null,
					null, null);
			i = 0;
			if (c != null) {
				if (c.moveToFirst()) {
					i = c.getInt(0);
				}
				c.close();
			}
			countJo.put("video", i);

			c = contentResolver.query(externalAudioUri, COUNT_PROJECTION, null,
					null, null);
			i = 0;
			if (c != null) {
				if (c.moveToFirst()) {
					i = c.getInt(0);
				}
				c.close();
			}
			countJo.put("music", i);

			// Counts only inbox and sent messages that belong to a thread, so drafts, outbox
			// entries and rows with thread_id 0 or less are left out.
			Uri SMS_URI = Uri.parse("content://sms/");
			c = contentResolver.query(
					SMS_URI,
					COUNT_PROJECTION,
					"(" + android.provider.Telephony.TextBasedSmsColumns.TYPE
							+ " = ? OR "
							+ android.provider.Telephony.TextBasedSmsColumns.TYPE
							+ " = ?) AND thread_id > 0",
					new String[] {
							String.valueOf(android.provider.Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX),
							String.valueOf(android.provider.Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT) },
					null);
			i = 0;
			if (c != null) {
				if (c.moveToFirst()) {
					i = c.getInt(0);
				}
				c.close();
			}
			countJo.put("sms", i);

			Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
			// Contacts and call log are counted with getCount on an _id-only cursor rather than
			// count(*); a null or empty cursor leaves the count at 0.
			c = contentResolver.query(contactsUri,
					new String[] { BaseColumns._ID }, null, null, null);
			i = 0;
			if (c != null) {
				if (c.moveToFirst()) {
					i = c.getCount();
				}
				c.close();
			}
			countJo.put("contacts", i);

			Uri callLogUri = CallLog.Calls.CONTENT_URI;
			c = contentResolver.query(callLogUri,
					new String[] { BaseColumns._ID }, null, null, null);
			i = 0;
			if (c != null) {
				if (c.moveToFirst()) {
					i = c.getCount();
				}
				c.close();
			}
			countJo.put("calllog", i);

			// Counts user-installed apps: system packages and the one package named in the code
			// are excluded, the same rule as the earlier scan.
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> apps = pm.getInstalledPackages(0);
			int size = apps.size();
			int apkCount = 0;
			for (int j = 0; j < size; j++) {
				PackageInfo app = apps.get(j);
				if ((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
						&& !"com.lenovo.magicplus"
								.equalsIgnoreCase(app.packageName)) {
					apkCount++;
				}
			}
			countJo.put("apk", apkCount);

			result.put("counts", countJo);
			result.put("result", dataArray);
			session.write(new SocketMessage(
					"REP_DEVICE", result.toString(),
					msgIn.getSequence(), null));
			// Returning here skips the error reply below, which is written only after one of the
			// caught exceptions.
			return;

		} catch (JSONException e) {
			Log.i("REQ_DEVICE", e.toString());
		} catch (IllegalAccessException e) {
			Log.i("REQ_DEVICE", e.toString());
		} catch (InvocationTargetException e) {
			Log.i("REQ_DEVICE", e.toString());
		}
		// Error 101 is written after a JSON failure or a failed reflective call on the volume
		// list.
		session.write(new SocketMessage(
				"REP_DEVICE", errorJsonWithMessage(
						101, "error get device information"),
				msgIn.getSequence(), null));
	}

	// get document count
	private void getDocCount(IoSession session, SocketMessage msgIn) {
		// Reset on each request, because countDocs only adds to the field, and the counts from all
		// volumes are summed into it.
		docCount = 0;
		try {
			final StorageManager sm = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			Class<StorageManager> storageManagerClass = StorageManager.class;
			final Method getVolumeListMethod = storageManagerClass
					.getMethod("getVolumeList");
			final Object[] volumes = (Object[]) getVolumeListMethod.invoke(sm);
			if (volumes != null) {
				// Every volume that StatFs reports as non-empty is scanned from its root at depth
				// 0.
				for (final Object volume : volumes) {
					final Class<?> volumeClass = volume.getClass();
					final Method getPath = volumeClass.getMethod("getPath");
					String path2 = (String) getPath.invoke(volume);
					if (path2 != null) {
						try {
							StatFs stat2 = new StatFs(path2);
							long blockSize2 = stat2.getBlockSize();
							long totalBlocks2 = stat2.getBlockCount();
							long total2 = blockSize2 * totalBlocks2;
							if (total2 > 0) {
								File sdFile = new File(path2);
								countDocs(sdFile, 0);
							}
						} catch (IllegalArgumentException e) {
							Log.i("REQ_DEVICE", e.toString());
						}
					}
				}
				// The reply is written only when getVolumeList returned an array; a null array or
				// a reflective access or invocation failure ends without any reply.
				JSONObject json = new JSONObject();
				try {
					json.put("success", 1);
					JSONObject data = new JSONObject();
					data.put("doc_count", docCount);
					json.put("data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				session.write(new SocketMessage(
						"REP_DEVICE", json.toString(),
						msgIn.getSequence(), null));
			}

		} catch (NoSuchMethodException e) {
			Log.e("REQ_DEVICE", e.toString());
			// Fallback when volumes cannot be listed: only the primary external storage is
			// scanned, and a reply is written only when it is mounted.
			if (android.os.Environment.MEDIA_MOUNTED
					.equalsIgnoreCase(android.os.Environment
							.getExternalStorageState())) {
				String externalStorage = android.os.Environment
						.getExternalStorageDirectory().getPath();

				StatFs stat2 = new StatFs(externalStorage);
				long totalBlocks2 = stat2.getBlockCount();
				if (totalBlocks2 * stat2.getBlockSize() > 0) {
					File sdFile = new File(externalStorage);
					countDocs(sdFile, 0);
				}
				JSONObject json = new JSONObject();
				try {
					json.put("success", 1);
					JSONObject data = new JSONObject();
					data.put("doc_count", docCount);
					json.put("data", data);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				session.write(new SocketMessage(
						"REP_DEVICE", json.toString(),
						msgIn.getSequence(), null));
			}
		} catch (IllegalAccessException e) {
			Log.e("REQ_DEVICE", e.toString());
		} catch (InvocationTargetException e) {
			Log.e("REQ_DEVICE", e.toString());
		}
	}

	/**
	 * Running total of documents found, shared by every recursive countDocs call.
	 */
	private int docCount = 0;
	private String[] documentExtensions2 = new String[] { ".chm", ".doc",
			".docx", ".ebk2", ".epub", ".fb2", ".jar", ".lit", ".lrf", ".mobi",
			".mosc", ".ndb", ".ndb1", ".ndb2", ".ndz", ".pdb", ".pdf", ".pmlz",
			".rar", ".rb", ".rtf", ".tcr", ".txt", ".umd", ".xebk", ".xtdm",
			".zip" };

	/**
	 * Walks a folder tree to a depth of two below the root: /sdcard is depth 0, /sdcard/Books
	 * depth 1 and /sdcard/Books/Novels depth 2, while /sdcard/Books/Novels/Old is not entered.
	 * Files are counted when their extension, uppercased, is in documentExtensions.
	 */
	private void countDocs(File path, int depth) {
		if (!path.isDirectory()) {
			return;
		}
		File[] arrfs = path.listFiles();
		// listFiles returns null for a folder that cannot be read, which is treated as empty.
		if (arrfs == null) {
			return;
		}

		for (File f : arrfs) {
			// A hidden folder, or one whose name contains "log", drops to the else branch, where
			// the same name test skips it; so such folders are neither entered nor counted.
			if (f.isDirectory() && !f.getName().startsWith(".")
					&& !f.getName().contains("log")) {
				// 如果是目录,继续深层遍历
				if ((depth + 1) <= 2) // 控制递归层数
					countDocs(f, depth + 1);
			} else if (f != null) {
				String name = f.getName();
				if (name.contains("log") || name.startsWith(".")) {
					continue;
				}
				// The extension after the last dot is uppercased before lookup, so "Book.PDF" and
				// "book.pdf" are both counted.
				if (arrayContains(documentExtensions,
						FileUtils2.getNameAfterLastDot(name).toUpperCase()))
					docCount++;
			}
		}
	}

	// del cache files
	private void deleteCacheFiles(IoSession session, SocketMessage msgIn,
			String fileNames) {
		// Deletes named files from the tmp folder of external storage. The input looks like
		// [{"filename":"a.tmp"}]. Entries with an empty filename are skipped; the reply is error
		// 352 if any entry failed, even when others were deleted.
		JSONArray fileArrayJo;
		try {
			fileArrayJo = new JSONArray(fileNames);
			int size = fileArrayJo.length();
			JSONObject fileJo = null;
			String fileName = null;
			File path = Environment.getExternalStorageDirectory();
			File tmpDir = new File(path, "tmp");
			File file = null;
			String error = null;
			for (int i = 0; i < size; i++) {
				fileJo = fileArrayJo.getJSONObject(i);
				fileName = fileJo.getString("filename");
				if (TextUtils.isEmpty(fileName)) {
					continue;
				}
				// Each name is joined to <external>/tmp/. The isInDirectory test below stops a
				// name such as "../DCIM/x.jpg" from reaching files outside that folder.
				fileName = path + "/tmp/" + fileName;
				Log.d("REQ_DEVICE", "file is " + fileName);
				file = new File(fileName);
				// A file outside tmp is reported with the same "file not exsits" message as one
				// that does not exist.
				if (isInDirectory(tmpDir, file) && file.exists()) {
					boolean temp = file.delete();
					if (!temp) {
						// error holds only the last failure's message; the loop keeps going, so
						// later files are still processed.
						error = "delete file failed";
					}
				} else {
					error = "file not exsits";
				}
			}
			if (error == null) {
				JSONObject json = new JSONObject();
				json.put("success", 1);
				session.write(new SocketMessage(
						"REP_DEVICE", json
								.toString(), msgIn.getSequence(), null));
			} else {
				session.write(new SocketMessage(
						"REP_DEVICE",
						errorJsonWithMessage(352, error),
						msgIn.getSequence(), null));
			}

		} catch (JSONException e) {
			// A malformed array or an entry without "filename" only logs, and no reply is written.
			Log.e("REQ_DEVICE", "Exception");
		}

	}

	/**
	 * Compares canonical paths, so ".." steps and symbolic links are resolved first. The added
	 * separator keeps "/sdcard/tmpx/a" from matching a base of "/sdcard/tmp" and excludes the tmp
	 * folder itself. An IOException counts as outside.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// get mobile trash info
	long packageSizeTotal = 0;
	/**
	 * Looks up getPackageSizeInfo by reflection and calls it for every installed package. Sizes
	 * arrive later through observer callbacks, so no reply is written here; the TaskResult given
	 * to the last package holds the session and message for the reply.
	 */
	private void getMobileTrash(IoSession session, SocketMessage msgIn) {
		PackageManager pm = context.getPackageManager();
		try {
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo",
					new Class[] { String.class, IPackageStatsObserver.class });
			List<PackageInfo> apps = pm.getInstalledPackages(0);
			int size = apps.size();
			packageSizeTotal = 0;
			// The loop stops one short of the list's end because the last package is queried
			// separately below with the observer that replies.
			for (int i = 0; i < size - 1; i++) {
				PackageInfo app = apps.get(i);
				if(app.packageName != null) {
					getPackageSizeInfo.invoke(pm, new Object[] { app.packageName,
						new PackageSizeObserver(this)});
				}
			}
			// the last package's observer sends the reply
            getPackageSizeInfo.invoke(pm, new Object[] { apps.get(size - 1).packageName,
                    new TaskResult(this, msgIn, session)});
		} catch (Exception e) {
			// Any failure, including a missing method or an exception from a call, is only logged,
			// and the client gets no reply.
			Log.e("REQ_DEVICE", "getMobileTrash error", e);
			e.printStackTrace();
			return;
		}
	}

	private void upgradeOta(IoSession session, SocketMessage msgIn,
			String md5, String packagePath) {
		// The client's MD5 is compared with the package file's MD5 without regard to case, so
		// upper- and lower-case hex both match.
		if (md5.equalsIgnoreCase(Md5Utils.md5OfFile(packagePath))) {
			try {
				JSONObject json = new JSONObject();
				json.put("success", 1);
				session.write(new SocketMessage(
						"REP_DEVICE", json.toString(),
						msgIn.getSequence(), null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// ApkFileBrowser runs on a new Timer after 2000 ms, so the success reply above is
			// written before it starts.
			Timer timer = new Timer();
			timer.schedule(new ApkFileBrowser(this, packagePath), 2000);
		} else {
			// A checksum mismatch gets error 30552 and nothing is scheduled.
			session.write(new SocketMessage(
					"REP_DEVICE", errorJsonWithMessage(
							30552, "md5 invalid"), msgIn.getSequence(),
					null));
		}

	}

	// checks whether the ota package wipes the userdata
	private void checkOtaWipe(IoSession session, SocketMessage msgIn,
			String packagePath) {
		// Reports success 1 when the OTA package's updater script contains a format call whose
		// fifth argument is exactly "/data", and 0 otherwise or when the package cannot be read.
		Boolean result = false;
		Pattern updateScriptFormatPattern = Pattern
				.compile("\\s*format\\(\"[^\"]+\",\\s*\"[^\"]+\",\\s*\"[^\"]+\",\\s*\"[^\"]+\",\\s*\"([^\"]+)\"\\);");
		InputStream in = null;
		BufferedReader reader = null;
		String tmpStr = null;
		ZipFile zip = null;
		Matcher m = null;

		try {
			zip = new ZipFile(packagePath);
			in = zip.getInputStream(zip
					.getEntry("META-INF/com/google/android/updater-script"));
			reader = new BufferedReader(new InputStreamReader(in));

			while ((tmpStr = reader.readLine()) != null) {
				m = updateScriptFormatPattern.matcher(tmpStr);
				if (m.matches() && m.group(1).equals("/data")) {
					Log.d("REQ_DEVICE", "package::" + packagePath
							+ " will wipe the userdata!!!");
					result = true;
					break;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}finally{
			try {
				if(reader != null){
					reader.close();
				}
				if(in != null){
					in.close();
				}
				if(zip != null){
					zip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			JSONObject json = new JSONObject();
			if (result) {
				json.put("success", 1);
			} else {
				json.put("success", 0);
				Log.d("REQ_DEVICE", "package::" + packagePath
						+ " will not wipe the userdata.");
			}

			session.write(new SocketMessage(
					"REP_DEVICE", json.toString(),
					msgIn.getSequence(), null));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Answers get_ams with camelCase keys: build data, locale, OS and SDK version, screen size and
	 * density, this app's version and package name, and a fixed channel value.
	 */
	private void getDeviceInfo(IoSession session, SocketMessage msgIn) {
		try {
			JSONObject result = new JSONObject();
			JSONObject data = new JSONObject();

			String deviceManufacturer = Build.MANUFACTURER;
			data.put("deviceManufacturer", deviceManufacturer);
			String deviceBrand = Build.BRAND;
			data.put("deviceBrand", deviceBrand);
			String deviceModel = Build.MODEL;
			data.put("deviceModel", deviceModel);
			// Language and country are joined with a dash, e.g. "en-US"; a locale with no country
			// gives "en-".
			String lang = Locale.getDefault().getLanguage() + "-"
					+ Locale.getDefault().getCountry();
			data.put("lang", lang);
			String os = "android";
			data.put("os", os);
			String osVersion = Build.VERSION.RELEASE;
			data.put("osVersion", osVersion);
			String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
			data.put("sdkVersion", sdkVersion);

			Resources res = context.getApplicationContext().getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			int horizontalResolution = dm.widthPixels;
			int verticalResolution = dm.heightPixels;
			data.put("horizontalResolution", horizontalResolution);
			data.put("verticalResolution", verticalResolution);

			int dpi = dm.densityDpi;
			data.put("dpi", dpi);

			try {
				PackageInfo packageInfo = context.getApplicationContext()
						.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				String clientVersion = packageInfo.versionName;
				data.put("clientVersion", clientVersion);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String packageName = context.getPackageName();
			data.put("packageName", packageName);

			int channelId = 17085;
			data.put("channel", channelId);

			result.put("success", 1);
			result.put("data", data);

			session.write(new SocketMessage(
					"REP_DEVICE", result.toString(),
					msgIn.getSequence(), null));

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure gets error 99; the same code and message are used by getAms.
			session.write(new SocketMessage(
					"REP_DEVICE", errorJsonWithMessage(
							99, "error get ams information"),
					msgIn.getSequence(), null));
		}

	}

	// sdcard check
	private void checkSdcard(IoSession session, SocketMessage msgIn) {
		// Any state other than MEDIA_MOUNTED, including read-only, gets an error built by
		// errorJsonForReason from the state string.
		String sdcardState = android.os.Environment.getExternalStorageState();
		try {
			if (android.os.Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				JSONObject json = new JSONObject();
				json.put("success", 1);
				session.write(new SocketMessage(
						"REP_DEVICE", json.toString(),
						msgIn.getSequence(), null));
			} else {
				session.write(new SocketMessage(
						"REP_DEVICE",
						errorJsonForReason(sdcardState), msgIn.getSequence(), null));
			}
		} catch (JSONException e) {
			Log.d("REQ_DEVICE", "JSONException " + e.toString());
		}
	}

	/**
	 * Reports success 1 only when the OTA package's application meta-data has a LEASSISTANT value
	 * equal to "leassistant" in any case.
	 */
	private void checkOta(IoSession session, SocketMessage msgIn) {
		// com.lenovo.ota
		String ota = "";
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo("com.lenovo.ota",
							PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				// If the package is missing, or has no meta-data so metaData is null, the
				// exception is caught and ota stays "", which gives success 0.
				ota = applicationInfo.metaData.getString("LEASSISTANT");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject json = new JSONObject();
			if ("leassistant".equalsIgnoreCase(ota)) {
				json.put("success", 1);
			} else {
				json.put("success", 0);
			}
			session.write(new SocketMessage(
					"REP_DEVICE", json.toString(),
					msgIn.getSequence(), null));
		} catch (JSONException ignored) {
		}
	}

	// space of the internal and external sdcards
	private void getSdcardSpace(IoSession session, SocketMessage socketMessage) {
		JSONArray dataArray = new JSONArray();
		try {
			String externalStorage = null;
			externalStorage = Environment.getExternalStorageDirectory()
					.getPath();

			final StorageManager sm = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			Class<StorageManager> storageManagerClass = StorageManager.class;
			final Method getVolumeListMethod = storageManagerClass
					.getMethod("getVolumeList");
			// Uses the same reflective volume listing as getSummary, but without any media
			// breakdown.
			final Object[] volumes = (Object[]) getVolumeListMethod.invoke(sm);
			if (volumes != null) {
				for (final Object volume : volumes) {
					final Class<?> volumeClass = volume.getClass();
					final Method getPath = volumeClass.getMethod("getPath");
					String path2 = (String) getPath.invoke(volume);
					Log.d("REQ_DEVICE", "############path " + path2);
					if (path2 != null) {
						try {
							StatFs stat2 = new StatFs(path2);
							long blockSize2 = stat2.getBlockSize();
							long totalBlocks2 = stat2.getBlockCount();
							long availableBlocks2 = stat2.getAvailableBlocks();
							long total2 = blockSize2 * totalBlocks2;
							long available2 = blockSize2 * availableBlocks2;
							if (total2 > 0) {
								JSONObject sdStorageJo = new JSONObject();
								sdStorageJo.put("used",
										bytesToMb(total2 - available2));
								sdStorageJo.put("total", bytesToMb(total2));
								sdStorageJo.put("path", path2);

								if (path2.equalsIgnoreCase(externalStorage)) {
									sdStorageJo.put("name", "sdcard");
									dataArray.put(sdStorageJo);
								} else {
									sdStorageJo.put("name", "external_sdcard");
									dataArray.put(sdStorageJo);
								}
							}
						} catch (IllegalArgumentException e) {
							Log.i("REQ_DEVICE", e.toString());
						}
					}
				}
			}
		} catch (NoSuchMethodException e) {
			Log.e("REQ_DEVICE", e.toString());
			// Fallback when getVolumeList is missing: only the primary external storage is
			// reported, and only when mounted.
			if (android.os.Environment.MEDIA_MOUNTED
					.equalsIgnoreCase(android.os.Environment
							.getExternalStorageState())) {
				String externalStorage = android.os.Environment
						.getExternalStorageDirectory().getPath();

				StatFs stat2 = new StatFs(externalStorage);
				long totalBlocks2 = stat2.getBlockCount();
				long total2 = stat2.getBlockSize() * totalBlocks2;

				if (total2 > 0) {
					long availableBlocks2 = stat2.getAvailableBlocks();
					long available2 = stat2.getBlockSize() * availableBlocks2;
					JSONObject sdStorageJo2;
					try {
						sdStorageJo2 = new JSONObject();
						sdStorageJo2.put("used", bytesToMb(total2 - available2));
						sdStorageJo2.put("total", bytesToMb(total2));
						sdStorageJo2.put("name", "sdcard");
						dataArray.put(sdStorageJo2);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		} catch (IllegalAccessException e) {
			Log.e("REQ_DEVICE", e.toString());
		} catch (InvocationTargetException e) {
			Log.e("REQ_DEVICE", e.toString());
		} catch (JSONException e) {
			Log.e("REQ_DEVICE", e.toString());
		} finally {
			// The reply is written in finally, so the client always gets an array; after a failure
			// it holds whatever volumes were added before it, possibly none.
			session.write(new SocketMessage(
					"REP_DEVICE", dataArray
							.toString(), socketMessage.getSequence(), null));
		}
	}

	/**
	 * Returns the total _size in bytes of the rows matching whereClause, or 0 when the cursor is
	 * null or has no row.
	 */
	private long querySize(Uri uri, String whereClause) {
		Cursor c = contentResolver.query(uri, SUM_SIZE_PROJECTION, whereClause,
				null, null);
		long total = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				total = c.getLong(0);
			}
			c.close();
		}
		return total;
	}

	/**
	 * Truncates to whole megabytes: 1,572,864 bytes (1.5 MB) gives 1.
	 */
	private long bytesToMb(long byteValue) {
		return byteValue / 1024 / 1024;
	}

	/**
	 * Returns the row count from COUNT_PROJECTION for rows matching whereClause, or 0 when the
	 * cursor is null or has no row.
	 */
	private int queryCount(Uri uri, String whereClause) {
		Cursor c = contentResolver.query(uri, COUNT_PROJECTION, whereClause,
				null, null);
		int i = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				i = c.getInt(0);
			}
			c.close();
		}
		return i;
	}

	/**
	 * Builds SimInfo objects only when PlatformConfig.mtkPlatform is set, reading each SIM
	 * record's fields by name through MtkSimInfoUtils. On any other platform, with no context, or
	 * with no records, it returns null.
	 */
	private List<SimInfo> getSimInfoList() {
		if (context == null) {
			return null;
		}
		List<SimInfo> simInfoList = new ArrayList<SimInfo>();
		if (PlatformConfig.mtkPlatform) {
			List<Object> objs = MtkSimInfoUtils.getAllSimInfos(context);
			if (objs == null || objs.size() <= 0) {
				return null;
			}
			int length = objs.size();
			for (int i = 0; i < length; i++) {
				Object obj = objs.get(i);
				SimInfo simInfo = new SimInfo();
				try {
					// The slot is read first so that records with a negative slot are skipped
					// before the other fields are read.
					int mSlot = Integer.parseInt(MtkSimInfoUtils.findField("mSlot")
							.get(obj).toString());
					Log.d("REQ_DEVICE", "mSlot is " + mSlot);
					if (obj == null || mSlot < 0) {
						continue;
					}
					Log.d("REQ_DEVICE", "---------------------");

					int mColor = Integer.parseInt(MtkSimInfoUtils.findField("mColor")
							.get(obj).toString());
					simInfo.setColor(mColor);

					String mDisplayName = MtkSimInfoUtils.findField("mDisplayName")
							.get(obj).toString();
					simInfo.setDisplayName(mDisplayName);

					String mNumber = MtkSimInfoUtils.findField("mNumber").get(obj)
							.toString();
					simInfo.setNumber(mNumber);

					int mSimId = Integer.parseInt(MtkSimInfoUtils.findField("mSimId")
							.get(obj).toString());
					simInfo.setSimId(mSimId);

					String mICCId = MtkSimInfoUtils.findField("mICCId").get(obj)
							.toString();
					simInfo.setIccId(mICCId);

					simInfo.setSlotId(mSlot);

					simInfoList.add(simInfo);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			// The list can be empty when every record was skipped. getSimInfo then sends error 299
			// without trying MultiSimManager, which it only uses when the list is null.
			return simInfoList;
		}
		return null;
	}

	private void getSimInfo(IoSession session, SocketMessage msgIn) {
		try {
			List<SimInfo> simInfoList = getSimInfoList();
			if (simInfoList != null) {
				int size = simInfoList.size();
				if (size > 0) {
					JSONObject json = new JSONObject();
					JSONArray simArray = new JSONArray();
					for (int i = 0; i < size; i++) {
						SimInfo simInfo = simInfoList.get(i);
						JSONObject simJo = new JSONObject();
						// Only slot and type go into the reply; the other SimInfo fields set above
						// are not sent.
						simJo.put("slot", simInfo.getSlotId());
						simJo.put("type", simInfo.getType());
						simArray.put(simJo);
					}
					json.put("success", 1);
					json.put("data", simArray);
					session.write(new SocketMessage(
							"REP_DEVICE", json.toString(),
							msgIn.getSequence(), null));
					return;
				}
			} else {
				// no MTK sim info: ask the multi sim manager
				MultiSimManager simManager = MultiSimManager.getInstance(context);
				if (simManager != null && simManager.isSupported()) {
					JSONObject json = new JSONObject();
					JSONArray simArray = new JSONArray();
					int simCount = simManager.getPhoneCount();
					for (int slot = 0; slot < simCount; slot++) {
						String simIdentifier = simManager.getSubscriberId(slot);
						int phoneType = simManager.getPhoneType(slot);
						// Slots with an empty subscriber id are left out, so the array lists only
						// slots that report one.
						if (!TextUtils.isEmpty(simIdentifier)) {
							JSONObject simJo = new JSONObject();
							simJo.put("slot", slot);
							// Phone types other than GSM or CDMA are reported as "NONE".
							if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
								simJo.put("type", "GSM");
							} else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
								simJo.put("type", "CDMA");
							} else {
								simJo.put("type", "NONE");
							}
							simArray.put(simJo);
						}
					}
					json.put("success", 1);
					json.put("data", simArray);
					session.write(new SocketMessage(
							"REP_DEVICE", json.toString(),
							msgIn.getSequence(), null));
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when no SIM source produced a reply or a JSON step failed.
		session.write(new SocketMessage(
				"REP_DEVICE",
				errorJsonWithMessage(299, "error get sim information"),
				msgIn.getSequence(), null));
	}

	// returns the screenshot file path, or null if the screenshot failed
	private String createScreenshotPath(boolean isJpeg) {
		// Screenshots go into a hidden .screenshot folder on external storage. A .nomedia file is
		// created when the folder is made, so media scanners skip the images.
		String dirPath = Environment.getExternalStorageDirectory() + "/.screenshot/";
		File dir = new File(dirPath);
		if (!dir.isDirectory()) {
			dir.mkdir();
			String noMediaPath = dirPath + ".nomedia";
			File noMediaFile = new File(noMediaPath);
			try {
				if (!noMediaFile.exists()) {
					noMediaFile.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// File names are the current time in milliseconds with .jpg for the fast JPEG path or .png
		// otherwise.
		String fileName = dirPath + System.currentTimeMillis();
		String filePath;
		if (isJpeg) {
			filePath = fileName + ".jpg";
		} else {
			filePath = fileName + ".png";
		}
		// Returns null whenever takeScreenshot reports failure, which the callers turn into the
		// "take screen shot error" reply.
		return !takeScreenshot(filePath, isJpeg) ? null : filePath;
	}

	// writes a screencap script and asks the nac server to run it, first over
	// its local socket, then over tcp if no screenshot was written
	private boolean takeScreenshot(String filePath, boolean isJpeg) {
		// result stays false unless the screenshot file appears after the first attempt or the TCP
		// fallback gets a "success" line.
		Socket socket = null;
		boolean succeeded = true;
		boolean result = false;
		StringBuffer script = new StringBuffer("");
		// The script sets the library path and runs a screencap binary, /data/screencap -j for
		// JPEG or /system/bin/screencap -p for PNG, writing to filePath.
		script.append("export LD_LIBRARY_PATH=/vendor/lib:/system/lib \n");
		if (isJpeg) {
			script.append("/data/screencap -j ").append(filePath);
		} else {
			script.append("/system/bin/screencap -p ").append(filePath);
		}
		script.append("\n");
		String scriptName = System.currentTimeMillis() + ".sh";
		FileOutputStream out = null;
		try {
			// The script is written to the app's private files folder; its full path, built below,
			// is what the helper server receives.
			out = context.openFileOutput(scriptName, Context.MODE_PRIVATE);
			out.write(script.toString().getBytes());
		} catch (Exception e) {
			Log.e("REQ_DEVICE", e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("REQ_DEVICE", e.getMessage(), e);
				}
			}
		}
		String scriptPath = context.getFilesDir() + "/" + scriptName;
		LocalSocket localSocket = null;
		try {
			Log.d("REQ_DEVICE", "execCmd()----------------case 1-------------------");
			// First attempt: sends the script path to the "nac_server" local socket. This attempt
			// is judged only by whether the screenshot file appears afterwards.
			LocalSocketAddress address = new LocalSocketAddress("nac_server");
			localSocket = new LocalSocket();
			localSocket.connect(address);
			PrintWriter writer = new PrintWriter(localSocket.getOutputStream(), true);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(localSocket.getInputStream()));
			writer.write(scriptPath);
			writer.flush();
			String response = reader.readLine();
			if (response != null) {
				Log.i("REQ_DEVICE", response);
				response.startsWith("success");
			}
			writer.close();
			reader.close();
			localSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (localSocket != null) {
				try {
					localSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		File screenshotFile = new File(filePath);
		// A non-empty file means the first attempt worked; the script is deleted and the TCP
		// fallback is skipped.
		if (screenshotFile.exists() && screenshotFile.length() > 0) {
			new File(scriptPath).delete();
			result = true;
		} else {
			try {
				Log.d("REQ_DEVICE", "execCmd()----------------case 2-------------------");
				// Second attempt over TCP on the local host. Success depends on the first response
				// line starting with "success"; any remaining lines are only logged.
				socket = new Socket("127.0.0.1", 30001);
				PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(socket.getInputStream()));
				writer.write(scriptPath);
				writer.flush();
				String response = reader.readLine();
				Log.i("REQ_DEVICE", "socketReader.readLine() : " + response);
				if (response != null && response.startsWith("success")) {
					Log.e("REQ_DEVICE", "screenshot successful cmd: " + scriptPath);
				} else {
					Log.e("REQ_DEVICE",
							"screenshot failed. Maybe no nac-server. cmd: " + scriptPath);
					succeeded = false;
				}
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					Log.e("REQ_DEVICE", "screenshot successful cmd: " + line);
				}
				writer.close();
				reader.close();
				socket.close();
				result = succeeded;
			} catch (UnknownHostException e) {
				Log.e("REQ_DEVICE", "UnknownHostException  This is socketClient");
				Log.e("REQ_DEVICE", e.getMessage(), e);
			} catch (Exception e) {
				Log.e("REQ_DEVICE", "EXCEPTION This is socketClient: " + scriptPath);
				Log.e("REQ_DEVICE", e.getMessage(), e);
			} finally {
				Log.e("REQ_DEVICE", "finally  This is socketClient");
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						Log.e("REQ_DEVICE", e.getMessage(), e);
					}
				}
			}
			// The script file is removed after the fallback whether or not it succeeded.
			new File(scriptPath).delete();
		}
		return result;
	}

	/**
	 * Takes a JPEG screenshot. It needs mounted external storage and hasFreeSpace(10 * 1024 *
	 * 1024), which is 10,485,760 bytes, to return 0; then it replies with the file path.
	 */
	private void takeFastScreenshot(IoSession session, SocketMessage msgIn) {
		String externalStorageState = android.os.Environment
				.getExternalStorageState();
		if (!android.os.Environment.MEDIA_MOUNTED
				.equals(externalStorageState)) {
			session.write(new SocketMessage(
					"REP_DEVICE",
					errorJsonForReason(externalStorageState), msgIn.getSequence(), null));
		} else {
			int errorCode = hasFreeSpace(10 * 1024 * 1024);
			if (errorCode != 0) {
				Log.i("REQ_DEVICE", "not enough space left");
				session.write(new SocketMessage(
						"REP_DEVICE", errorJson(
								errorCode), msgIn.getSequence(), null));
			} else {
				String filePath = createScreenshotPath(true);
				try {
					if (!TextUtils.isEmpty(filePath)) {
						File screenshotFile = new File(filePath);
						if (screenshotFile.exists()
								&& screenshotFile.length() > 0) {
							JSONObject json = new JSONObject();
							json.put("success", 1);
							json.put("file_path", filePath);
							session.write(new SocketMessage(
									"REP_DEVICE",
									json.toString(), msgIn.getSequence(), null));
							return;
						} else {
							// A zero-length file is deleted before error 20362 "file size is 0" is
							// sent, so no empty screenshot is left behind.
							if (screenshotFile != null
									&& screenshotFile.exists()) {
								screenshotFile.delete();
							}
							session.write(new SocketMessage(
									"REP_DEVICE",
									errorJsonWithMessage(20362,
											"file size is 0"), msgIn.getSequence(), null));
							return;
						}
					}
				} catch (JSONException e) {

				}
				// Reached when createScreenshotPath returned null, or after a JSONException.
				session.write(new SocketMessage(
						"REP_DEVICE",
						errorJsonWithMessage(20362, "take screen shot error"),
						msgIn.getSequence(), null));
			}
		}
	}

	/**
	 * Same flow as takeFastScreenshot, but it takes a PNG through the system screencap binary.
	 */
	private void takeScreenshotResponse(IoSession session, SocketMessage msgIn) {
		String externalStorageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			session.write(new SocketMessage(
					"REP_DEVICE",
					errorJsonForReason(externalStorageState), msgIn.getSequence(), null));
		} else {
			int errorCode = hasFreeSpace(10 * 1024 * 1024);
			if (errorCode != 0) {
				Log.i("REQ_DEVICE", "not enough space left");
				session.write(new SocketMessage(
						"REP_DEVICE",
						errorJson(errorCode), msgIn.getSequence(), null));
			} else {
				String filePath = createScreenshotPath(false);
				try {
					if (!TextUtils.isEmpty(filePath)) {
						File screenshotFile = new File(filePath);
						if (screenshotFile != null
								&& screenshotFile.exists()
								&& screenshotFile.length() > 0) {
							JSONObject json = new JSONObject();
							json.put("success", 1);
							json.put("file_path", filePath);
							session.write(new SocketMessage(
									"REP_DEVICE",
									json.toString(), msgIn.getSequence(), null));
							return;
						} else {
							// A zero-length PNG is deleted before the error is written.
							if (screenshotFile.exists()) {
								screenshotFile.delete();
							}
							session.write(new SocketMessage(
									"REP_DEVICE",
									errorJsonWithMessage(20362,
											"file size is 0"), msgIn.getSequence(), null));
							return;
						}
					}
				} catch (JSONException e) {

				}
				session.write(new SocketMessage(
						"REP_DEVICE",
						errorJsonWithMessage(20362, "take screen shot error"),
						msgIn.getSequence(), null));
			}
		}
	}

	/**
	 * Answers get_info with snake_case device keys plus hasSim and isLenovo.
	 */
	private void getAms(IoSession session, SocketMessage msgIn){
		try {
			JSONObject result = new JSONObject();
			JSONObject data = new JSONObject();
			
			String deviceManufacturer = Build.MANUFACTURER;
			data.put("manufacturer", deviceManufacturer);
			String deviceBrand = Build.BRAND;
			data.put("brand", deviceBrand);
			String deviceModel = Build.MODEL;
			data.put("model", deviceModel);
			String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
			data.put("language", lang);
			String os = "android";
			data.put("os", os);
			String osVersion = Build.VERSION.RELEASE;
			data.put("os_version", osVersion);
			String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
			data.put("sdk_version", sdkVersion);
			Resources res = context.getApplicationContext().getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			int horizontalResolution = dm.widthPixels;
			int verticalResolution = dm.heightPixels;
			data.put("horizontal_resolution", horizontalResolution);
			data.put("vertical_resolution", verticalResolution);
			int dpi = dm.densityDpi;
			data.put("dpi", dpi);

			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telephonyManager.getSimState();
			boolean hasSim;
			// Any SIM state other than ABSENT or UNKNOWN counts as having a SIM, so a locked SIM
			// in the PIN_REQUIRED state gives true.
			if (TelephonyManager.SIM_STATE_ABSENT != simState && TelephonyManager.SIM_STATE_UNKNOWN != simState) {
				hasSim = true;
			} else {
				hasSim = false;
			}
			data.put("hasSim", hasSim);

			boolean isLenovo;
			// isLenovo is true when the lowercased manufacturer or model contains the brand
			// literal in the code, and false when either value is null.
			if (deviceManufacturer != null && deviceModel != null) {
				String dm2 = deviceManufacturer.toLowerCase(Locale.getDefault());
				String db2 = deviceModel.toLowerCase(Locale.getDefault());
				isLenovo = dm2.contains("lenovo") || db2.contains("lenovo");
			} else {
				isLenovo = false;
			}
			data.put("isLenovo", isLenovo);

			result.put("success", 1);
			result.put("data", data);
			session.write(new SocketMessage(
					"REP_DEVICE", result.toString(), msgIn.getSequence(), null));
		} catch (JSONException e) {
			e.printStackTrace();
			session.write(new SocketMessage(
					"REP_DEVICE", errorJsonWithMessage(99, "error get ams information"), msgIn.getSequence(), null));
		}
	}

	/**
	 * Nothing is kept per session, so closing a session needs no cleanup here.
	 */
	@Override
	public void closeSession(IoSession session) {}

}
