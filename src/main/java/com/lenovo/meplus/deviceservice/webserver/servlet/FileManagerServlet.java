/*
 * Serves file-manager operations over HTTP for requests whose path starts with
 * /api/v1/filemanager. GET and POST requests are routed by the next path segment, or for POST by a
 * _method=delete parameter, to handlers that list, create folders, rename, delete, copy, cut,
 * report progress, cancel and upload. Each handler checks its parameters, hands the file work to
 * FileManager or TransferTaskManager, and writes a JSON body with success 1 or an error string
 * from doGenerateErr. The status stays 200 even on error. Uploads are streamed from a multipart
 * body into a tmp folder at an offset taken from the Range header, then moved to the folder named
 * in a post_field part and passed to the media scanner. A GET on the upload action reports how
 * many bytes of a named partial file already sit in the primary storage tmp folder.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.file.FileManager;
import com.lenovo.meplus.deviceservice.socketserver.file.ServiceMessage;
import com.lenovo.meplus.deviceservice.socketserver.file.TransferProgress;
import com.lenovo.meplus.deviceservice.socketserver.file.TransferTaskManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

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

/**
 * Uses the context, doGenerateErr, getParameterMap and ERROR_ constants that it does not declare
 * itself, so these come from BaseServlet.
 */
public class FileManagerServlet extends BaseServlet{
	private static final String TAG = "FileManager";
	private static final long serialVersionUID = -6840380794348757624L;
	/**
	 * Lists the folder named by parent, paged by start and size. A missing or non-numeric size
	 * stays -1 and a missing or bad start stays 0, and both go to listFiles unchanged. On success
	 * the ServiceMessage fields are renamed: retries becomes total, length becomes thisnum and
	 * body becomes data. Returns 0 on every path; a JSONException is only logged and leaves the
	 * body empty.
	 */
	private int doBrowser(HttpServletRequest req, HttpServletResponse resp) throws IOException {	
		String path = req.getParameter("parent");
		String sizestr = req.getParameter("size");
		String startstr = req.getParameter("start");
		int size = -1;
		int start = 0;
		
		if (!TextUtils.isEmpty(sizestr)) {			
			try {
				size = Integer.parseInt(sizestr);
			} catch (NumberFormatException e) {
				size = -1;
			}
		}
		
		if (!TextUtils.isEmpty(startstr)) {			
			try {
				start = Integer.parseInt(startstr);
			} catch (NumberFormatException e) {
				start = 0;
			}
		}
		
		// parent is neither decoded nor checked, so null reaches listFiles when the parameter is
		// absent.
		ServiceMessage result = FileManager.listFiles(this.context, path, size, start);
		if (result.code == 0) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("success", 1);
				obj.put("total", result.retries);
				obj.put("thisnum", result.length);
				obj.put("data", result.body);
				
				resp.getWriter().write(obj.toString());
			} catch (JSONException e) {
			    Log.d(TAG,e.toString());
			}
		} else {
			resp.getWriter().write(doGenerateErr(result.code, result.message));
		}
		
		return 0;
	}
	/**
	 * Expects a JSON array of objects, each with a path, e.g. [{"path":"/sdcard/a.txt"}], and
	 * deletes all of them in one deleteFiles call. A non-object element or a missing path throws
	 * JSONException while the array is read, before anything is deleted, and the reply is invalid
	 * parameter.
	 */
	private int doDeleteCotent(HttpServletRequest req, HttpServletResponse resp,String jsondata) throws IOException {
		try {
			JSONArray array = new JSONArray(jsondata);
			String[] flist = new String[array.length()];
			for (int i = 0; i < flist.length; i++) {
				flist[i] = array.getJSONObject(i).getString("path");
				Log.d(TAG, "delete file path " + flist[i]);
			}
            
			ServiceMessage result = FileManager.deleteFiles(context, flist);
			if (result.code == 0) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("success", 1);
					resp.getWriter().write(obj.toString());
				} catch (JSONException e) {
				    Log.d(TAG,e.toString());
				}
			} else {
				resp.getWriter().write(doGenerateErr(result.code, result.message));
			}
		} catch (JSONException e) {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
		}
		
		
		return 0;
	}
	
	/**
	 * Takes the same JSON shape as doCopy. The only difference is the true passed as the last
	 * copyFiles argument. taskid and device_id are forwarded unchanged, and the same taskid can
	 * later be given to the progress and cancel actions.
	 */
	private int doCut(HttpServletRequest req, HttpServletResponse resp,String jsondata,String devID,String task_id) throws IOException {
		try {
			JSONObject obj = new JSONObject(jsondata);
			String dstfolder = obj.optString("dstpath");
			JSONArray array = obj.optJSONArray("files");
			String[] flist = new String[array.length()];
			for (int i = 0; i < flist.length; i++) {
				flist[i] = array.getJSONObject(i).getString("path");
			}
			Log.d(TAG, "task_id "+ task_id);
			ServiceMessage result = FileManager.copyFiles(context, flist, dstfolder, task_id, devID, true);
			if (result.code == 0) {
				try {
					JSONObject resobj = new JSONObject();
					resobj.put("success", 1);
					resp.getWriter().write(resobj.toString());
				} catch (JSONException e) {
				    Log.d(TAG,e.toString());
				}
			} else {
				resp.getWriter().write(doGenerateErr(result.code, result.message));
			}			
		} catch (JSONException e) {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
		}
		return 0;
	}
	
	/**
	 * Expects jsondata like {"dstpath":"/sdcard/b","files":[{"path":"/sdcard/a.txt"}]}. optString
	 * yields an empty dstpath when that key is absent, and a bad file entry raises JSONException,
	 * which is answered as invalid parameter. The reply reflects only what copyFiles returns at
	 * once; transfer progress comes from doGetProgress.
	 */
	private int doCopy(HttpServletRequest req, HttpServletResponse resp,String jsondata,String devID,String task_id) throws IOException {
		try {
			JSONObject obj = new JSONObject(jsondata);
			String dstfolder = obj.optString("dstpath");
			JSONArray array = obj.optJSONArray("files");
			String[] flist = new String[array.length()];
			for (int i = 0; i < flist.length; i++) {
				flist[i] = array.getJSONObject(i).getString("path");
			}
			ServiceMessage result = FileManager.copyFiles(context, flist, dstfolder, task_id, devID, false);
			if (result.code == 0) {
				try {
					JSONObject resobj = new JSONObject();
					resobj.put("success", 1);					
					resp.getWriter().write(resobj.toString());
				} catch (JSONException e) {
				    Log.d(TAG,e.toString());
				}
			} else {
				resp.getWriter().write(doGenerateErr(result.code, result.message));
			}			
		} catch (JSONException e) {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
		}
		
		return 0;		
	}
	
	private int doCreateDir(HttpServletRequest req, HttpServletResponse resp)throws IOException{
		String path = req.getParameter("path");
		
		if (TextUtils.isEmpty(path)) {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
			return 0;
		}
		
		// getParameter has already decoded the query once, so this second decode also turns a
		// double-encoded value such as %252F into a slash.
		path = URLDecoder.decode(path, "UTF-8");
		ServiceMessage result = FileManager.createDir(path);
		if (result.code == 0) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("success", 1);					
				resp.getWriter().write(obj.toString());
			} catch (JSONException e) {
			    Log.d(TAG,e.toString());
			}
		} else {
			resp.getWriter().write(doGenerateErr(result.code, result.message));
		}
		return 0;
	}
	
	private int doRename(HttpServletRequest req, HttpServletResponse resp)throws IOException{
		String newpath = req.getParameter("newpath");
		String oldpath = req.getParameter("oldpath");
		
		if (TextUtils.isEmpty(newpath) || TextUtils.isEmpty(oldpath)) {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
			return 0;
		}
		
		// The old file list is taken before renaming because the old paths no longer exist
		// afterwards. Only after a successful rename are those entries dropped from the media
		// store and the new path scanned. Both paths are URL-decoded again at each use, like the
		// path in doCreateDir.
		List<File> orgfiles = FileManager.signOldFiles(context, URLDecoder.decode(oldpath, "UTF-8"));
		ServiceMessage result = FileManager.renameFile(URLDecoder.decode(oldpath, "UTF-8"), URLDecoder.decode(newpath, "UTF-8"));
		if (result.code == 0) {
			FileManager.deleteFromMedia(context, orgfiles);
			FileManager.scanMediaPath(context, URLDecoder.decode(newpath, "UTF-8"));
			
			try {
				JSONObject obj = new JSONObject();
				obj.put("success", 1);
				resp.getWriter().write(obj.toString());
			} catch (JSONException e) {
			    Log.d(TAG,e.toString());
			}
		} else {
			resp.getWriter().write(doGenerateErr(result.code, result.message));
		}
		return 0;
	}
	
	/**
	 * Returns 0 when a progress reply was written and 1 otherwise. An unknown task id is not an
	 * error: the reply has success 0, echoes task_id and carries no counters. A known id adds the
	 * TransferProgress fields, e.g. complete_size 300 with total_size 1000 for a task that is 30
	 * percent done.
	 */
	private int doGetProgress(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String task_id = req.getParameter("taskid");
		if (TextUtils.isEmpty(task_id)) {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
			return 1;
		}
		
		TransferTaskManager tm = TransferTaskManager.getInstance();
		TransferProgress pe = null;
		// A null manager instance is answered with error 21012 instead of a progress body.
		if (tm != null) {
			pe = tm.getProgress(task_id);
		} else {
			resp.getWriter().write(doGenerateErr(21012, "get progress failed"));
			return 1;
		}
		
		Log.d(TAG, "taskid " + task_id + ", pe " + pe);
		
		try {
			JSONObject obj = new JSONObject();
			// success starts at 0 and is set to 1 below only when a progress entry exists.
			obj.put("success", 0);
			obj.put("task_id", task_id);
			
			if (pe != null) {
				obj.put("success", 1);
				obj.put("total_files", pe.totalFiles);
				obj.put("total_size", pe.totalSize);
				obj.put("complete_files", pe.completeFiles);
				obj.put("complete_size", pe.completeSize);
				obj.put("transferring_total", pe.transferringTotal);
				obj.put("transferring_size", pe.transferringSize);
				obj.put("transferring_file_name",pe.transferringFileName);
				obj.put("transferring_file_total_size",pe.transferringFileTotalSize);
				obj.put("transferring_file_complete_size",pe.transferringFileCompleteSize);
				obj.put("status",pe.status);
			}
			resp.getWriter().write(obj.toString());
			return 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 1;
	}
	
	/**
	 * Reports success 1 whenever a manager exists, because the result of cancelTask is not
	 * checked, so an unknown id is also accepted. Error 21011 is written only when getInstance
	 * returns null.
	 */
	private int doCancelTask(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String task_id = req.getParameter("taskid");
		if (TextUtils.isEmpty(task_id)) {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
			return 1;
		}
		
		TransferTaskManager tm = TransferTaskManager.getInstance();
		if (tm != null) {
			tm.cancelTask(task_id);		
			
			try {
				JSONObject obj = new JSONObject();
				obj.put("success", 1);
				resp.getWriter().write(obj.toString());
				return 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			resp.getWriter().write(doGenerateErr(21011, "cancel task failed"));
			return 1;
		}
		
		
		return 1;
	}
	
	/**
	 * Reports how many bytes of a partial upload are on disk. file_pos is the length of <external
	 * storage>/tmp/<filename>, or 0 when no such file exists; e.g. a 4096-byte partial file gives
	 * file_pos 4096. Returns 0 after a reply and 1 on a missing name or a write or JSON failure.
	 */
	private int doGetOffset(HttpServletRequest req, HttpServletResponse resp) {
		String filename = req.getParameter("filename");
		if (TextUtils.isEmpty(filename)) {
			try {
				// Errors are still sent with status 200 and are carried only in the body.
				resp.setStatus(200);
				resp.getWriter().write(this.doGenerateErr(131, "missing file name"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 1;
		}
		
		try {
			String filepath = Environment.getExternalStorageDirectory() + "/tmp/" + filename;
			File file = new File(filepath);		
			long off = 0;
			if (file.exists()) {
				off = file.length();
			}
			
			JSONObject obj = new JSONObject();
			obj.put("success", 1);
			obj.put("file_pos", off);
			resp.getWriter().write(obj.toString());
			return 0;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return 1;
	}
	
	/**
	 * Rejects the request with error 133 before the body is read when Content-Length is absent,
	 * non-numeric, zero or negative. Otherwise it passes the raw Range header on to doRangePost
	 * and returns 0 whatever the upload result.
	 */
	private int doUpload(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String contentLength = request.getHeader("Content-Length");
		if (TextUtils.isEmpty(contentLength)) {
			try {
				response.setStatus(200);
				response.getWriter().write(this.doGenerateErr(133, "invalid parameter"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 1;
		}
		
		long length = 0;		
		try {
			// A swallowed NumberFormatException leaves length at 0, so the check below rejects a
			// non-numeric header the same way as an empty body.
			length = Long.valueOf(contentLength);
		} catch (NumberFormatException e) {
		}
		
		if (length <= 0) {
			try {
				response.setStatus(200);
				response.getWriter().write(this.doGenerateErr(133, "invalid parameter"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 1;
		}
		
		String range = request.getHeader("Range");
		doRangePost(request, response, range, length);
		return 0;

	}

	/**
	 * Routes GET /api/v1/filemanager/<action>: mkdir, rename, upload (the offset query), cancel
	 * and progress are matched case-insensitively. Any other or missing action, e.g.
	 * /api/v1/filemanager or /api/v1/filemanager/list, lists files.
	 */
	@Override
	public void _doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String uri = req.getRequestURI();
		Log.d(TAG, "doGet and uri is " + uri);
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html");
		// The wildcard CORS header lets pages from any origin read these replies.
		resp.setHeader("Access-Control-Allow-Origin", "*");
		resp.setStatus(HttpServletResponse.SC_OK);
		
		// A URI with fewer than three segments makes nextToken throw NoSuchElementException, which
		// is not caught here and leaves the method.
		StringTokenizer st = new StringTokenizer(uri,"/");
		String api = st.nextToken();
		String ver = st.nextToken();
		String type = st.nextToken();
		if(("api".equalsIgnoreCase(api)) && ("v1".equalsIgnoreCase(ver)) && ("filemanager".equalsIgnoreCase(type)) ){
			String action = null;
			// The fourth segment is optional. Without it action stays null, which equalsIgnoreCase
			// never matches, so the request falls through to listing.
			try{
				action = st.nextToken();
			}
			catch(NoSuchElementException e){
				
			}
			
			Log.d(TAG, "action is "+action);
			if("mkdir".equalsIgnoreCase(action)){
				doCreateDir(req, resp);
			}	
			else if("rename".equalsIgnoreCase(action)){
				doRename(req, resp);
			}		
			else if("upload".equalsIgnoreCase(action)){
				doGetOffset(req, resp);
			}
			else if("cancel".equalsIgnoreCase(action)){
				doCancelTask(req, resp);
			}
			else if("progress".equalsIgnoreCase(action)) {
				doGetProgress(req, resp);
			}			
			else {
				// always return file list view
				doBrowser(req,resp);
			}
		}
		else{
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER,"invalid parameter"));
		}		
	}

	/**
	 * Checks the same /api/v1/filemanager prefix. A _method=delete parameter takes priority over
	 * the path, so deleting is a POST to any path under that prefix. Unlike GET, the action
	 * segment is matched case-sensitively here: copy works but Copy is rejected.
	 */
	@Override
	protected void _doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		String uri = req.getRequestURI();
		Log.d(TAG, "doPost and uri is " + uri);
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html");		
		resp.setHeader("Access-Control-Allow-Origin", "*");
		resp.setStatus(HttpServletResponse.SC_OK);
		
		StringTokenizer st = new StringTokenizer(uri,"/");
		String api = st.nextToken();
		String ver = st.nextToken();
		String type = st.nextToken();
		
		if(("api".equalsIgnoreCase(api)) && ("v1".equalsIgnoreCase(ver)) && ("filemanager".equalsIgnoreCase(type)) ){
			// device_id and taskid are read for every POST but used only by copy and cut, and they
			// may be null.
			String method = req.getParameter("_method");
			String deviceId = req.getParameter("device_id");
			String task_id = req.getParameter("taskid");
			
			if ("delete".equalsIgnoreCase(method)) {
				Map<String, String> paramap = new HashMap<String, String>();
				// getParameterMap fills paramap from the request; files must hold the JSON text
				// that doDeleteCotent parses.
				getParameterMap(req, paramap);
				
				String files = paramap.get("files");
				Log.d(TAG, "delete files " + files);
				if (!TextUtils.isEmpty(files)) {
					doDeleteCotent(req, resp, files);
				} else {
					resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
				}
			} else {
				String action = null;
				try{
					action = st.nextToken();
				}
				catch(NoSuchElementException e){
					
				}
				Log.d(TAG, "action is "+action);
				
				if("copy".equals(action)){
					Map<String, String> paramap = new HashMap<String, String>();
					getParameterMap(req, paramap);
					
					String files = paramap.get("files");
					Log.d(TAG, "copy files " + files);
					if (TextUtils.isEmpty(files)) {
						resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
					} else {
						doCopy(req, resp, files, deviceId, task_id);
					}
				}			
				else if("cut".equals(action)){
					Map<String, String> paramap = new HashMap<String, String>();
					getParameterMap(req, paramap);
					
					String files = paramap.get("files");
					Log.d(TAG, "cut files " + files);
					if (TextUtils.isEmpty(files)) {
						resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
					} else {
						doCut(req,resp,files, deviceId, task_id);
					}
				}		
				else if("upload".equals(action)){
					doUpload(req, resp);
				}
				else {
					resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER,"invalid parameter"));
				}
			}
		}
		else{
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER,"invalid parameter"));
		}		
	}
	
	/**
	 * Handles an upload in two phases. First, parts are read in body order: post_field gives
	 * {"dstpath":...} as the final folder, data_length gives the expected byte count, and the file
	 * part is written to <volume>/tmp/<name> at the offset derived from range. Then, if a file was
	 * written and the bytes received equal data_length, the file is moved to dstpath and scanned.
	 * Otherwise error 201 "continue" is returned and the partial file stays. Form fields only take
	 * effect when they come before the file part.
	 */
	private void doRangePost(HttpServletRequest request, HttpServletResponse response, String range, long length) {
		String savePath = Environment.getExternalStorageDirectory().getPath()+"/MagicPlusDefault/";
		String fileName = null;	
		String dataLength = "0";
		// fileSize stays 0 without a data_length field, so only an empty file part would then
		// count as complete.
		long fileSize = 0;
		// Counts only bytes received in this request, not bytes already in the temp file.
		// data_length must therefore give this chunk's size: a request resuming a 10000-byte file
		// at offset 4096 must send data_length 5904 to be moved into place.
		long currentSize = 0;
		long start = 0;
		Map<String, Long> map = calculateContentRange(range, 0L);
		File file = null;
		RandomAccessFile randomAccessFile = null;


		try{			
			// A non-multipart body gets error 201 "continue" and nothing is written.
			if(!ServletFileUpload.isMultipartContent(request)){
				try {
					response.getWriter().print(this.doGenerateErr(201, "continue"));
				} catch (IOException e) {
					Log.i(TAG, e.toString());
				}
				Log.i(TAG, "receive data failed");
				return;
			}
			DiskFileItemFactory factory = new DiskFileItemFactory();	
			factory.setSizeThreshold(1024000);																																				
			ServletFileUpload upload = new ServletFileUpload(factory);	
			// 9999999999999 bytes, about nine terabytes, sets the per-file and whole-request caps
			// far beyond any real upload.
			upload.setFileSizeMax(9999999999999L);																																				
			upload.setSizeMax(9999999999999L);																																					
			// The iterator streams parts in body order without buffering them, so each part is
			// read as it arrives and cannot be revisited.
			FileItemIterator items = upload.getItemIterator(request);															
			while(items.hasNext()){																																												
				FileItemStream item = items.next();																																
				if(item.isFormField()){																						
					String fieldName = item.getFieldName();
					Log.d(TAG, "getFieldName = "+fieldName);
					if("post_field".equalsIgnoreCase(fieldName)){
						InputStreamReader irs = new InputStreamReader(item.openStream(), "UTF-8");
						Scanner scanner = new Scanner(irs);
						StringBuffer sBuffer = new StringBuffer();
			            // Only the first line of the field is kept.
			            if (scanner.hasNextLine()) {										
			            	sBuffer.append(scanner.nextLine());											
			            }
			            scanner.close();			            
			            try{
			            	String fileInfo = sBuffer.toString();
			            	Log.d(TAG, "post_field = "+fileInfo);
							JSONObject obj = new JSONObject(fileInfo);
							// the destination folder becomes the save path for the uploaded file
							savePath = obj.optString("dstpath");
							// A parse error is only logged and keeps the default save folder. A
							// missing dstpath key gives an empty savePath. mkdirs creates every
							// missing level of a new destination.
							File dstDir = new File(savePath);
							Log.d(TAG, dstDir.isDirectory() + "," + dstDir.exists());
							if (!dstDir.exists()) {
								Log.d(TAG, "mkdir " + savePath);
								dstDir.mkdirs();
							}
			            }
			            catch(Exception e){
			            	Log.d(TAG, "post_field error :"+e.toString());
			            }		            
					}
					else if("data_length".equalsIgnoreCase(fieldName)){
						InputStreamReader irs = new InputStreamReader(item.openStream(), "UTF-8");
						Scanner scanner = new Scanner(irs);
			            StringBuffer sBuffer = new StringBuffer();
			            if (scanner.hasNextLine()) {
			            	sBuffer.append(scanner.nextLine());											
			            }
			            scanner.close();
			            try{
			            	dataLength = sBuffer.toString();
			            	Log.d(TAG, "data_length = "+dataLength);
			            	// A non-numeric value is logged and leaves fileSize at 0.
			            	fileSize = Long.parseLong(dataLength);
			            }
			            catch(Exception e){
			            	Log.d(TAG, "data_length error :"+e.toString());
			            }							
					}
				}
				else if(!item.isFormField() && item.getName().length() > 0){
					// create the temp file on the storage volume that holds the save path
                    String externalPath = Environment.getExternalStorageDirectory().getPath();
                    Log.d(TAG, "externalPath " + externalPath);
					StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    Method managerMethod = null;                   
                    Parcelable[] volumes = null;
                    String firstPath = null;
                    try {
                        // getVolumeList and the volume getPath are reached by reflection. If a
                        // lookup or call fails, the exception is logged and the temp folder falls
                        // back to primary external storage.
                        managerMethod = StorageManager.class.getMethod("getVolumeList");
                        volumes = (Parcelable[]) managerMethod.invoke(storageManager);
                        if (volumes != null){
                            for (int i = 0; i < volumes.length; i++) {
                                Object volume = volumes[i]; // StorageVolume
                                Method method = volume.getClass().getMethod("getPath");
                                String path = (String) method.invoke(volume);
                                Log.d(TAG, "############path " + path);
                                // Volumes that report no path are skipped.
                                if(null == externalPath || null == path){
                                    continue;
                                }
                                
                                String sdcard = null;
                                sdcard = path + "/";
                                // Picks the volume whose root plus a slash prefixes savePath, e.g.
                                // /storage/sdcard1/Music/ matches /storage/sdcard1. The temp file
                                // then lives on the same filesystem as the target, which
                                // File.renameTo needs to move it.
                                if(savePath.startsWith(sdcard)) {
                                    firstPath = sdcard;
                                    Log.d(TAG, "dest dir "+firstPath);
                                    StatFs fs = new StatFs(firstPath);
                                    // Free space is available blocks times block size, cast to
                                    // long first so the product does not overflow int; e.g. 100000
                                    // blocks of 4096 bytes give 409600000. A larger fileSize ends
                                    // the request with ERROR_NO_SPACE before any byte is written.
                                    long remain = (long)fs.getAvailableBlocks() * fs.getBlockSize();					
                                    Log.d(TAG, "sdcard remain size  " + remain);
                                    Log.d(TAG, "file size  " + fileSize);					
                                    if (fileSize > remain) {
                                        response.getWriter().write(doGenerateErr(ERROR_NO_SPACE));
                                        return;
                                    }
       
                                    break;
                                }
                            }
                        }
                    } catch (NoSuchMethodException e) {
                    	Log.i(TAG, e.toString());
                    } catch (IllegalArgumentException e) {
                    	Log.i(TAG, e.toString());
                    } catch (IllegalAccessException e) {
                    	Log.i(TAG, e.toString());
                    } catch (InvocationTargetException e) {
                    	Log.i(TAG, e.toString());
                    }
                    
		            String savePathbak = (firstPath != null ? firstPath : externalPath) + "/tmp/";
					File tmpFile = new File(savePathbak);					
					if (!tmpFile.isDirectory()) {
						// mkdir creates only the tmp level, so the volume root must already exist.
						tmpFile.mkdir();
					}
					factory.setRepository(tmpFile);
					// A part name may carry a client path, so everything up to the last backslash
					// and then the last slash is dropped; e.g. C:\docs\a.txt or dir/a.txt becomes
					// a.txt.
					fileName = item.getName().substring(item.getName().lastIndexOf("\\")+1);
					Log.i(TAG, "fileName = "+fileName);
					if(fileName.lastIndexOf("/") != -1){
						fileName = fileName.substring(fileName.lastIndexOf("/")+1);
					}
					
			        BufferedInputStream in1 = new BufferedInputStream(item.openStream());
					String path1 = savePathbak+fileName;
			        // rw mode keeps existing bytes, so a resumed chunk extends the earlier partial
			        // file instead of truncating it. RandomAccessFile also allows seeking past the
			        // current end.
			        randomAccessFile = new RandomAccessFile(path1,"rw");
			        // The Long is unboxed here, so a missing start entry throws and is answered by
			        // the catch below.
			        start = map.get("start");
			        randomAccessFile.seek(start);
			        Log.d(TAG, "start = " + start);
			        long temp = 0;
			        int n = 8192;
			        byte[] b = new byte[n];
			        // Copies in 8192-byte reads until read signals the end of the part, counting
			        // every byte for the completeness check.
			        while ((temp = in1.read(b)) > 0) {
			        	randomAccessFile.write(b, 0, (int) temp);
			        	currentSize += temp;		        	
			        } 
			        // Closed and nulled here so the finally block closes the file only when an
			        // exception interrupted the copy.
			        randomAccessFile.close();
			        randomAccessFile = null;
				    file = new File(path1);
					if(currentSize == fileSize){
						Log.d(TAG, "successfully file size = " + currentSize);
					} else {
						Log.d(TAG, "failed, received size = " + currentSize);
					}	
				}
			}
		}catch(Exception e){
			// Any failure while reading parts or writing answers error 20554 with the exception
			// message and skips the move.
			Log.i(TAG, e.toString());
			try {
				response.getWriter().print(this.doGenerateErr(20554, e.getMessage()));
			} catch (IOException e1) {
				Log.i(TAG, e.toString());
			}
			return;
		}finally{
		    if(randomAccessFile != null){
		    	Log.i(TAG, "close file");
		        try {
					randomAccessFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		    }	 		    
		}
		
		Log.i(TAG, "receive data finished");
		
		try{
			// file is set only after a file part has been fully copied. A shortfall leaves the
			// temp file in place for a later request that writes the rest.
			if (!file.exists() || currentSize != fileSize) {
				Log.i(TAG, "receive data failed");
				try {
					response.getWriter().print(this.doGenerateErr(201, "continue"));
				} catch (IOException e) {
					Log.i(TAG, e.toString());
				}
				Log.i(TAG, "receive data failed");
				return;
			}
			
			Log.i(TAG, "receive data ok");
			
        	String targetPath = savePath+fileName;			
            File targetFile = new File(targetPath);
            
            // When the temp file already is the target, e.g. dstpath is that same tmp folder,
            // nothing is moved and only the scan is requested.
            if(file.getAbsolutePath().equals(targetFile.getAbsolutePath())){
                Log.d(TAG, "notice media scanner to scan");
                Uri data = Uri.fromFile(targetFile);
                // The scan broadcast makes the new file visible to apps that query the media
                // store.
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
                response.getWriter().println("File upload successfully!!!");
                return;
            }
            
	        // An existing target is deleted first so renameTo can take its name, which means an
	        // upload overwrites a same-named file.
	        if(targetFile.exists()){
	        	targetFile.delete();
	        }

	        Log.i(TAG, "############### move file " + file.getCanonicalPath() + " to " + targetFile.getCanonicalPath());
            if (file.renameTo(targetFile)) {
                Log.d(TAG, "notice media scanner to scan");
                Uri data = Uri.fromFile(targetFile);
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
            } else {
                response.getWriter().print(doGenerateErr(20554, "move file failed"));
                return;
            }
            
            file.delete();
            
            
	        // Success is reported as plain text, unlike the JSON replies used elsewhere.
	        response.getWriter().println("File upload successfully!!!");
		}  catch(Exception e){
			Log.i(TAG, e.toString());
			try {
				response.getWriter().print(doGenerateErr(20554, e.getMessage()));
			} catch (IOException e1) {
				Log.i(TAG, e.toString());
			}
		}
		
	}
}
