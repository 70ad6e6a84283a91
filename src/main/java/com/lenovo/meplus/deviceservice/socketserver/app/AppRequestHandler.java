/*
 * Answers app-management requests that arrive as socket messages and sends back "REP_APP" replies
 * that carry the request's sequence number. sendSocketMessage parses the message tag as JSON and
 * dispatches on its "action" field to one private handler. Query handlers merge installed-package
 * data from the PackageManager with rows from the content provider at AppUris.appUri. Install,
 * uninstall, visibility and update-notification requests go to the AppManageListener held by the
 * context, which must therefore be a MeplusSocketServer. Export and import copy a shell script
 * from raw resources, run it through execCmd and a local command server, and zip or unzip app data
 * under external storage. Every handler reads the context and resolver fields, which only
 * sendSocketMessage assigns.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.AppManageListener;
import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.FileSender;
import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketServer;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.socketserver.utils.AppUris;
import com.lenovo.meplus.deviceservice.socketserver.utils.FileUtils2;
import com.lenovo.meplus.deviceservice.socketserver.utils.RawResourceIds;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.SystemPropertyAccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves one kind of socket message; state is kept in the context and resolver fields, which each
 * call to sendSocketMessage overwrites before dispatching.
 */
public class AppRequestHandler extends RequestBase implements MessageCallback {

	/**
	 * Log tag used by every log call in this class.
	 */
	private static final String TAG = "REQ_APP";

	/**
	 * Taken from the context on each sendSocketMessage call; every provider query on
	 * AppUris.appUri goes through it.
	 */
	private ContentResolver resolver;

	/**
	 * Replaced on every sendSocketMessage call; installApp, uninstallApp, setAppVisibility and
	 * updateNotification cast it to MeplusSocketServer to reach the listener.
	 */
	Context context;

	/**
	 * Cached answer for isRooted: -1 means not yet checked, 1 means an su binary was found, 0
	 * means none. It is static, so one check serves all instances and is never redone.
	 */
	private static int rootState = -1;

	/**
	 * Projection for full-row provider queries in getAppList and getAppInfo; the handlers find
	 * each column by name with getColumnIndex, so the index comments only document positions in
	 * this array.
	 */
	private String[] columns = new String[] {
			"app_name",// 0
			"package_name",// 1
			"version_name",// 2
			"version_code",// 3
			"install_time",// 4
			"path",// 5
			"is_system",// 6
			"is_sdcard",// 7
			"size", // 8
			"icon", // 9
			"is_hidden", // 10
			"can_hide", // 11
			"ignore_update", // 12
			"can_move", // 13
			"sha1", // 14
			"cert_md5" // 15
	};

	/**
	 * Provider-side values for one package; getAppList keys these by package name and merges them
	 * into the package-manager entries.
	 */
	final class AppRecord {
		public String ignoreUpdate;
		public String canHide;
		public String iconPath;
		public String sha1;
		public String certMd5;
		public String canMove;
	}

	/**
	 * Builds one page of installed apps in three passes: provider rows into a map, launcher
	 * packages into a set, then installed packages from start to start + size, each becoming a
	 * JSON object. Example: with 50 packages, start "10" and size "20" give indices 10 to 29;
	 * start "40" and size "20" clamp end to 50. If either argument is empty, the whole list is
	 * returned.
	 */
	private void getAppList(IoSession session, SocketMessage message,
			String startArg, String sizeArg) {
		Map<String, AppRecord> canHideMap = new HashMap<String, AppRecord>();

		Cursor cursor = null;
		try {
			cursor = resolver.query(AppUris.appUri, columns, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int icon_index = cursor
						.getColumnIndex("icon");
				int packageName_index = cursor
						.getColumnIndex("package_name");
				int canHide_index = cursor
						.getColumnIndex("can_hide");
				int ignoreUpdate_index = cursor
						.getColumnIndex("ignore_update");
				int sha1_index = cursor
						.getColumnIndex("sha1");
				int cert_md5_index = cursor
						.getColumnIndex("cert_md5");
				// Computed once for all records in the map; the JSON output below recomputes
				// can_move for each package instead.
				String can_move = "n";
				if (hasMultipleStorage()) { // SD
					can_move = "y";
				}
				Log.d(TAG, "can move " + can_move);
				// When the provider returns several rows for one package, the last row wins,
				// because put replaces the earlier record.
				do {
					String packageName = cursor.getString(packageName_index);
					String iconPath = cursor.getString(icon_index);
					String canHide = cursor.getString(canHide_index);
					String ignoreUpdate = cursor.getString(ignoreUpdate_index);
					String sha1 = cursor.getString(sha1_index);
					String certMD5 = cursor.getString(cert_md5_index);
					AppRecord r = new AppRecord();
					r.canHide = canHide;
					r.iconPath = iconPath;
					r.ignoreUpdate = ignoreUpdate;
					r.canMove = can_move;
					r.sha1 = sha1;
					r.certMd5 = certMD5;
					canHideMap.put(packageName, r);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		// Collects every package with at least one MAIN/LAUNCHER activity; the map values are null
		// because only containsKey is used.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfoList = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		Map<String, String> inLauncher = new HashMap<String, String>();
		for (int i = 0, size = resolveInfoList.size(); i < size; i++) {
			ResolveInfo info = resolveInfoList.get(i);
			String packageName = info.activityInfo.applicationInfo.packageName;
			inLauncher.put(packageName, null);
		}

		// all apps on device
		List<PackageInfo> packageInfoList = context.getPackageManager()
				.getInstalledPackages(0);
		int size = packageInfoList.size();

		// Defaults cover the whole list; if only startArg parses, start moves while getNum stays
		// the full size, and the clamp below still stops at size.
		int start = 0;
		int getNum = size;
		try {
			if (!TextUtils.isEmpty(startArg) && !TextUtils.isEmpty(sizeArg)) {
				start = Integer.parseInt(startArg);
				getNum = Integer.parseInt(sizeArg);
			}
		} catch (NumberFormatException e) {
			Log.i(TAG, e.toString());
		}
		try {
			JSONArray jsonArray = new JSONArray();

			// Clamping end keeps get(i) inside the list; a start at or past size leaves the loop
			// empty and the reply holds no apps.
			int end = start + getNum;
			if (end > size) {
				end = size;
			}
			int thisnum = 0;
			PackageManager manager = context.getPackageManager();
			for (int i = start; i < end; i++) {
				PackageInfo packageInfo = packageInfoList.get(i);
				String appName = packageInfo.applicationInfo.loadLabel(manager)
						.toString();
				String packageName = packageInfo.packageName;
				String versionName = packageInfo.versionName;
				int versionCode = packageInfo.versionCode;
				long install_time = packageInfo.firstInstallTime;
				long lastUpdateTime = packageInfo.lastUpdateTime;
				String source_dir = packageInfo.applicationInfo.sourceDir;
				// not add MagicPlus
				if ("com.lenovo.magicplus".equalsIgnoreCase(packageName)) {
					continue;
				}

				// Counts only the packages actually written into the page, reported as "thisnum".
				thisnum++;
				JSONObject areaResult = new JSONObject();
				areaResult.put("app_name",
						appName);
				areaResult.put("package_name",
						packageName);
				areaResult.put("version_name",
						versionName);
				areaResult.put("version_code",
						String.valueOf(versionCode));
				// The value sent as install_time is lastUpdateTime; firstInstallTime is read but
				// not sent.
				areaResult.put("install_time",
						formatTimestamp(lastUpdateTime));
				// The FLAG_SYSTEM bit of the application flags decides is_system.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					areaResult.put("is_system",
							"n");
				} else {
					areaResult.put("is_system",
							"y");
				}
				// path, local_path and package_size are added only when the APK file exists;
				// otherwise the entry has none of the three.
				if (null != source_dir) {
					File apkFile = new File(source_dir);
					if (apkFile.exists()) {
						areaResult.put("path", source_dir);
						areaResult.put("local_path", source_dir);
						areaResult.put("package_size", apkFile.length());
					}
				}

				// A disabled application is reported as hidden.
				if (packageInfo.applicationInfo.enabled) {
					areaResult.put("is_hidden",
							"n");
				} else {
					areaResult.put("is_hidden",
							"y");
				}

				// FLAG_EXTERNAL_STORAGE marks apps installed on external storage.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
					areaResult.put("is_sdcard",
							"n");
				} else {
					areaResult.put("is_sdcard",
							"y");
				}
				if (inLauncher.containsKey(packageName)) {
					areaResult.put("is_inlauncher", "y");
				} else {
					areaResult.put("is_inlauncher", "n");
				}

				// hasMultipleStorage runs again for each package, querying storage volumes each
				// time.
				if (hasMultipleStorage()) { // SD
					areaResult.put("can_move",
							"y");
				} else {
					areaResult.put("can_move",
							"n");
				}

				// Provider fields are added only when a provider row exists for the package, and
				// icon only when that path points to an existing file.
				AppRecord record = canHideMap.get(packageName);
				if (null != record) {
					if (!TextUtils.isEmpty(record.iconPath)
							&& new File(record.iconPath).exists()) {
						areaResult.put("icon",
								record.iconPath);
					}
					areaResult.put("can_hide",
							record.canHide);
					areaResult.put(
							"ignore_update",
							record.ignoreUpdate);
					areaResult.put("sha1",
							record.sha1);
					areaResult.put(
							"cert_md5",
							record.certMd5);
				} 
				jsonArray.put(areaResult);
			}

			JSONObject jsonRestult = new JSONObject();
			jsonRestult.put("success", 1);
			// total is the installed package count minus one, matching the one package left out of
			// every page.
			size -= 1; // minus com.lenovo.magicplus
			jsonRestult.put("total", size);
			jsonRestult.put("thisnum", thisnum);
			jsonRestult.put("apps", jsonArray);

			// Reply body has success, total, thisnum and the apps array.
			SocketMessage apps = new SocketMessage(
					"REP_APP",
					jsonRestult.toString(), message.getSequence(), null);
			session.write(apps);
		} catch (JSONException e) {
			e.printStackTrace();
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							20010,
							"failed to get app information"), message
							.getSequence(), null));
		}
	} 

	/**
	 * Returns chosen provider columns for every app: body is a JSON array of column names used
	 * directly as the query projection, and each row becomes an object keyed by those names.
	 * Example: ["package_name","icon"] yields objects like {"package_name":...,"icon":...}.
	 * Exceptions other than JSONException reach the caller after the finally block closes the
	 * cursor.
	 */
	private void getAppFields(IoSession session, SocketMessage message,
			String body) {
		Cursor cursor = null;
		try {
			Log.d(TAG, "body " + body);
			JSONArray jsonField = new JSONArray(body);
			int count = jsonField.length();
			String[] field = new String[jsonField.length()];
			for (int i = 0; i < count; i++) {
				field[i] = jsonField.getString(i);
				Log.d(TAG, "######## " + field[i]);
			}
			JSONArray jsonArray = new JSONArray();
			cursor = resolver.query(AppUris.appUri, field, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Column positions are the same for every row, so they are looked up once before
				// the row loop.
				int[] index_table = new int[count];

				// create a index table
				for (int i = 0; i < field.length; i++) {
					index_table[i] = (cursor.getColumnIndex(field[i]));
				}

				do {
					JSONObject filedResult = new JSONObject();

					// Get each line's data
					String[] value = new String[count];
					for (int i = 0; i < count; i++) {
						value[i] = cursor.getString(index_table[i]);
						filedResult.put(field[i], value[i]);
					}
					jsonArray.put(filedResult);
				} while (cursor.moveToNext());
			}
			// With no rows, the reply still has success 1 and an empty apps array.
			JSONObject jsonRestult = new JSONObject();

			jsonRestult.put("success", 1);
			jsonRestult.put("apps", jsonArray);

			SocketMessage apps = new SocketMessage(
					"REP_APP",
					jsonRestult.toString(), message.getSequence(), null);
			session.write(apps);
		} catch (JSONException e) {
			Log.i(TAG, e.toString());
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							20010,
							"failed to get app information"), message
							.getSequence(), null));
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}

	/**
	 * Returns one app as a single JSON object that also carries success. Provider fields come from
	 * the first row matching the package name, the launcher flag from a launcher-activity search,
	 * and the rest from the installed package with exactly that name. If no installed package
	 * matches, or building the reply throws, error 20010 is sent.
	 */
	private void getAppInfo(IoSession session, SocketMessage message,
			String packageName) {
		String app_name = null, package_name = null, version_name = null, install_time = null, source_dir = null, icon = null, can_hide = null, ignore_update = null, can_move = null, sha1 = null, cert_md5 = null;
		int version_code = 0;

		Cursor cursor = null;

		try {
			cursor = resolver.query(AppUris.appUri, columns,
					"package_name" + "=?",
					new String[] { packageName }, null);

			if (cursor != null) {
				Log.d(TAG, "CURSOR is not null");
				// Only the first matching row is read.
				if (cursor.moveToFirst()) {
					icon = cursor.getString(cursor
							.getColumnIndex("icon"));
					can_hide = cursor
							.getString(cursor
									.getColumnIndex("can_hide"));
					ignore_update = cursor
							.getString(cursor
									.getColumnIndex("ignore_update"));
					can_move = cursor
							.getString(cursor
									.getColumnIndex("can_move"));
					sha1 = cursor
							.getString(cursor
									.getColumnIndex("sha1"));
					cert_md5 = cursor
							.getString(cursor
									.getColumnIndex("cert_md5"));
				}
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		boolean in_launcher = false;
		List<ResolveInfo> resolveInfoList = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		// Stops at the first launcher activity of the requested package.
		for (int i = 0, size = resolveInfoList.size(); i < size; i++) {
			ResolveInfo info = resolveInfoList.get(i);
			String defaultPackageName = info.activityInfo.applicationInfo.packageName;
			if (packageName.equals(defaultPackageName)) {
				in_launcher = true;
				break;
			}
		}

		// all apps on device
		List<PackageInfo> packageInfoList = context.getPackageManager()
				.getInstalledPackages(0);
		int size = packageInfoList.size();
		// Linear scan; non-matching packages are skipped with continue.
		for (int i = 0; i < size; i++) {
			try {
				PackageInfo packageInfo = packageInfoList.get(i);
				if (!packageName.equals(packageInfo.packageName)) {
					continue;
				}
				app_name = packageInfo.applicationInfo.loadLabel(
						context.getPackageManager()).toString();
				package_name = packageInfo.packageName;
				version_name = packageInfo.versionName;
				version_code = packageInfo.versionCode;
				long install_timestamp = packageInfo.firstInstallTime;
				long lastUpdateTime = packageInfo.lastUpdateTime;
				install_time = formatTimestamp(lastUpdateTime);
				source_dir = packageInfo.applicationInfo.sourceDir;

				JSONObject areaResult = new JSONObject();
				areaResult.put("app_name",
						app_name);
				areaResult.put("package_name",
						package_name);
				areaResult.put("version_name",
						version_name);
				areaResult.put("version_code",
						String.valueOf(version_code));
				areaResult.put("install_time",
						install_time);

				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					areaResult.put("is_system",
							"n");
				} else {
					areaResult.put("is_system",
							"y");
				}

				if (null != source_dir) {
					File apkFile = new File(source_dir);
					if (apkFile.exists()) {
						areaResult.put("path", source_dir);
						areaResult.put("local_path", source_dir);
						areaResult.put("package_size", apkFile.length());
					}
				}

				if (packageInfo.applicationInfo.enabled) {
					areaResult.put("is_hidden",
							"n");
				} else {
					areaResult.put("is_hidden",
							"y");
				}
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
					areaResult.put("is_sdcard",
							"n");
				} else {
					areaResult.put("is_sdcard",
							"y");
				}

				if (in_launcher) {
					areaResult.put("is_inlauncher", "y");
				} else {
					areaResult.put("is_inlauncher", "n");
				}
				
				// A provider icon path becomes a file-storage URL, otherwise an icon-endpoint URL.
				// Example: package "a.b" with no stored icon gives "/api/v1/app/icon/a.b";
				// URLEncoder also turns "/" into "%2F", so a whole path fits in one segment.
				if(!TextUtils.isEmpty(icon))
				{
					areaResult.put("icon", "/api/v1/file/storage/" + URLEncoder.encode(icon, "utf-8"));
				}
				else
				{
					areaResult.put("icon", "/api/v1/app/icon/"+URLEncoder.encode(package_name, "utf-8"));
				}
					
				areaResult.put("can_hide",
						can_hide);
				areaResult.put("ignore_update",
						ignore_update);
				areaResult.put("can_move",
						can_move);
				areaResult.put("sha1", sha1);
				areaResult.put(
						"cert_md5",
						cert_md5);
				areaResult.put("success", 1);

				SocketMessage apps = new SocketMessage(
						"REP_APP",
						areaResult.toString(), message.getSequence(), null);
				session.write(apps);
				// Returning here keeps the error reply at the end from being sent after a success.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after an exception: the search ends and the error reply below is sent.
			break;
		}

		session.write(new SocketMessage("REP_APP",
				errorJsonWithMessage(
						20010,
						"failed to get app information"), message
						.getSequence(), null));
	}

	/**
	 * Counts system and user apps; bit 1 of the flags is ApplicationInfo.FLAG_SYSTEM, the same
	 * test getAppList uses.
	 */
	private void getAppSummary(IoSession session, SocketMessage message) {
		List<PackageInfo> packageInfoList = context.getPackageManager()
				.getInstalledPackages(0);

		int size = packageInfoList.size();
		int system_app_count = 0;
		int user_app_count = 0;

		for (int i = 0; i < size; i++) {
			PackageInfo packageInfo = packageInfoList.get(i);
			if ((packageInfo.applicationInfo.flags & 1) != 0) {
				system_app_count++;
			} else {
				user_app_count++;
			}
		}

		try {
			JSONObject areaResult = new JSONObject();
			areaResult.put("success", 1);
			areaResult.put("system_app_count",
					system_app_count);
			areaResult.put("user_app_count", user_app_count);

			SocketMessage apps = new SocketMessage(
					"REP_APP",
					areaResult.toString(), message.getSequence(), null);
			session.write(apps);
		} catch (JSONException e) {
			e.printStackTrace();
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							20010,
							"failed to get app information"), message
							.getSequence(), null));
		}

	}

	/**
	 * Returns version codes for a list of package names separated by "|" or spaces. Example:
	 * "a.b|c.d" becomes ["a.b","c.d"]; the reply maps each installed one to its versionCode string
	 * next to success. Names that are not installed are simply absent. A null argument gives error
	 * 20352.
	 */
	private void getAppVersions(IoSession session, SocketMessage message,
			String packageNames) {
		try {
			if (null == packageNames) {
				session.write(new SocketMessage(
						"REP_APP",
						errorJsonWithMessage(
								20352,
								"invalid parameter"), message.getSequence(),
						null));
				return;
			}

			JSONObject jsonRestult = new JSONObject();
			jsonRestult.put("success", 1);

			String body = packageNames.replace("|", " ");
			if (null != body) {
				String[] nameList = body.split(" ");
				if (null != nameList && nameList.length > 0) {
					// Used as a set for fast membership tests while scanning all installed
					// packages.
					Map<String, Object> packageMap = new HashMap<String, Object>();

					for (String packageName : nameList) {
						packageMap.put(packageName, null);
					}

					List<PackageInfo> packageInfoList = context
							.getPackageManager().getInstalledPackages(0);

					int size = packageInfoList.size();
					for (int i = 0; i < size; i++) {
						PackageInfo packageInfo = packageInfoList.get(i);

						String packageName = packageInfo.packageName;
						if (packageMap.containsKey(packageName)) {
							int versionCode = packageInfo.versionCode;

							jsonRestult.put(packageName,
									String.valueOf(versionCode));
						}
					}

					session.write(new SocketMessage(
							"REP_APP",
							jsonRestult.toString(), message.getSequence(),
							null));
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		session.write(new SocketMessage("REP_APP",
				errorJsonWithMessage(
						20010,
						"failed to get app information"), message
						.getSequence(), null));

	}

	/**
	 * Sends one app's icon. A non-empty, existing provider icon file is streamed with FileSender,
	 * with filesize and mimetype in the header. Otherwise the PackageManager icon is encoded as
	 * PNG and attached as the message body. Error 20010 is sent when neither path produces data.
	 * The provider query is outside any try, so its exceptions reach the caller.
	 */
	private void getAppIcon(IoSession session, SocketMessage message,
			String packageName) {
		Cursor cursor = resolver.query(AppUris.appUri, new String[] { "icon" },
				"package_name" + "=?",
				new String[] { packageName }, null);
		
		// Stays true unless the stored icon file is usable and its send was started, so the
		// PackageManager icon is the fallback.
		boolean useCore = true;
		if (cursor != null && cursor.moveToFirst()) {
			String iconPath = cursor.getString(cursor.getColumnIndex("icon"));
			if (!TextUtils.isEmpty(iconPath)) {
				File coreFile = new File(iconPath);
				if (coreFile.exists()) {
					long fileSize = coreFile.length();
					if (fileSize > 0) {
						useCore = false;
						Log.i(TAG, "use sdcard icon data");

						try {
							String type = getMimeType(coreFile);

							JSONObject jsonObject = new JSONObject();

							jsonObject.put("filesize",
									String.valueOf(fileSize));
							jsonObject.put("mimetype", type);
							
							FileSender.sendFile(session,
									"REP_APP",
									jsonObject, message.getSequence(), iconPath, 0L);
						} catch (JSONException e) {
							e.printStackTrace();
							// A header failure drops back to the PackageManager icon.
							useCore = true;
						}
					} 
				}
			}
		}
		if (null != cursor) {
			cursor.close();
		}

		if (useCore) {
			Drawable icon = null;
			try {
				icon = context.getPackageManager().getApplicationIcon(
						packageName);
			} catch (PackageManager.NameNotFoundException e) {
				Log.i(TAG, e.toString());
			}
			if (icon != null) {
				BitmapDrawable bitmapDrawable = null;
				// Icons that are not BitmapDrawable instances fail this cast, and the request ends
				// with the error reply.
				try {
					bitmapDrawable = (BitmapDrawable) icon;
				} catch (ClassCastException e) {
					Log.i(TAG, e.toString());
				}
				if (bitmapDrawable != null) {
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 100 has no effect on the output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

						int size = stream.size();
						JSONObject jsonObject = new JSONObject();
						try {
							// This path names the length "size", while the file path above uses
							// "filesize".
							jsonObject
									.put("size", size);
							jsonObject.put("mimetype",
									"image/png");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						SocketMessage response = new SocketMessage(
								"REP_APP",
								jsonObject.toString(), message.getSequence(),
								stream.toByteArray());
						session.write(response);
						return;
					}
				}
			}
		} else {
			// the icon file has already been sent
			return;
		}

		session.write(new SocketMessage("REP_APP",
				errorJsonWithMessage(
						20010,
						"failed to get app information"), message
						.getSequence(), null));
	}

	/**
	 * Hands an install request to the AppManageListener. An empty file_path gives 20355, a missing
	 * listener gives 99, and a RemoteException gives 100. Success is sent as soon as onAppChanged
	 * returns, so the reply confirms the handoff, not the result of the install.
	 */
	private void installApp(IoSession session, SocketMessage message,
			String file_path, String src_device_id, String taskId,
			String location) {
		if (TextUtils.isEmpty(file_path)) {
			Log.i(TAG, "Install failed,return error code 20355");
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							20355,
							"invalid data"), message.getSequence(), null));
			return;
		}

		AppManageListener cb_ams = ((MeplusSocketServer) context)
				.getAppManageListener();
		if (null == cb_ams) {
			Log.d(TAG,
					"Install failed,return error code 99"
							+ ",task id=" + taskId + " src_device_id="
							+ src_device_id + " file_path=" + file_path);
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							99,
							"no working installer"), message.getSequence(),
					null));
			return;
		}

		try {
			cb_ams.onAppChanged(taskId, src_device_id, file_path, location);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(100,
							"installer failed to do request"),
					message.getSequence(), null));
			return;
		}
		Log.d(TAG, "Install,task id=" + taskId + " src_device_id="
				+ src_device_id + " file_path=" + file_path);

		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("success", 1);

			SocketMessage response = new SocketMessage(
					"REP_APP",
					jsonObject.toString(), message.getSequence(), null);
			session.write(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands an uninstall request to the AppManageListener through onAppStateChanged. The task id,
	 * device id and package name must all be non-empty, or 20352 is sent. The codes 99 and 100 and
	 * the success reply follow the same pattern as installApp.
	 */
	private void uninstallApp(IoSession session, SocketMessage message,
			String packageName, String src_device_id, String taskId) {
		if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(src_device_id)
				|| TextUtils.isEmpty(packageName)) {
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							20352,
							"invalid parameter"), message.getSequence(), null));
			return;
		}

		AppManageListener cb_ams = ((MeplusSocketServer) context)
				.getAppManageListener();
		if (null == cb_ams) {
			Log.d(TAG, "Delete,task id=" + taskId + " src_device_id="
					+ src_device_id + " package_name=" + packageName);
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							99,
							"no working installer"), message.getSequence(),
					null));
			return;
		}

		try {
			cb_ams.onAppStateChanged(taskId, src_device_id, packageName);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(100,
							"installer failed to do request"),
					message.getSequence(), null));
			return;
		}
		Log.d(TAG, "Delete,task id=" + taskId + " src_device_id="
				+ src_device_id + " package_name=" + packageName);

		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("success", 1);

			SocketMessage response = new SocketMessage(
					"REP_APP",
					jsonObject.toString(), message.getSequence(), null);
			session.write(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes a JSON array of package names and a task id to scanAppList. A result of 0 is replied
	 * as success, and any other result as error 100. An array that fails to parse leaves size at
	 * 0, and that case is reported as 99 "no working installer", the same as a missing listener.
	 */
	private void setAppVisibility(IoSession session, SocketMessage message,
			String packageNames, String taskId) {

		if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(packageNames)) {
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							20352,
							"invalid parameter"), message.getSequence(), null));
			return;
		}

		JSONArray jsonArray = null;
		int size = 0;
		try {
			jsonArray = new JSONArray(packageNames);
			size = jsonArray.length();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AppManageListener cb_ams = ((MeplusSocketServer) context)
				.getAppManageListener();
		if (null == cb_ams || size <= 0) {
			Log.d(TAG, "Install,task id=" + taskId + " names =" + packageNames);
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							99,
							"no working installer"), message.getSequence(),
					null));
			return;
		}

		String[] packageNameList = new String[size];
		// An element that cannot be read as a string is logged and left null in the array passed
		// on.
		for (int i = 0; i < size; i++) {
			try {
				packageNameList[i] = jsonArray.getString(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		int scanApp = 0;
		try {
			scanApp = cb_ams.scanAppList(taskId, packageNameList);
		} catch (RemoteException e) {
			e.printStackTrace();
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(100,
							"installer failed to do request"),
					message.getSequence(), null));
			return;
		}
		Log.d(TAG, "Install,task id=" + taskId + " names =" + packageNames);

		if (scanApp == 0) {
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("success", 1);

				SocketMessage response = new SocketMessage(
						"REP_APP",
						jsonObject.toString(), message.getSequence(), null);
				session.write(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			session.write(new SocketMessage(
					"REP_APP",
					errorJsonWithMessage(
							100,
							"installer failed to do request"), 
					message.getSequence(), null));
		}

	}

	/**
	 * Same flow as setAppVisibility but calls countAppItems. The dispatcher passes the request's
	 * "ignore" field as taskId. A return of 0 means success, and anything else is reported as
	 * error 100.
	 */
	private void updateNotification(IoSession session, SocketMessage message,
			String packageNames, String taskId) {

		if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(packageNames)) {
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							20352,
							"invalid parameter"), message.getSequence(), null));
			return;
		}

		JSONArray jsonArray = null;
		int size = 0;
		try {
			jsonArray = new JSONArray(packageNames);
			size = jsonArray.length();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AppManageListener cb_ams = ((MeplusSocketServer) context)
				.getAppManageListener();
		if (null == cb_ams || size <= 0) {
			Log.d(TAG, "Install,task id=" + taskId + " names =" + packageNames);
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(
							99,
							"no working installer"), message.getSequence(),
					null));
			return;
		}

		String[] packageNameList = new String[size];
		for (int i = 0; i < size; i++) {
			try {
				packageNameList[i] = jsonArray.getString(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		int countApp = 0;
		try {
			countApp = cb_ams.countAppItems(taskId, packageNameList);
		} catch (RemoteException e) {
			e.printStackTrace();
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(100,
							"installer failed to do request"),
					message.getSequence(), null));
			return;
		}
		Log.d(TAG, "Install,task id=" + taskId + " names =" + packageNames);

		if (countApp == 0) {
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("success", 1);

				SocketMessage response = new SocketMessage(
						"REP_APP",
						jsonObject.toString(), message.getSequence(), null);
				session.write(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			session.write(new SocketMessage(
					"REP_APP",
					errorJsonWithMessage(
							100,
							"installer failed to do request"), 
					message.getSequence(), null));
		}

	}

	/**
	 * Reports whether an su binary exists in any of five system directories; the first hit or a
	 * completed miss is cached in rootState, so later calls never touch the file system.
	 */
	public static boolean isRooted() {
		if (rootState == 1) {
			return true;
		} else if (rootState == 0) {
			return false;
		} else {
			String[] paths = { "/system/bin/", "/system/xbin/",
					"/system/sbin/", "/sbin/", "/vendor/bin/" };

			try {
				for (int i = 0; i < paths.length; i++) {
					File file = new File(paths[i] + "su");
					if (file != null && file.exists()) {
						rootState = 1;
						return true;
					}
				}
				// Cached as 0 only after all five paths were checked; an exception also caches 0.
				rootState = 0;
			} catch (Exception e) {
				rootState = 0;
			}
		}

		return false;

	}

	/**
	 * Runs a shell command through the external command server and waits for it to finish. It
	 * writes an inner script with the command and an outer script that runs the inner one with sh,
	 * then sends the outer script's path with sendNacCmd. If that is accepted, it polls a system
	 * property once per second, up to 120 times, about two minutes. Returns false if the scripts
	 * cannot be written, the server does not answer "success" or the wait times out; both scripts
	 * are deleted whenever they were written.
	 */
	final boolean execCmd(String cmd) {
		boolean flag = false;
		Log.d(TAG, "execCmdReal cmd " + cmd);
		long curtime = System.currentTimeMillis();
		// File names come from the current milliseconds; these paths match the files
		// openFileOutput creates, since it writes into getFilesDir.
		String cmdPath = this.context.getFilesDir().getPath() + "/" + curtime
				+ ".sh";
		String runCmdPath = this.context.getFilesDir().getPath() + "/"
				+ curtime + "r.sh";
		FileOutputStream fos = null;
		boolean written = false;
		try {
			// The property is set to false before the command and to true after it; the wait loop
			// below polls for that true.
			String newCmdString = "#!/system/bin/sh\n" + "export LD_LIBRARY_PATH=/vendor/lib:/system/lib:/sbin \n" + "setprop log.magicplussdk.cmd.done false\n"
					+  cmd + "\n";
			newCmdString = newCmdString + "setprop log.magicplussdk.cmd.done true\n";
			newCmdString = newCmdString + "echo endcmd\n";
			fos = this.context.openFileOutput(curtime + ".sh", this.context.MODE_PRIVATE);
			fos.write(newCmdString.getBytes());
			fos.flush();
			// The first stream is closed here because fos is reused for the second script; the
			// finally block only closes whichever stream fos holds last.
			fos.close();
			String cmdString = "#!/system/bin/sh\n" + "export LD_LIBRARY_PATH=/vendor/lib:/system/lib:/sbin \n" + "sh " + cmdPath+ "\n";
			fos = this.context.openFileOutput(curtime + "r.sh", this.context.MODE_PRIVATE);
			fos.write(cmdString.getBytes());
			fos.flush();
			written = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close of the outer script counts as not written, so nothing is run.
					written = false;
				}
			}
		}
		// nothing is run when the scripts could not be written
		if (!written) {
			return flag;
		}
		File cmdFile = new File(cmdPath);
		File runFile = new File(runCmdPath);

		// Both scripts are made executable for every user, not only the owner, because another
		// process runs them from the path it is given.
		cmdFile.setExecutable(true, false);
		runFile.setExecutable(true, false);
		flag = sendNacCmd(runCmdPath);
		if (flag) {
			int waitcount = 0;
			// 120 polls with 1-second sleeps cap the wait at about 120 seconds, plus the time each
			// property read takes.
			while (waitcount < 120
					&& !(SystemPropertyAccess.getProperty("log.magicplussdk.cmd.done", "false").equalsIgnoreCase("true")) ) {
				waitcount = waitcount + 1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "cmd done file loop");
			}
			Log.d(TAG, "cmd done");
			// Reset so the next call starts from false, even after a timeout.
			SystemPropertyAccess.setProperty("log.magicplussdk.cmd.done",  "false");
			if (waitcount >= 120) {
				flag = false;
			}
		}

		cmdFile.delete();
		runFile.delete();
		return flag;
	}

	private boolean sendNacCmd(String Cmd) {
		 Log.d(TAG, "sendNacCmd()--cmd---" + Cmd);
		 boolean isSuccess = false;
		 LocalSocket localSocket = null;
		 try {
	
			 Log.d(TAG, "sendNacCmd()--nac_server");
			 LocalSocketAddress address = new LocalSocketAddress("nac_server");
			 final LocalSocket socket = new LocalSocket();
			 localSocket = socket;
			 socket.connect(address);
			 final PrintWriter mWriter = new PrintWriter(socket.getOutputStream(), true);
			 final BufferedReader mReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	
			 mWriter.write(Cmd);
			 mWriter.flush();
			 int contloop = 0;
			 do {
				 if (mReader.ready()) {
					 Log.d(TAG, "#####isReady");								
					 // The reply is read in one chunk of up to 16 chars, enough to hold the
					 // "success" prefix; unread slots stay '\0' and do not affect startsWith.
					 char[] response = new char[16];
					 int len = mReader.read(response, 0, response.length);
					 Log.d(TAG, "#####len " + len);
					 if (len > 0) {
						 String str = String.copyValueOf(response);
						 Log.d(TAG, "#####" + str);
						 isSuccess = str.startsWith("success");
						 break;
					 }
				 } else {
					 try {
						 Thread.sleep(1000);
					 } catch (InterruptedException e) {
						 e.printStackTrace();
					 }
				 }
			 } while (++contloop < 600);

			 // A 3-second pause after the reply and before the streams are closed; only the
			 // local-socket path has it.
			 try {
				 Thread.sleep(3000);
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 }
			 mWriter.close();
			 mReader.close();
			 socket.close();
			 Log.d(TAG, "sendNacCmd()--nac_server = " + isSuccess);
			 return isSuccess;
		 } catch (IOException e) {
			 e.printStackTrace();
			 Log.d(TAG, "sendNacCmd IOException1: " + e);
			 if (localSocket != null) {
				 try {
					 localSocket.close();
				 } catch (IOException ce) {
					 ce.printStackTrace();
				 }
			 }
			 // Fallback channel, tried only when the local socket failed with an IOException.
			 Socket tcpSocket = null;
			
			 try {
				 Log.d(TAG, "sendNacCmd()-------127.0.0.1:30001");
				 final int NAC_PORT = 30001;
				 final Socket socket = new Socket("127.0.0.1", NAC_PORT);
				 tcpSocket = socket;
				
				 final PrintWriter mWriter = new PrintWriter(socket.getOutputStream(), true);
				 final BufferedReader mReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				
				 mWriter.write(Cmd);
				 mWriter.flush();
					
				 int contloop = 0;
				 do {
					 if (mReader.ready()) {
						 char[] response = new char[16];
						 int len = mReader.read(response, 0, response.length);
						 if (len > 0) {
							 String str = String.copyValueOf(response);
							 isSuccess = str.startsWith("success");
							 break;
						 }
					 } else {
						 try {
							 Thread.sleep(1000);
						 } catch (InterruptedException e1) {
							 e1.printStackTrace();
						 }
					 }
				 } while (++contloop < 600);
	
				 mWriter.close();
				 mReader.close();
				 socket.close();
				 Log.d(TAG, "sendNacCmd()---127.0.0.1:30001 " + isSuccess);
				 return isSuccess;
			 } catch (IOException e1) {
				 e1.printStackTrace();
				 Log.d(TAG, "sendNacCmd IOException1: " + e1);
				 if (tcpSocket != null) {
					 try {
						 tcpSocket.close();
					 } catch (IOException ce) {
						 ce.printStackTrace();
					 }
				 }
			 }
				
		 }
	
		 // Reached only when both channels threw IOException, so the result is false.
		 Log.d(TAG, "sendNacCmd()---finish " + isSuccess);
		 return isSuccess;
	}

	/**
	 * Copies input to output in 16 KiB chunks, flushing after each, and returns the byte count.
	 * Both streams are closed in every case, and after an exception the count holds the bytes
	 * written so far. A null stream returns 0 without closing the other one.
	 */
	private long copyStream(InputStream input, OutputStream output, File filecrate) {
		long count = 0;
		if (input == null || output == null) {
			return count;
		}

		try {
			int n = 0;
			byte[] buffer = new byte[16 * 1024];
			while ((n = input.read(buffer)) > 0) {
				output.write(buffer, 0, n);
				output.flush();

				if (n > 0) {
					count += n;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception : ", e);
		} finally {
			try {
				input.close();
				output.close();
			} catch (Exception ex) {
			}
		}
		return count;
	}
	
	  /**
	   * Passed to listFiles in copyDirectory, so it decides which directory entries are copied.
	   */
	  private FileFilter fileFilter = new ExistingFileFilter(this);

	
	/**
	 * Exports one app's data as a zip. The tag holds "srcinfo", a JSON string with name, pn, vc
	 * and optional dir and exclude. Steps: copy the export script if absent; check the target
	 * folder; for each installed package whose name matches pn (case ignored), run the script on
	 * its /data/data directory; write vc to versionCode; copy the listed external-storage folders;
	 * zip the folder; reply with the zip path and delete the folder. Missing required fields give
	 * 20352, and a missing zip gives 126.
	 */
	private void exportAppData(IoSession session, SocketMessage message) {
		String appData = message.getTag();
		try {
			JSONObject bodyObj = new JSONObject(appData);
			String srcinfo = bodyObj.getString("srcinfo");
			JSONObject srcinfoObj = new JSONObject(srcinfo);
			String name = srcinfoObj.getString("name");
			String pn = srcinfoObj.getString("pn");
			String version_code = srcinfoObj.getString("vc");
			// optString gives "" when a key is absent, so an absent dir skips the copy step.
			String dir = srcinfoObj.optString("dir");
			String excludes = srcinfoObj.optString("exclude");

			RawResourceIds res = new RawResourceIds(context);
			// Written from the raw resource only once; later calls reuse the existing file in the
			// files directory.
			File startFile = new File(context.getFilesDir().getPath(), "app_export_new");

			// Copy the start script if it doesn't exist
			if (!startFile.exists()) {
				try {
					int resid = res.getRawResourceId("R.raw.app_export_new");

					BufferedInputStream in = new BufferedInputStream(context.getResources()
							.openRawResource(resid));

					FileUtils2.writeStreamToFile(startFile.getAbsolutePath(), in);
					Log.i(TAG, "copy app_export");
				} catch (Exception e) {
					Log.e(TAG, "Error loading app_export", e);
				}
			}
			Log.d(TAG, "isRoot " + isRooted());
			List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);

			int size = packageInfoList.size();
			File sdcardFile = Environment.getExternalStorageDirectory();
			String appPath = sdcardFile + "/MagicPlusDefault/AppData/"
					+ pn;
			File appDataBase = new File(sdcardFile, "MagicPlusDefault/AppData");
			File appDir = new File(appPath);
			// Both checks use canonical paths. Example: pn "../other" resolves outside AppData and
			// is rejected with 20352; an empty pn leaves appDir as AppData itself, whose parent is
			// outside it, so that is rejected too.
			if (!isWithin(appDataBase, appDir) || !isWithin(appDataBase, appDir.getParentFile())) {
				session.write(new SocketMessage("REP_APP",
						errorJsonWithMessage(20352,
								"invalid parameter"), message.getSequence(), null));
				return;
			}
			for (int i = 0; i < size; i++) {
				PackageInfo packageInfo = packageInfoList.get(i);
				if (packageInfo.packageName.equalsIgnoreCase(pn)) {

					String dataPath = appPath + "/data/";
					Log.d(TAG, "#####data path " + dataPath);
					File file = new File(dataPath);
					if (!file.exists()) {
						file.mkdirs();
					}

					String source_dir = packageInfo.applicationInfo.sourceDir;
					if (!TextUtils.isEmpty(source_dir) && new File(source_dir).exists()) {
						StringBuffer cmd = new StringBuffer("");
						cmd.append("sh " + startFile.getPath() + " ");
						// Script arguments are the app's private data directory and the data
						// folder inside the export folder.
						cmd.append("/data/data" + "/" + packageInfo.packageName + " ");
						cmd.append(dataPath);
						Log.d(TAG, cmd.toString());
						Log.d(TAG, "#####result " + execCmd(cmd.toString()));
					}					
				}
			}

			// Save version_code
			try {
				// FileWriter creates or overwrites versionCode with the vc value; a write failure
				// is only logged and the export goes on.
				File versionFile = new File(appPath + "/versionCode");
				if (versionFile.exists()) {
					versionFile.createNewFile();
				}
				FileWriter fw = new FileWriter(versionFile);
				fw.write(version_code);
				fw.flush();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(dir)) {
				// copy dir to sdcard
				String[] dirs = dir.split(",");
				String[] exclude = excludes.split(",");
				String sdcardPath = appPath + "/sdcard/";
				File sdcardDir = new File(sdcardPath);
				if (!sdcardDir.exists()) {
					sdcardDir.mkdirs();
				}
				for (int i = 0; i < dirs.length; i++) {
					Log.d(TAG, "dir path " + dirs[i]);
					// Each entry is relative to the external storage root; an entry that resolves
					// outside that root, such as "../x", is skipped.
					File dirFile = new File(sdcardFile + "/" + dirs[i]);
					if (!isWithin(sdcardFile, dirFile)) {
						Log.d(TAG, "skip dir " + dirs[i]);
						continue;
					}
					copyDirectory(sdcardPath, dirFile, dirs[i], exclude);
				}
			}

			// zip dir
			String zipFileName = appPath.substring(0, appPath.length()) + ".zip";
			Log.d(TAG, "zipFileName " + zipFileName);
			try {
				// Zip failures are only logged; whether the zip file exists decides the reply.
				FileUtils2.zipFile(appPath, zipFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			File zipFile = new File(zipFileName);
			if (zipFile.exists()) {
				JSONObject file = new JSONObject();
				file.put("file_path", zipFileName);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("success", 1);
				jsonObject.put("data", file);

				SocketMessage response = new SocketMessage("REP_APP",
						jsonObject.toString(), message.getSequence(), null);
				session.write(response);

				// delete
				File filePath = new File(appPath);
				// The unzipped folder is removed only after a successful reply; on failure it is
				// left in place.
				FileUtils2.deleteRecursively(filePath, true);
			} else {
				Log.i(TAG, "error export app data");
				session.write(new SocketMessage("REP_APP",
						errorJsonWithMessage(126,
								"error export app data"), message.getSequence(), null));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(20352,
							"invalid parameter"), message.getSequence(), null));
		}
	}

	/**
	 * True when target is base or lies inside it, comparing canonical paths so ".." and symlinks
	 * are resolved first. The separator suffix stops a sibling from matching: "/a/bc" is not
	 * within "/a/b". Null input or an IOException returns false.
	 */
	private static boolean isWithin(File base, File target) {
		if (base == null || target == null) {
			return false;
		}
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True when external storage is not emulated (API 11 and up), or when more than one storage
	 * volume reports a non-zero size. Volumes come from StorageManager's getVolumeList and each
	 * volume's getPath, both called by reflection. A reflection failure keeps only the volumes
	 * counted before it.
	 */
	private boolean hasMultipleStorage() {
		boolean hasMultipleStorage = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (!Environment.isExternalStorageEmulated()) {
				hasMultipleStorage = true;
			}
		}

		if (!hasMultipleStorage) {
			String primaryStoragePath = Environment
					.getExternalStorageDirectory().getPath();

			StorageManager mStorageManager = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);

			int storageCount = 0;
			try {
				Method getVolumeList = StorageManager.class.getMethod(
						"getVolumeList", new Class[] {});
				/* Get storagePath list */
				Parcelable[] volumes = (Parcelable[]) getVolumeList.invoke(
						mStorageManager, new Object[] {});
				if (volumes != null) {
					int length = volumes.length;
					for (int i = 0; i < length; i++) {
						Parcelable volume = volumes[i];
						Method getPath = volume.getClass().getMethod("getPath",
								new Class[] {});
						String pathString = (String) getPath.invoke(volume,
								new Object[] {});
						if ((primaryStoragePath != null)
								&& (pathString != null)) {

							// The product is taken as long because int would overflow: 4,000,000
							// blocks of 4096 bytes is about 16.4e9 bytes, far above the int range.
							StatFs statFs = new StatFs(pathString);
							// because some system may has nosdcard but has the
							// path , so check it
							long size = (long) statFs.getBlockCount()
									* statFs.getBlockSize();
							if (size > 0) {
								storageCount++;
							}
						}
					}
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Exactly one sized volume means the primary storage only, so false.
			if (storageCount > 1) {
				hasMultipleStorage = true;
			} else {
				hasMultipleStorage = false;
			}
		}

		return hasMultipleStorage;
	}

	/**
	 * Starts importing app data from a zip file. The tag holds name, pn and file_path. It copies
	 * the import script if absent, makes the save folder under external storage, unzips the zip's
	 * top-level entries there, and starts an AppDataImportTask thread with the results. Success is
	 * sent right after the thread starts, before any import work is done. A missing zip gives
	 * 20352, other failures 20355, and bad JSON 20352.
	 */
	private void importAppData(IoSession session, SocketMessage message) {
		String appData = message.getTag();
		try {
			JSONObject bodyObj = new JSONObject(appData);
			String name = bodyObj.getString("name");
			String pn = bodyObj.getString("pn");
			String filePath = bodyObj.getString("file_path");			
			
			RawResourceIds res = new RawResourceIds(context);
			File filesFile = new File(context.getFilesDir().getPath(), "app_import");
			// Copy the start script if it doesn't exist
			if (!filesFile.exists()) {
				try {
					int resid = res.getRawResourceId("R.raw.app_import");

					BufferedInputStream in = new BufferedInputStream(context.getResources()
							.openRawResource(resid));

					FileUtils2.writeStreamToFile(filesFile.getAbsolutePath(), in);
					Log.d(TAG, "copy app_import");
				} catch (Exception e) {
					Log.e(TAG, "Error loading app_import", e);
				}
			}

			File storageRoot = Environment.getExternalStorageDirectory();
			String savePath = storageRoot + "/MagicPlusDefault/";
			File f = new File(savePath);
			// mkdir creates only the last path level; its result is not checked, and later
			// failures fall to the 20355 reply.
			if (!f.isDirectory()) {
				f.mkdir();
			}
			
			Log.d(TAG, "save path " + savePath);
			
			try {
				File zipFile = new File(filePath);
				Log.d(TAG, "zip " + zipFile.exists());
				if (zipFile.exists()) {
					ArrayList<String> fileFullNameList = FileUtils2.unzipTopLevelEntries(filePath, savePath);
					Log.d(TAG, "fileFullNameList " + fileFullNameList.size());
					// The thread gets the handler, the unzipped names, the import script, pn, the
					// storage root, the zip and name; the reply below does not wait for it.
					Thread tr = new Thread(new AppDataImportTask(this, fileFullNameList, filesFile, pn, storageRoot, zipFile, name));
					tr.start();
					
					// reply
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success", 1);
					
					SocketMessage response = new SocketMessage(
							"REP_APP",
							jsonObject.toString(), message.getSequence(), null);
					session.write(response);			
				} else {
					session.write(new SocketMessage("REP_APP",
							errorJsonWithMessage(20352,
									"invalid parameter"), message.getSequence(), null));
				}
			} catch (Exception e) {
				e.printStackTrace();
				session.write(new SocketMessage("REP_APP",
						errorJsonWithMessage(20355,
								"invalid data"), message.getSequence(), null));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(20352,
							"invalid parameter"), message.getSequence(), null));
		}
	}

	/**
	 * Entry point: stores the context and resolver, parses the tag and dispatches on "action",
	 * compared without case. A missing required field makes getString throw JSONException,
	 * answered with 20352; an unknown action gives 20353. The time spent is logged for handled
	 * actions.
	 */
	@Override
	public void sendSocketMessage(Context context, IoSession session,
			SocketMessage message) throws IOException {
		long startTime = System.currentTimeMillis();

		// Assigned before dispatch because every handler reads these fields instead of taking them
		// as parameters.
		this.context = context;

		resolver = context.getContentResolver();
		String content = message.getTag();
		try {
			Log.d(TAG, "handle, parameters:" + content);

			JSONObject jsonObject = new JSONObject(content);
			String accessAction = jsonObject.getString("action");
			if ("get_apps".equalsIgnoreCase(accessAction)) {
				String startArg = jsonObject
						.getString("start");
				String sizeArg = jsonObject
						.getString("size");

				getAppList(session, message, startArg, sizeArg);

			} else if ("get_appinfo"
					.equalsIgnoreCase(accessAction)) {
				String field = jsonObject
						.getString("fields");
				Log.d(TAG, "field " + field);
				getAppFields(session, message, field);
			} else if ("get_summary"
					.equalsIgnoreCase(accessAction)) {
				getAppSummary(session, message);
			} else if ("get_version"
					.equalsIgnoreCase(accessAction)) {
				String packageNames = jsonObject
						.getString("package_names");
				getAppVersions(session, message, packageNames);
			} else if ("get_icon"
					.equalsIgnoreCase(accessAction)) {
				String packageName = jsonObject
						.getString("package_name");
				getAppIcon(session, message, packageName);
			} else if ("get_app"
					.equalsIgnoreCase(accessAction)) {
				String packageName = jsonObject
						.getString("package_name");
				getAppInfo(session, message, packageName);
			} else if ("do_visibility"
					.equalsIgnoreCase(accessAction)) {
				String packageNames = jsonObject
						.getString("package_names");
				String taskId = jsonObject
						.getString("handle");
				setAppVisibility(session, message, packageNames, taskId);
			} else if ("do_install"
					.equalsIgnoreCase(accessAction)) {
				String file_path = jsonObject
						.getString("file_path");
				String src_device_id = jsonObject
						.getString("device_id");
				String taskId = jsonObject
						.getString("task_id");
				String location = jsonObject
						.getString("location");

				installApp(session, message, file_path, src_device_id, taskId,
						location);
			} else if ("do_uninstall"
					.equalsIgnoreCase(accessAction)) {
				String src_device_id = jsonObject
						.getString("device_id");
				String taskId = jsonObject
						.getString("task_id");
				String packageName = jsonObject
						.getString("package_name");
				uninstallApp(session, message, packageName, src_device_id,
						taskId);
			} else if ("update_notification"
					.equalsIgnoreCase(accessAction)) {
				String packageNames = jsonObject
						.getString("package_names");
				// The "ignore" value is passed to updateNotification in the taskId position.
				String ignore_update = jsonObject
						.getString("ignore");
				updateNotification(session, message, packageNames,
						ignore_update);
			} else if ("export"
					.equalsIgnoreCase(accessAction)) {
				// export app data
				exportAppData(session, message);
			} else if ("import"
					.equalsIgnoreCase(accessAction)) {
				importAppData(session, message);
			} else {
				session.write(new SocketMessage(
						"REP_APP",
						errorJsonWithMessage(
								20353,
								"invalid action"),
						message.getSequence(), null));
			}

			Log.d(TAG,
					accessAction + "***cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (JSONException e) {
			Log.d(TAG, "parse params exception:" + e.toString());
			session.write(new SocketMessage("REP_APP",
					errorJsonWithMessage(20352,
							"invalid parameter"), message.getSequence(), null));
		}
	}

	/**
	 * Core messages are accepted and ignored.
	 */
	@Override
	public void sendCoreMessage(Context context, IoSession session,
			CoreMessage message) throws IOException {
	}

	/**
	 * No per-session state is kept, so closing needs no cleanup.
	 */
	@Override
	public void closeSession(IoSession session) {
	}
	
	
	/**
	 * Copies f into the directory dstFile under the same name, deleting any existing file first;
	 * copyStream closes both streams. Failures such as a missing destination folder are only
	 * logged.
	 */
	private void copyFile(String dstFile, File f) {
		try {
			String fileName = f.getName();
			File rsFile = new File(dstFile + "/" + fileName);
			if (rsFile != null) {
				if (rsFile.exists()) {
					rsFile.delete();
				}
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(rsFile));
				BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(f));
				copyStream(in, out, rsFile);
			}
		} catch (Exception e) {
			Log.d(TAG, "############Exception " + e.getMessage());
		}
	}

	void copyDirectory(String dstPath, File f,
			String targetFilePath, String[] excludes) {
		if (!f.exists()) {
			return;
		}

		// listFiles returns null when f is not a readable directory, so the method returns before
		// creating the destination folder.
		File[] items = f.listFiles(fileFilter);
		String filePath = dstPath + "/" + targetFilePath;
		if (null == items)
			return;
		File desFileDir = new File(filePath);
		if (!desFileDir.exists()) {
			desFileDir.mkdirs();
		}
		for (File item : items) {
			if (item.exists()) {
				if (item.isDirectory()) {
					// With no excludes, null is passed down and every subfolder is copied.
					if (excludes == null) {
						copyDirectory(filePath, item, item.getName(), null);
					} else {
						boolean match = false;
						for (int i = 0; i < excludes.length; i++) {
							if (excludes[i].contains("/*/")) {
								int index = excludes[i].indexOf("/*/");
								String endString = excludes[i].substring(
										index + 2, excludes[i].length());
								if (item.getPath().endsWith(endString)) {
									match = true;
									break;
								}
							}
						}

						if (match) {
							Log.d(TAG, "exclude : " + item.getPath());
						} else {
							// The same excludes apply at every depth of the recursion.
							copyDirectory(filePath, item, item.getName(),
									excludes);
						}
					}
				} else {
					copyFile(filePath, item);
				}
			}

		}
	}
}
