/*
 * Receives resumable file uploads into a tmp folder on external storage and passes each finished
 * upload, together with a command string, to an app-management listener. A GET reports how many
 * bytes of a named tmp file already exist, so a client can resume an upload. POST
 * /api/v1/command/delete removes listed tmp files. Any other POST under /api/v1/command is checked
 * for its length, for mounted storage and for free space, and then doRangePost streams the
 * multipart body into the tmp file, starting at the offset taken from the Range header. Replies
 * use status 200, errors included.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.AppManageListener;
import com.lenovo.meplus.deviceservice.webserver.IJettyService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandServlet extends BaseServlet {

	private static final long serialVersionUID = -6697969498269907619L;
	private static final String TAG = "CommandServlet";

	@Override
	public void _doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setContentType("text/html");
		response.setStatus(HttpServletResponse.SC_OK);
		// The name may be URL-encoded and is decoded before use. A missing or empty name yields
		// error 131.
		String filename = request.getParameter("filename");
		if (TextUtils.isEmpty(filename)) {
			try {
				response.setStatus(HttpServletResponse.SC_OK);
				response.getWriter().write(doGenerateErr(131, "missing file name"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		filename = URLDecoder.decode(filename, "UTF-8");
		String fileTmpPath = Environment.getExternalStorageDirectory()
				+ "/tmp/" + filename;
		File fileTmpDir = new File(fileTmpPath);
		// file_pos stays 0 when the file is absent or resolves outside tmp. For example,
		// "../a.txt" canonicalizes to a path beside tmp, so the reply is
		// {"success":1,"file_pos":0}.
		long fileLength = 0;
		if (isInsideDir(new File(Environment.getExternalStorageDirectory(), "tmp"), fileTmpDir)
				&& fileTmpDir.exists()) {
			fileLength = fileTmpDir.length();
		}
		try {
			JSONObject json = new JSONObject();
			json.put("success", 1);
			json.put("file_pos", fileLength);
			response.getWriter().write(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both paths are canonicalized, so ".." segments and links are resolved before the prefix
	 * test. The appended separator stops a sibling such as "/sdcard/tmpx/f" from matching the base
	 * "/sdcard/tmp".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * jsonstr must be a JSON array of objects that each carry "filename", e.g.
	 * [{"filename":"a.apk"}]. Each name is deleted only if it resolves inside tmp and exists.
	 */
	private void deleteFailedTask(HttpServletRequest request, HttpServletResponse response, String jsonstr) throws IOException {
		try {
			JSONArray jsonArray = new JSONArray(jsonstr);
			int arrayLen = jsonArray.length();
			File sd = Environment.getExternalStorageDirectory();
			File tmpDir = new File(sd, "tmp");
			// If any element throws, for example because the key is missing, the deletions already
			// done are kept and error 352 is returned.
			for (int i = 0; i< arrayLen; i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String filename = json.getString("filename");
				if (!TextUtils.isEmpty(filename)) {
					String tmpFilePath = sd + "/tmp/" + filename;
					File tmpFile = new File(tmpFilePath);
					if (isInsideDir(tmpDir, tmpFile) && tmpFile.exists()) {
						tmpFile.delete();
					}
				}
			}
			// A JSONException while building the success reply skips the return, so error 352 is
			// written instead.
			try {
				JSONObject json = new JSONObject();
				json.put("success", 1);
				response.getWriter().write(json.toString());
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// any failure falls through to the error reply
		}
		response.getWriter().write(doGenerateErr(352, "delete file failed"));
	}

	@Override
	public void _doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Log.d(TAG, "come to doPost");

		response.setCharacterEncoding("UTF-8");
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setContentType("text/html");
		response.setStatus(HttpServletResponse.SC_OK);

		String uri = request.getRequestURI();
		Log.d(TAG, "_doPost " + uri);
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		response.setHeader("Access-Control-Allow-Origin", "*");

		// The URI must have at least three segments, "api", "v1" and "command". nextToken throws
		// NoSuchElementException when a segment is absent, and the first three calls do not catch
		// it.
		StringTokenizer tokenizer = new StringTokenizer(uri, "/");

		String api, version, command, cmd = null;
		api = tokenizer.nextToken();
		version = tokenizer.nextToken();
		command = tokenizer.nextToken();

		if (!"api".equalsIgnoreCase(api) || !"v1".equalsIgnoreCase(version)
				|| !"command".equalsIgnoreCase(command)) {
			response.getWriter().write(
					doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
			return;
		}

		// A fourth segment is optional. When it is missing, cmd stays null and the request is
		// treated as an upload.
		try {
			cmd = tokenizer.nextToken();
		} catch (NoSuchElementException e) {
			// no sub-command given
		}
		if ("delete".equalsIgnoreCase(cmd)) {
			// getParameterMap fills paraMap from the request, and its "files" value is the JSON
			// array that deleteFailedTask reads.
			Map<String, String> paraMap = new HashMap<String, String>();
			getParameterMap(request, paraMap);
			String files = paraMap.get("files");
			deleteFailedTask(request, response, files);
			return;
		}

		String range = request.getHeader("Range");
		String lenString = request.getHeader("Content-Length");

		if (TextUtils.isEmpty(lenString)) {
			try {
				response.setStatus(HttpServletResponse.SC_OK);
				response.getWriter().write(doGenerateErr(133, "invalid parameter"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		// A Content-Length that does not parse leaves post_size at 0. For example, "abc" gives 0,
		// which the check below rejects with error 133.
		long post_size = 0;
		try {
			post_size = Long.valueOf(lenString);
		} catch (NumberFormatException e){
			// treated as an invalid size below
		}

		if (post_size <= 0) {
			try {
				response.setStatus(HttpServletResponse.SC_OK);
				response.getWriter().write(doGenerateErr(133, "invalid parameter"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			response.getWriter().write(doGenerateSdcardErr(status));
			return;
		}

		// A nonzero result from isSpaceAvailable is itself written back as the error code.
		int elen = isSpaceAvailable(post_size);
		if (elen != 0) {
			Log.i(TAG, "not enough space left");
			response.getWriter().write(doGenerateErr(elen));
			return;
		}

		doRangePost(request, response, range, post_size);
	}

	/**
	 * Only multipart requests are handled. For any other body nothing is written to the response.
	 * Exceptions are printed rather than rethrown, and the finally block closes raf if a write
	 * failed partway.
	 */
	private void doRangePost(HttpServletRequest request, HttpServletResponse response, String range, long post_size) {
		RandomAccessFile raf = null;

		String commandstring = null;
		String data_path = null;
		long data_len = 0;
		long len = 0;

		String sdPath = Environment.getExternalStorageDirectory() + "/tmp/";
		String dataPath = Environment.getExternalStorageDirectory() + "/MagicPlusDefault/";
		String fileTmpPath = Environment.getExternalStorageDirectory() + "/tmp/";

		File fileTmpDir = new File(sdPath);
		File dataTmpDir = new File(dataPath);

		if (!fileTmpDir.isDirectory()) {
			fileTmpDir.mkdir();
		}
		if (!dataTmpDir.isDirectory()) {
			dataTmpDir.mkdir();
		}

		// The "start" entry is the byte offset at which this request's file data is written. It
		// lets a client append to a partial file whose length it got from the GET.
		Map<String, Long> rangeMap = calculateContentRange(range, 0);

		try {
			if (ServletFileUpload.isMultipartContent(request)) {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				factory.setRepository(fileTmpDir);
				factory.setSizeThreshold(1024000);
				ServletFileUpload fileUpload = new ServletFileUpload(factory);
				fileUpload.setFileSizeMax(99999999999L);
				fileUpload.setSizeMax(99999999999L);

				FileItemIterator iter = fileUpload.getItemIterator(request);
				FileItemStream stream = null;
				File tmpFile = null;
				// Parts are read in stream order, so the form fields should come before the file
				// part if their values are to be set when the checks run. Only the first line of
				// each field is kept.
				while (iter.hasNext()) {
					stream = iter.next();
					if (stream.isFormField()) {
						String fieldvar = stream.getFieldName();
						Log.d(TAG, "getFieldName = " + fieldvar);
						if ("post_field".equalsIgnoreCase(fieldvar)) {
							InputStreamReader inputStreamReader = new InputStreamReader(stream.openStream(), "UTF-8");
							Scanner scanner = new Scanner(inputStreamReader);
							StringBuffer sb = new StringBuffer();
							if (scanner.hasNextLine()) {
								sb.append(scanner.nextLine());
							}
							scanner.close();
							try {
								String content = sb.toString();
								Log.d(TAG, "content = " + content);
								commandstring = content;
							} catch(Exception e) {
								Log.d(TAG, "post_field error :" + e.toString());
							}
							continue;
						}

						if ("data_length".equalsIgnoreCase(fieldvar)) {
							InputStreamReader inputStreamReader = new InputStreamReader(stream.openStream(), "UTF-8");
							Scanner scanner = new Scanner(inputStreamReader);
							StringBuffer sb = new StringBuffer();
							if (scanner.hasNextLine()) {
								sb.append(scanner.nextLine());
							}
							scanner.close();
							try {
								String content = sb.toString();
								Log.d(TAG, "content = " + content);
								// A non-numeric data_length is logged and leaves data_len at 0.
								data_len = Long.parseLong(content);
							} catch(Exception e) {
								Log.d(TAG, "data_length error :" + e.toString());
							}
							continue;
						}
						continue;
					}

					String fileName = null;
					if (!stream.isFormField() && stream.getName().length() > 0) {
						fileName = stream.getName().substring(stream.getName().lastIndexOf("\\") + 1);
						Log.i(TAG, "fileName = " + fileName);
						if(fileName.lastIndexOf("/") != -1 ){
							fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
						}
						BufferedInputStream in = new BufferedInputStream(stream.openStream());
						data_path = fileTmpPath + fileName;
						// Mode "rw" keeps existing bytes, and seek places the new data after them
						// at the range start.
						raf = new RandomAccessFile(data_path, "rw");
						raf.seek(rangeMap.get("start"));

						byte[] b = new byte[8192];
						int n = 0;
						while ((n = in.read(b)) > 0) {
							raf.write(b, 0, n);
							// len adds up the bytes from every file part in this request, not the
							// size of the file on disk.
							len += n;
						}

						raf.close();
						raf = null;

						// The size checks below are only logged and do not change the reply.
						tmpFile = new File(data_path);
						if (tmpFile.exists()) {
							long fsize = tmpFile.length();
							Log.d(TAG, "###############file size = " + fsize);
						} else {
							Log.d(TAG, "##################file size = ");
						}
						// check  file size
						if (len == post_size) {
							Log.d(TAG, "successfully file size = " + len);
						} else {
							Log.d(TAG, "failed, received size = " + len + ", posted size" + post_size);
						}
					}
				}

				// The upload counts as complete only when data_length equals the bytes received in
				// this request. For example, resuming at offset 1000 with 500 new bytes requires
				// data_length 500.
				if (tmpFile != null && tmpFile.exists() && data_len == len) {
					Log.i(TAG, "receive data ok");
					// check permission
					IJettyService linkService = (IJettyService) context;
					// context must implement IJettyService. A null listener, or a RemoteException
					// from the permission check, yields ERROR_NO_WORKING_INSTALLER.
					AppManageListener libcore = linkService.getAppManageListener();
					if(libcore != null){
						try {
							libcore.checkAppPermission(commandstring, data_path);
						} catch (RemoteException e) {
							e.printStackTrace();
							response.getWriter().write(doGenerateErr(ERROR_NO_WORKING_INSTALLER, "no working installer"));
							return;
						}
						Log.i(TAG, "Command, command = " + commandstring + " file_path=" + data_path);
						try {
							JSONObject json = new JSONObject();
							json.put("success", 1);
							response.getWriter().write(json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.i(TAG, "Command, command = " + commandstring + " file_path=" + data_path);
						response.getWriter().write(doGenerateErr(ERROR_NO_WORKING_INSTALLER, "no working installer"));
					}
				} else {
					response.getWriter().write(doGenerateErr(133, "invalid parameter"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					String err = e.toString();
					Log.i(TAG, err);
				}
			}
		}
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
}
