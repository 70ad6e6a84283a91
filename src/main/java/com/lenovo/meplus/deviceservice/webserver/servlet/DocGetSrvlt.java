/*
 * Serves document metadata as JSON under /api/v1/doc/. With no trailing id, it scans every storage
 * volume through DocumentHandler and returns the count and list. With a numeric id, it looks the
 * file up in MediaStore and builds one record whose keys come from the project array, in order.
 * POST only sets headers and returns an empty body.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.app.DocumentHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocGetSrvlt extends BaseServlet {

	private static final long serialVersionUID = 4106330640219995024L;
	private static final String TAG = "DocGetSrvlt";

	private static final String DOCS = "docs";

	private static final String FILE_ID = "file_id";

	private static final String FILE_NAME = "file_name";

	private static final String FILE_SIZE = "file_size";

	private static final String FILE_HASH = "file_hash";

	private static final String FILE_EXT = "file_ext";

	private static final String FILE_TYPE = "file_type";

	private static final String FILE_MIMETYPE = "file_mimetype";

	private static final String FILE_DEVICE_PATH = "file_device_path";

	private static final String FILE_SAVE_STATUS = "file_save_status";

	private static final String FILE_STOREKEY = "file_storekey";

	private static final String FILE_TITLE = "file_title";

	private static final String FILE_URI = "file_uri";

	private static final String FILE_CREATETIME = "file_createtime";

	private static final String FILE_DOMAIN = "file_domain";

	private static final String FILE_UPLOADTIME = "file_uploadtime";

	private static final String FILE_EDITTIME = "file_edittime";

	/**
	 * The order here must match the values array in doGetDocByFileId, because the two are paired
	 * by index. FILE_TITLE is left out and added separately.
	 */
	private String[] project = new String[] {
		FILE_ID, FILE_NAME, FILE_SIZE, FILE_HASH, FILE_EXT, FILE_TYPE, FILE_MIMETYPE, FILE_DEVICE_PATH,
		FILE_SAVE_STATUS, FILE_STOREKEY, FILE_DOMAIN, FILE_URI, FILE_CREATETIME, FILE_UPLOADTIME, FILE_EDITTIME};

	@Override
	public void _doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = request.getRequestURI();
		Log.d(TAG, "docServlet doGet "+ url);
		String servletName = "/api/v1/doc/";
		int index = url.indexOf(servletName);
		Log.d(TAG, "index " + index);
		// The text after "/api/v1/doc/" picks the action. Empty lists everything, digits look up
		// one id, and anything else, such as "12/3", gets no body.
		String realUri = url.substring(index + servletName.length());
		Log.d(TAG, "real uri is " + realUri);
		response.setHeader("Access-Control-Allow-Origin","*");
		if (realUri == null || realUri.isEmpty()) {
			doGetAllDoc(request, response);
		} else if (TextUtils.isDigitsOnly(realUri)) {
			doGetDocByFileId(realUri, request, response);
		}
	}

	@Override
	public void _doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = request.getRequestURI();
		Log.d(TAG, "docServlet doPost "+ url);
		response.setHeader("Access-Control-Allow-Origin","*");
		response.setContentType("text/html");
		response.setStatus(HttpServletResponse.SC_OK);
	}


	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Volume paths come from the hidden StorageManager.getVolumeList through reflection. If that
	 * method does not exist, only the primary external storage is scanned. Any other reflection
	 * failure yields error 20653.
	 */
	public void doGetAllDoc(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		List<String> paths = new ArrayList<String>();
		JSONArray docs = new JSONArray();
		try {
			// getVolumeList is hidden API, so it is called by reflection
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			for (Parcelable volume : (Parcelable[]) StorageManager.class.getMethod("getVolumeList").invoke(sm)) {
				paths.add((String) volume.getClass().getMethod("getPath").invoke(volume));
			}
		} catch (NoSuchMethodException e) {
			paths.add(Environment.getExternalStorageDirectory().getPath());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			response.getWriter().write(doGenerateErr(20653, "failed to get document"));
			return;
		}
		for (String path : paths) {
			try {
				StatFs statFs = new StatFs(path);
				// The cast to long comes before the multiply so that large volumes do not overflow
				// int. For example, 2,000,000 blocks of 4096 bytes is about 8.2e9, past the int
				// range. Volumes reporting zero bytes are skipped.
				if ((long) statFs.getBlockCount() * statFs.getBlockSize() > 0) {
					// The same docs array is passed for every volume, and TOTAL is its length
					// after all scans. A failure on one volume is logged and the rest are still
					// scanned.
					new DocumentHandler().scanFiles(new File(path), 0, docs);
				}
			} catch (RuntimeException e) {
				Log.i(TAG, e.toString());
			}
		}
		try {
			response.getWriter().write(new JSONObject().put(TOTAL, docs.length()).put(DATA, docs).toString());
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	public void doGetDocByFileId(String fileId, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		String host = request.getParameter("host");
		if (TextUtils.isEmpty(host)) {
			// Without a host parameter, the host is rebuilt from the address and port that
			// received this request.
			host = "http://" + request.getLocalAddr() + ":" + request.getLocalPort();
		}
		// The id is bound as a selection argument against the external MediaStore files table. A
		// missing cursor or no row yields error 20652, and the cursor is still closed in finally.
		Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), null,
				BaseColumns._ID + "=?", new String[] {fileId}, null);
		try {
			if (cursor == null || !cursor.moveToFirst()) {
				response.getWriter().write(doGenerateErr(20652, "not find the document"));
				return;
			}
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
			// MediaStore times are in seconds, and appending "000" turns them into a milliseconds
			// string, e.g. "123" becomes "123000". The edit time fills both the upload and edit
			// slots. The extension is the text after the last '.', so a path with no dot gives the
			// whole path.
			String editTime = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) + "000";
			// in the order of project
			String[] values = {fileId, cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)),
				cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)), Integer.toString(new File(path).hashCode()),
				path.substring(path.lastIndexOf('.') + 1), "document",
				cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)), path, "1", "A", host,
				FILE_STORAGE + URLEncoder.encode(path, "utf-8"),
				cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED)) + "000", editTime, editTime};
			// All values are put as strings, including size and times.
			JSONObject doc = new JSONObject();
			for (int i = 0; i < project.length; i++) {
				doc.put(project[i], values[i]);
			}
			doc.put(FILE_TITLE, cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
			response.getWriter().write(new JSONObject().put(DATA, doc).toString().replace("<", "\\u003c"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			response.getWriter().write(doGenerateErr(20653, "failed to get document"));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
