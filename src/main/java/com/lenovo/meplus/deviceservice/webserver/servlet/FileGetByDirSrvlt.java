/*
 * Serves files from device storage and deletes media items over an HTTP API under /api/v1/file. A
 * GET with a storage segment streams a file by its path. Images may come from a cached thumbnail
 * in fast mode, and other files go through byte-range handling. A GET or POST with _method=delete
 * removes media by id and type: the file path is looked up in the MediaStore table for that type,
 * the row with that path is deleted, then the file itself, and the handled ids are reported as
 * JSON. The content resolver and context come from BaseServlet.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.thumbnail.ThumbnailCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.IO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests arrive through the _do* hooks of BaseServlet; each handler sets status 200 before doing
 * any work, so delete failures show up only in the JSON body, while file serving changes the
 * status itself.
 */
public class FileGetByDirSrvlt extends BaseServlet {

	private static final long serialVersionUID = -8031371776076508753L;
	private static final String TAG = "FileGetByDirSrvlt";
	/**
	 * Key in the parameter map holding the JSON array of ids for a batch delete, for example
	 * ["12","15"].
	 */
	private static final String IDS = "ids";

	@Override
	public void _doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Log.d(TAG, "doDelete");
		// getRequestURI excludes the query string, so the id is everything after /api/v1/file/;
		// for /api/v1/file/42?type=photo the id is "42" and the type is read later as a parameter.
		String url = req.getRequestURI();
		resp.setContentType("text/html");
		resp.setStatus(HttpServletResponse.SC_OK);
		//  /api/v1/file/{id}?type={photo|music|video|document}
		url = url.substring(url
				.indexOf("/api/v1/file/")
				+ "/api/v1/file/".length());
		Log.d(TAG, url);
		// An InterruptedException is only logged; whatever doDeleteFile already wrote stays in the
		// response.
		try {
			doDeleteFile(url, req, resp);
		} catch (InterruptedException e) {
			Log.d(TAG, "Eexception in doDelete");
		}
	}

	@Override
	public void _doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String relativeURI = req.getRequestURI();
		Log.d(TAG, "doGet and uri is " + relativeURI);
		long l=System.currentTimeMillis();
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html");
		// Lets pages from any origin read the response.
		resp.setHeader("Access-Control-Allow-Origin", "*");
		resp.setStatus(HttpServletResponse.SC_OK);
		// The tokenizer skips empty segments, so /api/v1/file/storage/sdcard/a.jpg yields api, v1,
		// file, then storage as the action.
		StringTokenizer sToken = new StringTokenizer(relativeURI, "/");
		String api = sToken.nextToken();
		String v1 = sToken.nextToken();
		String file = sToken.nextToken();//file
		if ("api".equalsIgnoreCase(api) && "v1".equalsIgnoreCase(v1)
				&& "file".equalsIgnoreCase(file)) {
			String method = req.getParameter("_method");
			// A GET can stand in for DELETE through _method=delete and reaches the same single-id
			// delete.
			if ("delete".equalsIgnoreCase(method)) {
				_doDelete(req, resp);
			} else {
				String action = null;
				
				// The action segment is optional; when the URI ends after file the tokenizer
				// throws, action stays null and the request gets the invalid-parameter reply.
				try{
					action=sToken.nextToken();
				}catch (NoSuchElementException e) {
				}
				Log.d(TAG, "action is "+ action);
				if (action != null && action.startsWith("storage")) {
					String packagename=req.getParameter("packagename");
					String rescan=req.getParameter("rescan");
					Log.d(TAG, "packageName="+packagename+", rescan="+rescan);
					// The path is cut at the fixed prefix length of twenty characters and is still
					// URL-encoded, e.g. /api/v1/file/storage/sdcard/a.jpg gives /sdcard/a.jpg.
					String path=relativeURI.substring("/api/v1/file/storage".length());
					Log.d(TAG, "path="+path);
					doGetFileContent(path,packagename,rescan,req,resp);
					Log.d(TAG, "whole time " + (System.currentTimeMillis() - l));
				} else {
					// An action other than one starting with storage, or none, gets the
					// invalid-parameter error while the status stays 200.
					resp.getWriter().write(
							doGenerateErr(ERROR_INVALID_PARAMETER,
									"invalid parameter"));
				}
			}
		} else {
			resp.getWriter()
					.write(doGenerateErr(ERROR_INVALID_PARAMETER,
							"invalid parameter"));
		}
	}

	@Override
	public void _doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String relativeURI = req.getRequestURI();
		Log.d(TAG, "doPost and uri is " + relativeURI);
		long l=System.currentTimeMillis();
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html");
		resp.setHeader("Access-Control-Allow-Origin", "*");
		resp.setStatus(HttpServletResponse.SC_OK);
		StringTokenizer sToken = new StringTokenizer(relativeURI, "/");
		String api = sToken.nextToken();
		String v1 = sToken.nextToken();
		String file = sToken.nextToken();// file
		if ("api".equalsIgnoreCase(api) && "v1".equalsIgnoreCase(v1) && "file".equalsIgnoreCase(file)) {
			// only a delete requested through _method is handled
			String method = req.getParameter("_method");
			Log.d(TAG, ""+method);
			if ("delete".equalsIgnoreCase(method)) {
				Map<String, String> parentMap = new HashMap<String, String>();
				// The inherited getParameterMap helper fills parentMap from the request, and the
				// ids value is read from it.
				getParameterMap(req, parentMap);
				String idstr = parentMap.get(IDS);
				Log.d(TAG, "delete ids "+idstr);
				// With ids several items go in one request; without them control passes to the
				// inherited doDelete with the same request.
				if (idstr != null) {
					try {
						batchDelete(req, resp, idstr);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					doDelete(req, resp);
				}
			} 
       // A POST without _method=delete writes no body and keeps status 200.
       Log.d(TAG, "whole time " + (System.currentTimeMillis() - l));
		} else {
			resp.getWriter()
					.write(doGenerateErr(ERROR_INVALID_PARAMETER,
							"invalid parameter"));
       }
	}

	/**
	 * Deletes each id of the JSON array idstr from the MediaStore table chosen by type, then its
	 * file on disk. An id counts as handled once its row was found and delete ran, even if delete
	 * removed 0 rows. For ids ["12","99"] where only 12 exists, the reply is
	 * {"success":"1","ids":["12"]}. A missing or unknown type matches no branch and so gets the
	 * delete error.
	 */
	public void batchDelete(HttpServletRequest req, HttpServletResponse resp, String idstr)
			throws IOException, InterruptedException, ServletException  {
		Log.d(TAG, "batchDelete and ids is " + idstr);
		String type = req.getParameter("type");
		if (type == null) {
			type = "";
		}
		try {
			// {"success": "1", "ids": [...]} lists the deleted ids
			// {"error_code": "20705","error": "Delete error."} when nothing was deleted
			PrintWriter out = resp.getWriter();
			Log.d(TAG, "type "+ type );
			// A malformed ids string throws JSONException here, which leads to the
			// invalid-parameter reply.
			JSONArray jIds = new JSONArray(idstr);
			JSONArray jsonIds = new JSONArray();
			boolean flag = false;
			// Type is matched case-insensitively; the photo branch works on the images table.
			if ("photo".equalsIgnoreCase(type)) {
				int uRet = -1;
				for (int i = 0; i < jIds.length(); i++) {
					// Reset for each id so a success for an earlier id is not counted for one with
					// no row.
					uRet = -1;
					Cursor photoCurs = resolver
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Images.Media.DATA },
									MediaStore.Images.Media._ID + "=?",
									new String[] { jIds.getString(i) }, null);
					try {
					if (photoCurs != null) {
						if (photoCurs.moveToFirst()) {
							Log.d(TAG, "photo and file path is "
									+ photoCurs.getString(0));
							// The row is removed by its file path rather than by id, so every row
							// with the same DATA path is removed too; the File below reuses that
							// path from the cursor.
							uRet = resolver.delete(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Images.Media.DATA + "=?",
									new String[] { photoCurs.getString(0) });
							File file2 = new File(photoCurs.getString(0));
							// The file is deleted after the row; its boolean result is only logged
							// and does not change whether the id is reported.
							if (file2 !=null && file2.exists()) {
								boolean del2 = file2.delete();
								Log.d(TAG,"delete result is "+ del2);
							}
							Log.d(TAG, "delete ret is " + uRet);
						}
					}
					if (uRet != -1) {
						flag = true;
						jsonIds.put(jIds.getString(i));
					}
					} finally {
					// The cursor is closed on every path, including a JSONException thrown by
					// getString.
					if (photoCurs!=null){
						photoCurs.close();
					}
					}
				}

			} else if (type.equalsIgnoreCase("music")) {
				// Same lookup and delete as the photo branch, against the audio table.
				int uRet = -1;
				for (int i = 0; i < jIds.length(); i++) {
					uRet = -1;
					Cursor musicCurs = resolver.query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Audio.Media.DATA },
							MediaStore.Audio.Media._ID + "=?",
							new String[] { jIds.getString(i) }, null);
					try {
					if (musicCurs != null) {
						if (musicCurs.moveToFirst()) {
							Log.d(TAG,
									"music and file path is "
											+ musicCurs.getString(0));
							uRet = resolver.delete(
									MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Audio.Media.DATA + "=?",
									new String[] { musicCurs.getString(0) });
							File file2 = new File(musicCurs.getString(0));
							if (file2 !=null && file2.exists()) {
								boolean del2 = file2.delete();
								Log.d(TAG,"delete result is "+ del2);
							}
							Log.d(TAG, "delete ret is " + uRet);
						}
					}
					if (uRet != -1) {
						flag = true;
						jsonIds.put(jIds.getString(i));
					}
					} finally {
					if (musicCurs!=null){
						musicCurs.close();
					}
					}
				}

			} else if (type.equalsIgnoreCase("video")) {
				// Same lookup and delete as the photo branch, against the video table.
				int uRet = -1;
				for (int i = 0; i < jIds.length(); i++) {
					uRet = -1;
					Cursor videoCurs = resolver.query(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Video.Media.DATA },
							MediaStore.Video.Media._ID + "=?",
							new String[] { jIds.getString(i) }, null);
					try {
					if (videoCurs != null) {
						if (videoCurs.moveToFirst()) {
							Log.d(TAG,"video and file path is "+ videoCurs.getString(0));
							uRet = resolver.delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Video.Media.DATA + "=?",
									new String[] { videoCurs.getString(0) });
							File file2 = new File(videoCurs.getString(0));
							if (file2 !=null && file2.exists()) {
								boolean del2 = file2.delete();
								Log.d(TAG,"delete result is "+ del2);
							}
							Log.d(TAG, "delete ret is " + uRet);
						}
					}
					if (uRet != -1) {
						flag = true;
						jsonIds.put(jIds.getString(i));
					}
					} finally {
					if (videoCurs!=null){
						videoCurs.close();
					}
					}

				}
			} else if (type.equalsIgnoreCase("document")) {
				int uRet = -1;
				// Documents are looked up in the generic files table for external storage instead
				// of a media-specific one.
				Uri uri = MediaStore.Files.getContentUri("external");
				for (int i = 0; i < jIds.length(); i++) {
					uRet = -1;
					Cursor documentCurs = resolver.query(uri,
							new String[] { android.provider.MediaStore.Files.FileColumns.DATA },
							android.provider.MediaStore.Files.FileColumns._ID
									+ " =?",
							new String[] { jIds.getString(i) }, null);
					if (documentCurs != null) {
						try {
						if (documentCurs.getCount() > 0) {
							if (documentCurs.moveToFirst()) {
								Log.d(TAG,"document and file path is "+ 	documentCurs.getString(0));
								uRet = resolver.delete(
										uri,
										android.provider.MediaStore.Files.FileColumns.DATA
												+ " =?",
										new String[] { documentCurs.getString(0) });
								File file2 = new File(documentCurs.getString(0));
								if (file2 !=null && file2.exists()) {
									boolean del2 = file2.delete();
									Log.d(TAG,"delete result is "+ del2);
								}
								Log.d(TAG, "delete result is " + uRet);
							}
						}
						} finally {
							documentCurs.close();
						}
					}

					if (uRet != -1) {
						flag = true;
						jsonIds.put(jIds.getString(i));
					}
				}

			}

			// flag is set once any id was handled, so a partly failed batch still reports success
			// listing only the handled ids.
			if (flag) {
				Log.d(TAG, "delete success");
				JSONObject obj = new JSONObject();
				obj.put("success", "1");
				obj.put("ids", jsonIds);
				out.write(obj.toString());

			} else {
				Log.d(TAG, "error delete");
				JSONObject obj = new JSONObject();
				obj.put("error_code", "20705");
				obj.put("error", "Delete error.");
				out.write(obj.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
		}

	}

	/**
	 * Single-id form of batchDelete: url is the bare id taken from the path, and the reply uses
	 * the same success and error JSON with at most one id in the list.
	 */
	public void doDeleteFile(String url, HttpServletRequest req, HttpServletResponse resp)
			throws IOException, InterruptedException, ServletException {
		Log.d(TAG, "doDeleteFile and fileId is " + url);
		String type = req.getParameter("type");
		if (type == null) {
			type = "";
		}
		try {
			PrintWriter out = resp.getWriter();
			Log.d(TAG,"id "+url+", type "+ type);
			boolean flag = false;
			JSONArray jsonIds = new JSONArray();
			// Unlike batchDelete, an empty or unknown type falls through every branch and goes
			// straight to the delete error.
			if (type.equalsIgnoreCase("photo")) {
				int uRet = -1;

				Cursor photoCurs = resolver
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media.DATA },
								MediaStore.Images.Media._ID + "=?",
								new String[] { url }, null);
				// getCount guards the empty result, so an unknown id leaves uRet at -1 and
				// produces the delete error.
				if (photoCurs != null) {
					try {
					if (photoCurs.getCount() > 0) {
						if (photoCurs.moveToFirst()) {
							Log.d(TAG,"photo and file path is "+ 	photoCurs.getString(0));
							uRet = resolver
									.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Images.Media.DATA + "=?",
											new String[] { photoCurs.getString(0) });
							File file2 = new File(photoCurs.getString(0));
							if (file2 !=null && file2.exists()) {
								boolean del2 = file2.delete();
								Log.d(TAG,"delete result is "+ del2);
							}
							Log.d(TAG, "delete ret is " + uRet);

						}
					}
					} finally {
						photoCurs.close();
					}

				}
				if (uRet != -1) {
					flag = true;
					jsonIds.put(url);
				}

			} else if (type.equalsIgnoreCase("music")) {
				int uRet = -1;
				Cursor musicCurs = resolver.query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media.DATA },
						MediaStore.Audio.Media._ID + "=?",
						new String[] { url }, null);

				if (musicCurs != null) {
					try {
					if (musicCurs.getCount() > 0) {
						if (musicCurs.moveToFirst()) {
							Log.d(TAG,"music and file path is "+ 	musicCurs.getString(0));
							uRet = resolver
									.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Audio.Media.DATA + "=?",
											new String[] { musicCurs.getString(0) });
							File file2 = new File(musicCurs.getString(0));
							if (file2 !=null && file2.exists()) {
								boolean del2 = file2.delete();
								Log.d(TAG,"delete result is "+ del2);
							}
							Log.d(TAG, "delete ret is " + uRet);
						}
					}
					} finally {
						musicCurs.close();
					}

				}
				if (uRet != -1) {
					flag = true;
					jsonIds.put(url);
				}
			} else if (type.equalsIgnoreCase("video")) {
				int uRet = -1;
				Cursor videoCurs = resolver.query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Video.Media.DATA },
						MediaStore.Video.Media._ID + "=?",
						new String[] { url }, null);
				if (videoCurs != null) {
					try {
					if (videoCurs.getCount() > 0) {
						if (videoCurs.moveToFirst()) {
							Log.d(TAG,"video and file path is "+ 	videoCurs.getString(0));
							uRet = resolver
									.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Video.Media.DATA + "=?",
											new String[] { videoCurs.getString(0) });
							File file2 = new File(videoCurs.getString(0));
							if (file2 !=null && file2.exists()) {
								boolean del2 = file2.delete();
								Log.d(TAG,"delete result is "+ del2);
							}
							Log.d(TAG, "delete ret is " + uRet);

						}
					}
					} finally {
						videoCurs.close();
					}

				}
				if (uRet != -1) {
					flag = true;
					jsonIds.put(url);
				}
			} else if (type.equalsIgnoreCase("document")) {
				int uRet = -1;
				Uri uri = MediaStore.Files.getContentUri("external");
				Cursor documentCurs = resolver
						.query(uri,
								new String[] { android.provider.MediaStore.Files.FileColumns.DATA },
								android.provider.MediaStore.Files.FileColumns._ID
										+ " =?", new String[] { url }, null);

				if (documentCurs != null) {
					try {
					if (documentCurs.getCount() > 0) {
						if (documentCurs.moveToFirst()) {
							Log.d(TAG,"document and file path is "+ 	documentCurs.getString(0));
							uRet = resolver
									.delete(uri,
											android.provider.MediaStore.Files.FileColumns.DATA
													+ " =?",
											new String[] { documentCurs.getString(0) });
							File file2 = new File(documentCurs.getString(0));
							if (file2 !=null && file2.exists()) {
								boolean del2 = file2.delete();
								Log.d(TAG,"delete result is "+ del2);
							}
							Log.d(TAG, "delete ret is " + uRet);
						}
					}
					} finally {
						documentCurs.close();
					}
				}

				if (uRet != -1) {
					flag = true;
					jsonIds.put(url);
				}
			}
			if (flag) {
				Log.d(TAG, "delete success");
				JSONObject obj = new JSONObject();
				obj.put("success", "1");
				obj.put("ids", jsonIds);
				out.write(obj.toString());

			} else {
				Log.d(TAG, "error delete");
				JSONObject obj = new JSONObject();
				obj.put("error_code", "20705");
				obj.put("error", "Delete error.");
				out.write(obj.toString());
			}

		} catch (JSONException e) {
			// Here a JSONException only prints its trace and no reply body is written.
			e.printStackTrace();
		}

	}

	/**
	 * Streams the file at the URL-decoded path idStr. A missing file can start a rescan and then
	 * redirects to the package's icon, or else gets 404; a directory gets 404; images are sent
	 * whole, and every other type goes through range.
	 */
	public void doGetFileContent(String idStr,String packagename,String rescan,HttpServletRequest request, HttpServletResponse response)throws IOException {
		Log.d(TAG, "doGetFileContent");
			// idStr is the url-encoded file path
			Log.d(TAG, "urlencode = "+idStr);
			// Decoding turns escapes and plus signs into the real path, e.g.
			// /sdcard/My%20Photo.jpg becomes /sdcard/My Photo.jpg.
			String url = URLDecoder.decode(idStr, "UTF-8");
			Log.d(TAG, "urldecode = "+url);
			File file = new File(url);
				if (!file.exists()) {
					// Any rescan value, even an empty one, starts the rescan service with
					// packagename as its extra, which may be null.
					if (rescan != null){
						Intent reIntent=new Intent("com.lenovo.leplus.providers.RESCAN");
						reIntent.putExtra("package_name",packagename);
						context.startService(reIntent);
					}
					
					// With a package name the client is sent to that app's icon instead of the
					// missing file, the name URL-encoded into the path.
					if(packagename != null){
				    	response.sendRedirect("/api/v1/app/icon/"+URLEncoder.encode(packagename, "utf-8"));
				    	response.setStatus(307);
				    	return;
					}else{
						response.setStatus(404);
						Log.d(TAG, url+" not found");
						return;
					}
				}
				
				if (file.isDirectory()) {
					Log.e(TAG, "this is directory");
					response.setStatus(404);
					return;
				}
				
			    String mime=getMimeType(file);
			    long l = System.currentTimeMillis();
				// A substring test, so any MIME type containing image takes this branch.
				if(mime.contains("image")){
					// in fast mode a cached 1024x1024 thumbnail is served when available
					File thumbCacheFile=null;
					if("true".equals(request.getParameter("fast"))){
						// loadThumbnail runs first so the cache file can exist before its path is
						// asked for; if the path is null or the file is still absent, the original
						// image is served.
						ThumbnailCache.loadThumbnail(context, url, 1024, 1024);
						String thumbFile=ThumbnailCache.cachePathForFile(url, 1024, 1024);
						thumbCacheFile=thumbFile == null ? null : new File(thumbFile);
					}
					if(thumbCacheFile != null && thumbCacheFile.exists()){
						InputStream in=null;
						try{
							response.setHeader("Pragma","Pragma");
							Date date = new Date();
							// Expires is set 60000 ms, one minute, after now, and the max-age
							// header carries the same number 60000.
							response.setDateHeader("Last-Modified", date.getTime());
							response.setDateHeader("Expires", date.getTime()+1000*60);
							response.setHeader("Cache-Control", "public");
							response.addHeader("Cache-Control", "max-age=" + 1000*60);
							response.setHeader("Pragma","Pragma");
							response.setContentType(mime);
							response.setStatus(HttpServletResponse.SC_OK);
							long size = thumbCacheFile.length();
							if (size > -1) {
								response.setContentLength((int) size);
							}
							in = new FileInputStream(thumbCacheFile);
							// Jetty's IO.copy sends the whole cached file; the stream is closed in
							// finally even when the copy fails.
							IO.copy(in, response.getOutputStream());
						}finally{
							if(in != null){
								in.close();
							}
						}

					}else{
						InputStream in=null;
						try{
							response.setHeader("Pragma","Pragma");
							Date date = new Date();
							response.setDateHeader("Last-Modified", date.getTime());
							response.setDateHeader("Expires", date.getTime()+1000*60);
							response.setHeader("Cache-Control", "public");
							response.addHeader("Cache-Control", "max-age=" + 1000*60);
							response.setHeader("Pragma","Pragma");
							response.setContentType(mime);
							response.setStatus(HttpServletResponse.SC_OK);
							long size = file.length();
							if (size > -1) {
								response.setContentLength((int) size);
							}
							in = new FileInputStream(file);
							IO.copy(in, response.getOutputStream());
						}finally{
							if(in != null){
								in.close();
							}
						}
					}
					Log.d(TAG, "io time : " + (System.currentTimeMillis() - l));
				}else{
					try{
						// gzip is false here so the body is sent, with Range support for non-image
						// files.
						range(request,response,file,false);
					}catch(ServletException  e){
						Log.e(TAG, "ServletException : " +e.toString());
						e.printStackTrace();
					}
					Log.d(TAG, "io time : " + (System.currentTimeMillis() - l));
				}
	}

	/**
	 * Sends the whole file, or the single byte range asked for in the Range header, with 206 for a
	 * range and 416 when its start or end lies past the last byte. Any exception inside is logged
	 * rather than thrown, and both streams are closed in finally.
	 */
	private void range(HttpServletRequest request,HttpServletResponse response,File file,boolean gzip)	throws ServletException, IOException {
		BufferedInputStream bin = null;
		OutputStream out = null;
		// 128 KB read buffer; each chunk is flushed as soon as it is written.
		byte[] buf = new byte[128*1024];
		long sentLen = 0;
		long startP = 0;
		long endP = 0;
		try {
			long l = System.currentTimeMillis();
			long totalLen = file.length();
			// Stays 200 when no Range header is sent.
			response.setStatus(HttpServletResponse.SC_OK);
			response.setHeader("Accept-Ranges", "bytes");
			response.setHeader("Content-Disposition", "attachment;filename="+ URLEncoder.encode(file.getName(),"UTF-8"));
			String mime = getMimeType(file);
			if (mime != null) 
			{
				response.setContentType(mime);
			}
			String strRange = request.getHeader("Range");
			if (!TextUtils.isEmpty(strRange)) 
			{	
				Log.i(TAG,"range : "+strRange);
				// Only the first of several comma-separated ranges is kept, and spaces and the
				// bytes= unit are stripped, so "bytes=0-99, 200-299" becomes "0-99".
				int pos = strRange.indexOf(",");
				if(pos>0){
					strRange = strRange.substring(0, pos).replaceAll(" ","").toLowerCase().replace("bytes=", "");
				}else{
					strRange = strRange.replaceAll(" ","").toLowerCase().replace("bytes=", "");
				}
				if (!TextUtils.isEmpty(strRange)) {
					//Range: bytes=0-99
					if(Pattern.compile("^\\d{1,}-\\d{1,}$").matcher(strRange).matches()){
						String[] params = strRange.split("-");
						startP = Long.parseLong(params[0]);
						endP = Long.parseLong(params[1]);
						if(startP < 0){
							startP = 0;
						}
						if(endP < 1){
							endP = totalLen-1;
						}
					}
					//Range: bytes=100-
					if(Pattern.compile("^\\d{1,}-$").matcher(strRange).matches()){
						startP = Long.parseLong(strRange.replace("-", ""));
						endP = totalLen-1;
						if(startP < 0){
							startP = 0;
						}
					}
					//Range: bytes=-100
					if(Pattern.compile("^-\\d{1,}$").matcher(strRange).matches()){
						endP = Long.parseLong(strRange.replace("-", ""));
						if(endP < 1){
							endP = totalLen-1;
						}
						startP = totalLen - endP;
						endP = totalLen-1;
					}
				}
				// The end is not clamped to the file, so 0-5000 on a 1000-byte file gets 416
				// rather than a shorter range.
				if(startP>totalLen-1 || endP> totalLen-1){
					response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
					return;
				}else{
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
				}
			}else{
				// Without Range the whole file is sent; for an empty file end is -1 and
				// Content-Length is 0.
				endP = totalLen-1;
			}
			response.setHeader("Content-Length", String.valueOf(endP-startP+1));
			bin = new BufferedInputStream(new FileInputStream(file));
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(" bytes ").append(String.valueOf(startP)).
				append("-").append(String.valueOf(endP)).
				append("/").append(String.valueOf(totalLen));
			response.setHeader("Content-Range", strBuf.toString());
			Log.i(TAG,"Content-Range="+strBuf.toString());
			int rLen = 0;
			// skip positions the stream at startP before the first read.
			if (startP > 0) {
				bin.skip(startP);
			}
			// when gzip is set only the headers are sent
			if (!gzip) {
				out = response.getOutputStream();
				// The loop stops once endP-startP+1 bytes are counted or the file ends.
				while (sentLen < (endP - startP + 1) && rLen != -1) {
					long n = System.currentTimeMillis();
					rLen = bin.read(buf);
					if(rLen > 0){
						sentLen += rLen;
						// The last chunk is trimmed to the range: for a 100-byte range a first
						// read of 131072 bytes makes sentLen 131072, so rLen drops by 130972 to
						// 100.
						if (sentLen > (endP - startP + 1)) {
							rLen -= (int) (sentLen - (endP - startP + 1));
						}
						Log.d(TAG, "Only Read size: " + rLen + " time use: "
								+ (System.currentTimeMillis() - n));
						out.write(buf, 0, rLen);
						out.flush();
						Log.d(TAG, "Total Size: " + sentLen + " Read size: " + rLen
							+ " time use: " + (System.currentTimeMillis() - n));
					}
				}
			}
			Log.d(TAG, "Range end " + (System.currentTimeMillis() - l));
		} catch (Exception e) {
			Log.i(TAG,"range Exception is ",e);
		} finally {
			if (bin != null){
				bin.close();
			}if (out != null){
				out.close();
			}
		}
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		// Only passes the config on to BaseServlet.
		super.init(config);
		
	}
}
