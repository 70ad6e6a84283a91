/*
 * Serves GET requests of the form /api/v1/backup/<type> by listing photos, videos, music or
 * installed apps as JSON. _doGet splits the request path, checks the api, v1 and backup prefix,
 * and hands off to one of four builders by the fourth segment. Each builder queries MediaStore
 * through the inherited resolver, or the PackageManager through the inherited context. It turns
 * each row into an object holding the full path, size, dates and a download URL under
 * /api/v1/file/storage, then writes one envelope with success, total, thisnum and data. JSON
 * failures fall back to an error body from doGenerateErr.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupServlet extends BaseServlet {

	private static final String TAG = "BackupServlet";

	private static final long serialVersionUID = -6595858236469574029L;
	private static final String FULL_PATH = "full_path";
	private static final String APP_NAME = "app_name";
	private static final String PACKAGE_NAME = "package_name";
	private static final String VERSION_CODE = "version_code";

	private static final String DATA_TAKEN = "date_taken";
	private static final String DATA_MODIFY = "date_modify";
	private static final String SIZE = "size";
	private static final String URL = "url";

	/**
	 * Sorting by DATE_TAKEN descending puts the newest items first; the video order below works
	 * the same way.
	 */
	private static final String PHOTO_SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN
			+ " desc";
	private static final String VIDEO_SORT_ORDER = MediaStore.Video.Media.DATE_TAKEN
			+ " desc";
	private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Filter for the photo query: a row matches when its lowercased path contains any of these
	 * folder segments, so /sdcard/DCIM/100/a.jpg matches through '%/dcim/%' whatever its case, and
	 * images in other folders are not listed.
	 */
	private static final String camerawhere = "lower(" + MediaStore.Images.ImageColumns.DATA + ") LIKE '%/photo/%' OR "
			+ "lower(" + MediaStore.Images.ImageColumns.DATA + ") LIKE '%/camera/%' OR "
			+ "lower(" + MediaStore.Images.ImageColumns.DATA + ") LIKE '%/my pictures/%' OR "
			+ "lower(" + MediaStore.Images.ImageColumns.DATA + ") LIKE '%/dcim/%'";
	/**
	 * Same case-insensitive folder filter for the video query, with its own set of segments.
	 */
	private static final String video_camerawhere = "lower(" + MediaStore.Video.VideoColumns.DATA + ") LIKE '%/camera/videos/%' OR "
			+ "lower(" + MediaStore.Video.VideoColumns.DATA + ") LIKE '%/video/%' OR "
			+ "lower(" + MediaStore.Video.VideoColumns.DATA + ") LIKE '%/dcim/%' OR "
			+ "lower(" + MediaStore.Video.VideoColumns.DATA + ") LIKE '%/my videos/%'";
	/**
	 * Columns read per photo; doGetPhotos looks up the path, both dates and the size by these
	 * names.
	 */
	private static final String[] photo_projection = { MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED,
		MediaStore.Images.Media.DATE_TAKEN, MediaStore.Video.Media.SIZE };
		
	private static final String[] video_projection = { MediaStore.Video.Media._ID,
		MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA,
		MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DATE_TAKEN };		
		
	/**
	 * DATE_ADDED is fetched because music entries report the date added where photos report the
	 * date taken.
	 */
	private static final String[] music_projection = { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED,
		MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE };

	/**
	 * Lists installed packages, leaving out system apps and one named package, with label, package
	 * name and version code. The APK path, download URL and size are added only when sourceDir
	 * names a file that exists. count tracks appended entries, so an entry whose JSON fails is
	 * missing from both data and total.
	 */
	private void doGetApps(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		int packageCount = packages.size();
		String packageName;
		String appName;
		int versionCode;
		String fullPath;
		File file;
		JSONObject appInfo;
		JSONArray appInfos = new JSONArray();
		PackageManager pm = context.getPackageManager();
		int count = 0;
		for (int i = 0; i < packageCount; i++) {
			PackageInfo packageInfo = packages.get(i);
			packageName = packageInfo.packageName;
			// skip system packages and this app itself
			if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != 0
					|| "com.lenovo.magicplus".equalsIgnoreCase(packageName) ) {
					continue;
				
			}
			appName = packageInfo.applicationInfo.loadLabel(pm).toString();
			versionCode = packageInfo.versionCode;
			fullPath = packageInfo.applicationInfo.sourceDir;
			try {
				appInfo = new JSONObject();
				appInfo.put(APP_NAME, appName);
				appInfo.put(PACKAGE_NAME, packageName);
				appInfo.put(VERSION_CODE, versionCode);
				if (fullPath != null) {
					file = new File(fullPath);
					if (file.exists()) {
						appInfo.put(FULL_PATH, fullPath);
						// URLEncoder encodes the whole path, slashes included, so /data/app/a
						// b.apk becomes %2Fdata%2Fapp%2Fa+b.apk and travels as one segment after
						// the prefix.
						appInfo.put(URL, "/api/v1/file/storage/" 
								+ URLEncoder.encode(fullPath, "utf-8"));
						// File.length gives the APK size in bytes.
						appInfo.put(SIZE, file.length());
					}
				}
				appInfos.put(appInfo);
				count++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject result = new JSONObject();
			result.put("success", 1);
			// total and thisnum are the same because every entry goes out in one response.
			result.put("total", count);
			result.put("thisnum", count);
			result.put("data", appInfos);
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getWriter().write(result.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			resp.getWriter().write(
					doGenerateErr(ERROR_FAILED_GET_APP,
							"error get backup apps information"));
		}
	}
	
	/**
	 * Lists every audio row on external storage with no filter or sort order. The raw column
	 * strings are passed through unconverted, and DATE_ADDED is sent under the date_taken key.
	 */
	private void doGetMusics(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		Log.d(TAG,"doGetMusic");	
		int count = 0;
		int columnIndex;
		int sizeColumn;
		int date_add;
		int date_modify;	

		Cursor cursor;
		String pathStr = null;
		String size = null;
		String date_add_str = null;
		String date_modify_str = null;

		// Get all music
		try {
			JSONArray array = new JSONArray();
			cursor = resolver.query(musicUri, music_projection, null, null,
					null);
			if (null != cursor) {
				// moveToFirst is false on an empty result, which leaves data empty and count at 0.
				if (cursor.moveToFirst()) {
					// Column indexes are looked up once before the loop because they are the same
					// for every row.
					columnIndex = cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA);
					sizeColumn = cursor
							.getColumnIndex(MediaStore.Audio.Media.SIZE);
					date_add = cursor.
							getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
					date_modify = cursor
							.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);

					do {
						pathStr = cursor.getString(columnIndex);
						size = cursor.getString(sizeColumn);
						date_add_str = cursor.getString(date_add);
						date_modify_str = cursor.getString(date_modify);
						JSONObject json = new JSONObject();
						json.put(FULL_PATH, pathStr);
						json.put(DATA_TAKEN, date_add_str);
						json.put(DATA_MODIFY, date_modify_str);
						json.put(SIZE, size);
						json.put(URL, "/api/v1/file/storage" + URLEncoder.encode(pathStr, "utf-8"));
						array.put(json);
					} while (cursor.moveToNext());
				}
				// count is the cursor's row count, read before the cursor is closed.
				count = cursor.getCount();
				cursor.close();
			}
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("thisnum", count);
			jsonObj.put("total", count);
			jsonObj.put("data", array);
			jsonObj.put("success", 1);
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getWriter().write(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			resp.getWriter()
					.write(doGenerateErr(ERROR_FAILED_GET_MUSIC,
							"error get backup music information"));
		}
	}

	/**
	 * Lists camera-folder images, newest first. A row whose file is missing or empty is not
	 * listed. Instead, a media-scan broadcast is sent for its path so MediaStore can update the
	 * entry, and the row is counted so it can be left out of the totals. A null cursor, or a
	 * failure building the final envelope, ends in the photo error response.
	 */
	private void doGetPhotos(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		Cursor cursor = resolver.query(imagesUri, photo_projection, camerawhere,
				null, PHOTO_SORT_ORDER);
		if (null != cursor) {
			int count = 0;
			JSONObject json;
			JSONArray array = new JSONArray();
			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				int dateIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
				int dateModifiedIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
				int sizeIndex = cursor
						.getColumnIndex(MediaStore.Video.Media.SIZE);
				do {
					String filePath = cursor.getString(columnIndex);
					Long size = cursor.getLong(sizeIndex);
					Long date_taken = cursor.getLong(dateIndex);
					Long date_modified = cursor.getLong(dateModifiedIndex);
					String dataTakenDate = millisToUTCDate(date_taken);
					// MediaStore stores DATE_MODIFIED in seconds and DATE_TAKEN in milliseconds,
					// so only the modified value is scaled: 1500 s becomes 1,500,000 ms before the
					// same conversion.
					String dataModifyDate = millisToUTCDate(date_modified * 1000L);
					try {
						json = new JSONObject();
						json.put(FULL_PATH, filePath);

						File file = new File(filePath); 
						// The exists check runs first, so an absent file and a zero-byte file both
						// take the rescan branch.
						if (!file.exists() || file.length() <= 0) {
							// missing or empty file: ask the media scanner to refresh it
							Uri uri = Uri.fromFile(file);
							Intent updateIntent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri); 
							context.sendBroadcast(updateIntent);
							// This count holds skipped rows, not listed ones.
							count++;

						} else {
							json.put(DATA_TAKEN, dataTakenDate);
							json.put(DATA_MODIFY, dataModifyDate);
							json.put(SIZE, size);
							json.put(URL, "/api/v1/file/storage"
									+ URLEncoder.encode(filePath, "utf-8"));
							array.put(json);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}

			int totalCount = cursor.getCount();
			cursor.close();
			try {
				json = new JSONObject();
				// Example: 10 matching rows with 2 missing files give totalCount 10, count 2, and
				// a total and thisnum of 8.
				json.put("thisnum", totalCount - count);
				json.put("total", totalCount - count);
				json.put("data", array);
				json.put("success", 1);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().write(json.toString());
				// Returning here keeps the error body below from being appended after a successful
				// response.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when the query returns no cursor or the envelope could not be built.
		resp.getWriter()
				.write(doGenerateErr(ERROR_FAILED_GET_PHOTO,
						"error get backup photo information"));
	}

	/**
	 * Follows the photo pattern, but every matching row is listed without checking the file on
	 * disk, so the totals equal the cursor's row count.
	 */
	private void doGetVideos(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Cursor cursor = resolver.query(videoUri, video_projection, video_camerawhere,
				null, VIDEO_SORT_ORDER);
		if (null != cursor) {
			JSONObject json;
			JSONArray array = new JSONArray();
			if (cursor.moveToFirst()) {
				int columIndex = cursor
						.getColumnIndex(MediaStore.Video.Media.DATA);
				int sizeColumn = cursor
						.getColumnIndex(MediaStore.Video.Media.SIZE);
				int dateColumn = cursor
						.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
				int dateModifiedColumn = cursor
						.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
				do {
					String filePath = cursor.getString(columIndex);
					Long size = cursor.getLong(sizeColumn);
					Long date_taken = cursor.getLong(dateColumn);
					Long date_modified = cursor.getLong(dateModifiedColumn);
					String dataTakenDate = millisToUTCDate(date_taken);
					// Same seconds-to-milliseconds scaling of DATE_MODIFIED as for photos.
					String dataModifyDate = millisToUTCDate(date_modified * 1000L);
					try {
						json = new JSONObject();
						json.put(FULL_PATH, filePath);
						json.put(DATA_TAKEN, dataTakenDate);
						json.put(DATA_MODIFY, dataModifyDate);
						json.put(SIZE, size);
						json.put(URL, "/api/v1/file/storage"
								+ URLEncoder.encode(filePath, "utf-8"));
						array.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());

			}
			int count = cursor.getCount();
			cursor.close();
			try {
				json  = new JSONObject();
				json.put("thisnum", count);
				json.put("total", count);
				json.put("data", array);
				json.put("success", 1);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().write(json.toString());
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		resp.getWriter()
				.write(doGenerateErr(ERROR_FAILED_GET_VIDEO,
						"error get backup video information"));
	}

	/**
	 * StringTokenizer skips empty segments, so the leading slash of /api/v1/backup/photo yields
	 * the tokens api, v1, backup and photo. Headers are set before dispatch so every branch,
	 * errors included, goes out as UTF-8 with a wildcard CORS origin.
	 */
	@Override
	public void _doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		long timestart = System.currentTimeMillis();
		String uri = req.getRequestURI();
		Log.d(TAG, "doGet " + uri);
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html");
		resp.setHeader("Access-Control-Allow-Origin", "*");
		StringTokenizer st = new StringTokenizer(uri, "/");
		String api = st.nextToken(); // "api"
		String v1 = st.nextToken();
		String back = st.nextToken();
		String type = null;
		if("api".equalsIgnoreCase(api) && "v1".equalsIgnoreCase(v1)
				&& "backup".equalsIgnoreCase(back)){
			// A missing fourth segment leaves type null; no branch matches null, so the request
			// gets the invalid parameter error.
			try {
				type = st.nextToken();
			} catch (NoSuchElementException e) {

			}
			if ("photo".equalsIgnoreCase(type)) {
				doGetPhotos(req, resp);
			} else if ("video".equalsIgnoreCase(type)) {
				doGetVideos(req, resp);
			} else if ("app".equalsIgnoreCase(type)) {
				doGetApps(req, resp);
			} else if ("music".equalsIgnoreCase(type)) {
				doGetMusics(req, resp);
			}else {
				//parameters error
				resp.getWriter().write(doGenerateErr(
				                    ERROR_INVALID_PARAMETER,
									"invalid parameter"));
				return;
			}
			// Elapsed time is logged only when a known type was handled.
			Log.d(TAG, "time used " + (System.currentTimeMillis() - timestart));
		} else {
			//parameters error
			resp.getWriter().write(doGenerateErr(
			                    ERROR_INVALID_PARAMETER,
								"invalid parameter"));
		}
	}

}
