/*
 * Answers video requests that arrive over a MINA socket session and replies through the Android
 * media store. sendSocketMessage parses the message tag as JSON and dispatches on its "action"
 * field. Each branch writes REP_VIDEO SocketMessages carrying the request's sequence number. The
 * two listing actions page through videos whose path matches, or does not match, one set of folder
 * patterns, and return a data array plus a total. get_video returns one record, and get_thumbnail
 * sends the system thumbnail file or falls back to a generated JPEG. The resolver and context
 * fields are set on every incoming message, so the private send methods rely on sendSocketMessage
 * running first.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.FileSender;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.socketserver.utils.PinyinUtil;

/**
 * Only sendSocketMessage does any work; the core-message and close-session callbacks have empty
 * bodies.
 */
public class VideoHandler extends RequestBase implements MessageCallback {

	// 视频缩略图
	private static final Uri thumbnailUri = Thumbnails.EXTERNAL_CONTENT_URI;
	/**
	 * Both listing queries and the by-id query read this external-volume video table.
	 */
	private static final Uri mediaUri = Video.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Only DATA is read from a thumbnail row; VIDEO_ID is used as the filter column.
	 */
	private static final String[] thumbnailColumns = { Thumbnails.VIDEO_ID,
			Thumbnails.DATA, Thumbnails.WIDTH, Thumbnails.HEIGHT };

	/**
	 * Projection shared by both listing queries. The row readers look columns up with
	 * getColumnIndex by name, so the positions noted here do not affect what is read.
	 */
	private static final String[] videoColumns = { Video.Media._ID, // 0
			Video.Media.TITLE, // 1
			Video.Media.ALBUM, // 2
			Video.Media.DURATION, // 3
			Video.Media.DISPLAY_NAME, // 4
			Video.Media.LONGITUDE, // 5
			Video.Media.LATITUDE, // 6
			Video.Media.DESCRIPTION, // 7
			Video.Media.ARTIST, // 8
			Video.Media.BOOKMARK, // 9
			Video.Media.IS_PRIVATE, // 10
			Video.Media.MIME_TYPE, // 11
			Video.Media.SIZE, // 12
			Video.Media.DATA, // 13
			Video.Media.DATE_ADDED, // 14
			Video.Media.DATE_MODIFIED, // 15
			Video.Media.DATE_TAKEN, // 16
	};

	/**
	 * Replaced from the incoming Context on every message and then used by all the query helpers.
	 */
	private ContentResolver resolver;
	private Context context;

	@Override
	public void sendCoreMessage(Context context, IoSession session, CoreMessage msg)
			throws IOException {
	}

	@Override
	public void sendSocketMessage(Context context, IoSession session,
			SocketMessage msg) throws IOException {
		// Start of the elapsed-time measurement logged after dispatch.
		long startTime = System.currentTimeMillis();
		this.context = context;
		this.resolver = context.getContentResolver();
		// The tag is the JSON request, for example
		// {"action":"get_camera_videos","start":"0","size":"20"}.
		String requestString = msg.getTag();
		try {
			// A missing "action", "id", "start" or "size" field throws JSONException. That
			// exception is caught below and only logged, so the client gets no reply.
			JSONObject jsonRequest = new JSONObject(requestString);
			String action = jsonRequest.getString("action");
			// Matching ignores case, so "GET_THUMBNAIL" selects this branch as well.
			if ("get_thumbnail".equalsIgnoreCase(action)) {
				// The id is a video _ID, not a thumbnail row id, and sendThumbnail filters on
				// Thumbnails.VIDEO_ID with it.
				String thumbnailId = jsonRequest.getString("id");
				sendThumbnail(session, msg, thumbnailId);
			} else if ("get_camera_videos".equalsIgnoreCase(action)) {
				// getString also accepts a numeric JSON value and returns it as text. The digit
				// check that decides whether paging is applied happens later.
				String pagingStart = jsonRequest.getString("start");
				String pagingCount = jsonRequest.getString("size");
				sendCameraVideos(session, msg, pagingStart, pagingCount);
			} else if ("get_noncamera_videos".equalsIgnoreCase(action)) {
				String pagingStart = jsonRequest.getString("start");
				String pagingCount = jsonRequest.getString("size");
				sendNonCameraVideos(session, msg, pagingStart, pagingCount);
			} else if ("get_video".equalsIgnoreCase(action)) {
				String videoId = jsonRequest.getString("id");
				sendVideoById(session, msg, videoId);
			} else {
				// Any other action gets error 20353 instead of being silently dropped.
				session.write(new SocketMessage("REP_VIDEO",
						errorJsonWithMessage(20353, "invalid action"),
						msg.getSequence(), null));
			}
			// Logged only when dispatch finishes without a JSONException.
			Log.d("REQ_VIDEO", action + "***cost time " + (System.currentTimeMillis() - startTime));
		} catch (JSONException e) {
			Log.d("REQ_VIDEO", "parse params exception:" + e.toString());
		}
	}

	/**
	 * First tries the media store's stored thumbnail file for the video and streams it with
	 * FileSender. If no usable file is sent, it asks Thumbnails.getThumbnail for a MINI_KIND
	 * bitmap and sends it as in-memory JPEG bytes. If that also fails, it sends error 20353.
	 */
	private void sendThumbnail(IoSession session, SocketMessage msg, String thumbnailId) {
		// Stays true unless the stored thumbnail file is handed to FileSender, and that decides
		// whether the fallback runs.
		boolean needGenerateThumbnail = true;
		// Only the first matching thumbnail row is used, even if the video has several kinds
		// stored.
		Cursor cursor = resolver.query(thumbnailUri, thumbnailColumns,
				String.format("%s= ?", Thumbnails.VIDEO_ID),
				new String[] { thumbnailId }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				String filePath = cursor.getString(cursor
						.getColumnIndex(Thumbnails.DATA));
				File file = new File(filePath);
				// A missing or zero-length file is treated as no thumbnail, and control falls
				// through to generation.
				if (file.exists()) {
					long fileLength = file.length();
					if (fileLength > 0) {
						Log.i("REQ_VIDEO", "use system thumbnail");
						try {
							// The response header for this path carries filesize as a string. The
							// generated path below uses "size" as an int, so clients see different
							// keys for the two paths.
							String mimeType = getMimeType(file);
							JSONObject jsonResponse = new JSONObject();
							jsonResponse
									.put("filesize", String.valueOf(fileLength));
							jsonResponse.put("videoid", thumbnailId);
							jsonResponse.put("mimetype", mimeType);
							FileSender.sendFile(session,
									"REP_VIDEO", jsonResponse, msg.getSequence(),
									filePath, 0L);
							// Cleared only after sendFile returns; a JSONException while building
							// the header leaves the flag set, so a generated thumbnail is sent
							// instead.
							needGenerateThumbnail = false;
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
						}
					}
				}
			}
		} finally {
			// The cursor is closed before the fallback runs, so no query stays open while the
			// bitmap is built.
			if (cursor != null) {
				cursor.close();
			}
		}

		if (needGenerateThumbnail) {
			Log.i("REQ_VIDEO", "use generated thumbnail");
			// Reached only on the fallback path. A non-numeric id throws NumberFormatException
			// here, and sendSocketMessage catches only JSONException.
			Long videoId = Long.parseLong(thumbnailId);
			// Returns null when no thumbnail can be produced for the id, which selects the error
			// reply below.
			Bitmap bitmap = Thumbnails.getThumbnail(resolver, videoId,
					Thumbnails.MINI_KIND, null);
			if (bitmap != null) {
				Log.i("REQ_VIDEO", "use generated thumbnail and get the data");
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// Compressed at quality 100 into memory before recycle frees the bitmap's pixels,
				// so the bytes stay valid after recycling.
				bitmap.compress(CompressFormat.JPEG, 100, outputStream);
				bitmap.recycle();
				// Byte count of the JPEG; a 12,345-byte image is reported as "size":12345.
				int size = outputStream.size();
				JSONObject jsonResponse = new JSONObject();
				try {
					jsonResponse.put("size", size);
					jsonResponse.put("mimetype", "image/jpeg");
					jsonResponse.put("videoid", thumbnailId);
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
				// The JPEG bytes travel as the message payload, not through FileSender.
				session.write(new SocketMessage("REP_VIDEO",
						jsonResponse.toString(), msg
								.getSequence(), outputStream.toByteArray()));
			} else {
				Log.i("REQ_VIDEO", "use generated thumbnail and get the data failed");
				// Sent when the stored thumbnail was unusable and generation also returned null.
				session.write(new SocketMessage("REP_VIDEO",
						errorJsonWithMessage(20353,
								"get thumbnail data failed"), msg.getSequence(),
						null));
			}
		}
	}

	@Override
	public void closeSession(IoSession session) {
	}

	/**
	 * Fills options.outWidth and options.outHeight from the video container's metadata, without
	 * decoding a frame. The options object only carries the two results back; no flag in it is
	 * read.
	 */
	public static void decodeVideoBounds(String path, BitmapFactory.Options options) {
		// Reset first so that a failure below leaves -1 and not values from an earlier call.
		options.outWidth = -1;
		options.outHeight = -1;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			// Both keys must be present. For example "1920" and "1080" give 1920 by 1080, and if
			// either key is absent both values stay -1.
			if (width != null && height != null) {
				// A non-numeric value throws NumberFormatException, which the RuntimeException
				// handler catches. If only the height fails, width keeps its parsed value and
				// height stays -1.
				options.outWidth = Integer.parseInt(width);
				options.outHeight = Integer.parseInt(height);
			}
		} catch (RuntimeException e) {
			// unreadable video: the size stays -1
		} finally {
			try {
				// Released on every path; any failure while releasing is ignored so it cannot
				// replace the result.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/*************************************************************************************************
	 * 
	 * Description : 查询设备中所有视频文件（照相机拍出来的）
	 * 
	 ************************************************************************************************/
	private void sendCameraVideos(IoSession session, SocketMessage msg,
			String pagingStart, String pagingCount) {
		Log.d("REQ_VIDEO", "doGetCameraVideos");
		String status = Environment.getExternalStorageState();
		// When external storage is not mounted, the reply is the error built from the state
		// string, and no query is made.
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			session.write(new SocketMessage("REP_VIDEO",
					errorJsonForReason(status), msg.getSequence(), null));
			return;
		}
		JSONArray jsonArrayCameraVideos;
		JSONObject jsonObjectCameraVideos;
		// Newest recordings first, by DATE_TAKEN.
		String orderClause = Video.Media.DATE_TAKEN + " desc";
		// only numeric paging values go into the sort clause
		if (!TextUtils.isEmpty(pagingStart) && !TextUtils.isEmpty(pagingCount)
				&& TextUtils.isDigitsOnly(pagingStart) && TextUtils.isDigitsOnly(pagingCount)) {
			// The LIMIT travels inside the sort-order text. Start "20" and size "10" give
			// "datetaken desc limit 20,10", which skips 20 rows and returns the next 10. If either
			// value is empty or not all digits, no limit is added and every matching row is
			// returned.
			orderClause += " limit " + pagingStart + "," + pagingCount;
		}
		int total = 0;
		Cursor cursor;
		Cursor countCursor;
		// A row matches when its lowercased path contains any of four folder fragments; for
		// example /sdcard/DCIM/Camera/a.mp4 matches '%/dcim/%'. sendNonCameraVideos uses the exact
		// negation, so together the two lists split every row whose path is not null.
		String selection = "lower(" + MediaColumns.DATA + ") LIKE '%/camera/videos/%'"
				+ " OR lower(" + MediaColumns.DATA + ") LIKE '%/video/%'"
				+ " OR lower(" + MediaColumns.DATA + ") LIKE '%/dcim/%'"
				+ " OR lower(" + MediaColumns.DATA + ") LIKE '%/my videos/%'";

		// Counts with the same selection but no limit, so "total" is the size of the whole result
		// while "data" holds only the requested page.
		countCursor = resolver.query(mediaUri, new String[] { " count(*) " },
				selection, null, null);
		cursor = resolver.query(mediaUri, videoColumns, selection, null,
				orderClause);
		try {
			jsonArrayCameraVideos = new JSONArray();
			// With no rows the loop is skipped, and the reply still goes out with an empty data
			// array and the counted total.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				int id_idx = cursor
						.getColumnIndex(BaseColumns._ID);
				int video_name_idx = cursor.getColumnIndex(Video.Media.DISPLAY_NAME);
				int video_duration_idx = cursor.getColumnIndex(Video.Media.DURATION);
				int video_format_idx = cursor.getColumnIndex(Video.Media.MIME_TYPE);
				int video_longitude_idx = cursor.getColumnIndex(Video.Media.LONGITUDE);
				int video_latitude_idx = cursor.getColumnIndex(Video.Media.LATITUDE);
				int video_desc_idx = cursor.getColumnIndex(Video.Media.DESCRIPTION);
				int video_artist_idx = cursor.getColumnIndex(Video.Media.ARTIST);
				int video_bookmark_idx = cursor.getColumnIndex(Video.Media.BOOKMARK);
				int device_path_idx = cursor.getColumnIndex(Video.Media.DATA);
				int file_title_idx = cursor.getColumnIndex(Video.Media.TITLE);
				int file_size_idx = cursor.getColumnIndex(Video.Media.SIZE);
				int file_mimetype_idx = cursor.getColumnIndex(Video.Media.MIME_TYPE);
				int createtime_idx = cursor.getColumnIndex(Video.Media.DATE_TAKEN);
				int uploadetime_idx = cursor.getColumnIndex(Video.Media.DATE_ADDED);
				int edittime_idx = cursor.getColumnIndex(Video.Media.DATE_MODIFIED);
				// A fresh cursor starts before the first row, so moveToNext visits every row once.
				while (cursor.moveToNext()) {
					jsonObjectCameraVideos = new JSONObject();
					String video_id = cursor.getString(id_idx);
					String video_name = cursor.getString(video_name_idx);
					
					// video_firstchar comes from PinyinUtil applied to the display name.
					String firstchar = PinyinUtil.getFirstChar(video_name);
					
					String video_Duration = cursor.getString(video_duration_idx);
					String video_format = cursor.getString(video_format_idx);
					String video_longitude = cursor.getString(video_longitude_idx);
					String video_latitude = cursor.getString(video_latitude_idx);
					// Every record sends the fixed director "unknown".
					String video_director = "unknown";
					String video_desc = cursor.getString(video_desc_idx);
					String video_artist = cursor.getString(video_artist_idx);
					String video_bookmark = cursor.getString(video_bookmark_idx);
					String device_path = cursor.getString(device_path_idx);
					File video = new File(device_path);
					String file_id = video_id;
					String file_title = cursor.getString(file_title_idx);
					String file_name = video.getName();
					String file_size = cursor.getString(file_size_idx);
					// File.hashCode depends only on the path string, so this value changes when
					// the file moves and stays the same if its content changes.
					String file_hash = Integer.toString(video.hashCode());
					// The extension is the text after the last dot: "clip.final.mp4" gives "mp4",
					// and a name without a dot gives the whole name.
					String[] file_ext_Array = file_name.split("\\.");
					String file_ext = file_ext_Array[file_ext_Array.length - 1];
					String file_mimetype = cursor.getString(file_mimetype_idx);
					String file_device_path = device_path;
					String file_save_status = "1";

					String file_storekey = "A";
					String file_domain = null;
					String file_uri = device_path;
					// DATE_TAKEN is sent as stored, in milliseconds. The two columns below are
					// whole seconds, and appending "000" turns them into milliseconds as text, so
					// "1400000000" becomes "1400000000000".
					String createtime = cursor.getString(createtime_idx);
					String uploadetime = cursor.getString(uploadetime_idx) + "000";
					String edittime = cursor.getString(edittime_idx) + "000";

					
					
					 // Only the metadata is read, so no frame is decoded. If the video size cannot
					 // be read, outWidth and outHeight are -1 and are sent as "-1".
					 BitmapFactory.Options options=new BitmapFactory.Options();
			         options.inJustDecodeBounds = true;
			         // Runs once per row and opens each video's metadata, so the cost of a page
			         // grows with the number of rows returned.
			         decodeVideoBounds(video.getAbsolutePath(), options);
					String bitmap_width = Integer.toString(options.outWidth);
					String bitmap_height = Integer.toString(options.outHeight);

					jsonObjectCameraVideos.put("video_id", video_id);
					jsonObjectCameraVideos.put("video_name", video_name);
					jsonObjectCameraVideos.put("video_firstchar", firstchar);

					
					// Duration is stored in milliseconds and sent as whole seconds by integer
					// division; 95500 becomes 95. A null or non-digit value is sent as 0.
					if (video_Duration != null) {
						if (TextUtils.isDigitsOnly(video_Duration)) {
							jsonObjectCameraVideos.put("video_duration",
									Integer.parseInt(video_Duration) / 1000);
						} else {
							jsonObjectCameraVideos.put("video_duration", 0);
						}

					} else {
						jsonObjectCameraVideos.put("video_duration", 0);
					}
				
					jsonObjectCameraVideos.put("video_format", video_format);
					jsonObjectCameraVideos.put("video_longitude", video_longitude);
					jsonObjectCameraVideos.put("video_latitude",video_latitude);
					jsonObjectCameraVideos.put("video_width", bitmap_width);
					jsonObjectCameraVideos.put("video_height", bitmap_height);
					jsonObjectCameraVideos.put("video_desc", video_desc);
					jsonObjectCameraVideos.put("video_director", video_director);
					jsonObjectCameraVideos.put("video_artist", video_artist);
					jsonObjectCameraVideos.put("video_bookmark", video_bookmark);
					jsonObjectCameraVideos.put("file_id", file_id);
					jsonObjectCameraVideos.put("file_title", file_title);
					jsonObjectCameraVideos.put("file_name", file_name);
					jsonObjectCameraVideos.put("file_size", file_size);
					jsonObjectCameraVideos.put("file_hash", file_hash);
					jsonObjectCameraVideos.put("file_ext", file_ext);
					jsonObjectCameraVideos.put("file_type", "video");
					jsonObjectCameraVideos.put("file_mimetype", file_mimetype);
					jsonObjectCameraVideos.put("file_device_path", file_device_path);
					jsonObjectCameraVideos.put("file_save_status", file_save_status);
					jsonObjectCameraVideos.put("file_storekey", file_storekey);
					// JSONObject.put with a null value removes the key, so "file_domain" is absent
					// from the record.
					jsonObjectCameraVideos.put("file_domain", file_domain);
					jsonObjectCameraVideos.put("file_uri", file_uri);
					jsonObjectCameraVideos.put("file_createtime", createtime);
					jsonObjectCameraVideos.put("file_uploadtime", uploadetime);
					jsonObjectCameraVideos.put("file_edittime", edittime);
					// The thumbnail entry is a fixed descriptor, 96 by 96, and is not read from
					// the actual thumbnail.
					JSONArray jsonArray = new JSONArray();
					JSONObject thumbnailsJsonObject = new JSONObject();
					thumbnailsJsonObject.put("thumbnail_type", "image/jpg");
					thumbnailsJsonObject.put("thumbnail_width", "96");
					thumbnailsJsonObject.put("thumbnail_height", "96");
					jsonArray.put(thumbnailsJsonObject);
					jsonObjectCameraVideos.put("thumbnail", jsonArray);
					jsonArrayCameraVideos.put(jsonObjectCameraVideos);
				}
			}
			// total stays 0 when the count cursor is null or empty.
			if (countCursor != null && countCursor.moveToFirst()) {
				total = countCursor.getInt(0);
			}
			
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.put("data", jsonArrayCameraVideos);
			jsonResponse.put("total", total);
			String jsonString = jsonResponse.toString();
			// The whole page goes out in one message with "data" and "total".
			session.write(new SocketMessage("REP_VIDEO",
					jsonString, msg.getSequence(), null));
		} catch (JSONException jsonException) {

		} finally {
			// Both cursors are closed here on every path, including the error path.
			if (cursor != null) {
				cursor.close();
			}
			if (countCursor != null) {
				countCursor.close();
			}
		}
	}

	/*************************************************************************************************
	 * 
	 * Description : 查询设备中所有视频文件（非照相机拍出来的）
	 * 
	 ************************************************************************************************/
	private void sendNonCameraVideos(IoSession session, SocketMessage msg,
			String pagingStart, String pagingCount) {
		Log.d("REQ_VIDEO", "doGetNonCameraPhotos");
		String status = Environment.getExternalStorageState();
		// Same storage check as the camera listing; an unmounted volume gets the state-based error
		// reply.
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			session.write(new SocketMessage("REP_VIDEO",
					errorJsonForReason(status), msg.getSequence(), null));
			return;
		}
		JSONArray jsonArrayCameraVideos;
		JSONObject jsonObjectCameraVideos;
		String orderClause = Video.Media.DATE_TAKEN + " desc";
		// only numeric paging values go into the sort clause
		if (!TextUtils.isEmpty(pagingStart) && !TextUtils.isEmpty(pagingCount)
				&& TextUtils.isDigitsOnly(pagingStart) && TextUtils.isDigitsOnly(pagingCount)) {
			// Same paging rule as sendCameraVideos: a LIMIT is added only when both values are
			// digits.
			orderClause += " limit " + pagingStart + "," + pagingCount;
		}

		int total = 0;
		Cursor cursor;
		Cursor countCursor;
		// Each NOT LIKE must hold, so a path containing any of the four fragments is excluded. A
		// null path makes the whole condition null, so such rows appear in neither list.
		String selection = "NOT lower(" + MediaColumns.DATA + ") LIKE '%/camera/videos/%'"
				+ " AND NOT lower(" + MediaColumns.DATA + ") LIKE '%/video/%'"
				+ " AND NOT lower(" + MediaColumns.DATA + ") LIKE '%/dcim/%'"
				+ " AND NOT lower(" + MediaColumns.DATA + ") LIKE '%/my videos/%'";

		// Unlimited count with the same selection, which becomes "total" in the reply.
		countCursor = resolver.query(mediaUri, new String[] { " count(*) " },
				selection, null, null);
		cursor = resolver.query(mediaUri, videoColumns,
				selection, null, orderClause);
		try {
			jsonArrayCameraVideos = new JSONArray();
			if ((cursor != null) && (cursor.getCount() > 0)) {
				int id_idx = cursor
						.getColumnIndex(BaseColumns._ID);
				int video_name_idx = cursor
						.getColumnIndex(Video.Media.DISPLAY_NAME);
				int video_duration_idx = cursor
						.getColumnIndex(Video.Media.DURATION);
				int video_format_idx = cursor
						.getColumnIndex(Video.Media.MIME_TYPE);
				int video_longitude_idx = cursor
						.getColumnIndex(Video.Media.LONGITUDE);
				int video_latitude_idx = cursor
						.getColumnIndex(Video.Media.LATITUDE);
				int video_desc_idx = cursor
						.getColumnIndex(Video.Media.DESCRIPTION);
				int video_artist_idx = cursor
						.getColumnIndex(Video.Media.ARTIST);
				int video_bookmark_idx = cursor
						.getColumnIndex(Video.Media.BOOKMARK);
				int device_path_idx = cursor
						.getColumnIndex(Video.Media.DATA);
				int file_title_idx = cursor
						.getColumnIndex(Video.Media.TITLE);
				int file_size_idx = cursor
						.getColumnIndex(Video.Media.SIZE);
				int file_mimetype_idx = cursor
						.getColumnIndex(Video.Media.MIME_TYPE);
				int createtime_idx = cursor
						.getColumnIndex(Video.Media.DATE_TAKEN);
				int uploadetime_idx = cursor
						.getColumnIndex(Video.Media.DATE_ADDED);
				int edittime_idx = cursor
						.getColumnIndex(Video.Media.DATE_MODIFIED);
				// Each row is mapped to the same record layout as in sendCameraVideos, field for
				// field.
				while (cursor.moveToNext()) {
					jsonObjectCameraVideos = new JSONObject();
					String video_id = cursor.getString(id_idx);
					String video_name = cursor.getString(video_name_idx);
					
					String firstchar = PinyinUtil.getFirstChar(video_name);
					
					String video_Duration = cursor.getString(video_duration_idx);
					String video_format = cursor.getString(video_format_idx);
					String video_longitude = cursor.getString(video_longitude_idx);
					String video_latitude = cursor.getString(video_latitude_idx);
					String video_director = "unknown";
					String video_desc = cursor.getString(video_desc_idx);
					String video_artist = cursor.getString(video_artist_idx);
					String video_bookmark = cursor.getString(video_bookmark_idx);
					String device_path = cursor.getString(device_path_idx);
					File video = new File(device_path);
					String file_id = video_id;
					String file_title = cursor.getString(file_title_idx);
					String file_name = video.getName();
					String file_size = cursor.getString(file_size_idx);
					String file_hash = Integer.toString(video.hashCode());
					String[] file_ext_Array = file_name.split("\\.");
					String file_ext = file_ext_Array[file_ext_Array.length - 1];
					String file_mimetype = cursor.getString(file_mimetype_idx);
					String file_device_path = device_path;
					String file_save_status = "1";

					String file_storekey = "A";
					String file_domain = null;
					String file_uri = device_path;
					String createtime = cursor.getString(createtime_idx);
					// Seconds become milliseconds by appending "000", the same as in the camera
					// listing.
					String uploadetime = cursor.getString(uploadetime_idx) + "000";
					String edittime = cursor.getString(edittime_idx) + "000";

				
					 BitmapFactory.Options options=new BitmapFactory.Options();
			         options.inJustDecodeBounds = true;
			         // Gives -1 for both sizes when the file's metadata cannot be read.
			         decodeVideoBounds(video.getAbsolutePath(), options);
					String bitmap_width = Integer.toString(options.outWidth);
					String bitmap_height = Integer.toString(options.outHeight);

					jsonObjectCameraVideos.put("video_id", video_id);
					jsonObjectCameraVideos.put("video_name", video_name);
					jsonObjectCameraVideos.put("video_firstchar", firstchar);
				
					// Milliseconds become whole seconds, and a null or non-digit value gives 0.
					if (video_Duration != null) {
						if (TextUtils.isDigitsOnly(video_Duration)) {
							jsonObjectCameraVideos.put("video_duration",
									Integer.parseInt(video_Duration) / 1000);
						} else {
							jsonObjectCameraVideos.put("video_duration", 0);
						}

					} else {
						jsonObjectCameraVideos.put("video_duration", 0);
					}
				
					jsonObjectCameraVideos.put("video_format", video_format);
					jsonObjectCameraVideos.put("video_longitude", video_longitude);
					jsonObjectCameraVideos.put("video_latitude",video_latitude);
					jsonObjectCameraVideos.put("video_width", bitmap_width);
					jsonObjectCameraVideos.put("video_height", bitmap_height);
					jsonObjectCameraVideos.put("video_desc", video_desc);
					jsonObjectCameraVideos.put("video_director", video_director);
					jsonObjectCameraVideos.put("video_artist", video_artist);
					jsonObjectCameraVideos.put("video_bookmark", video_bookmark);
					jsonObjectCameraVideos.put("file_id", file_id);
					jsonObjectCameraVideos.put("file_title", file_title);
					jsonObjectCameraVideos.put("file_name", file_name);
					jsonObjectCameraVideos.put("file_size", file_size);
					jsonObjectCameraVideos.put("file_hash", file_hash);
					jsonObjectCameraVideos.put("file_ext", file_ext);
					jsonObjectCameraVideos.put("file_type", "video");
					jsonObjectCameraVideos.put("file_mimetype", file_mimetype);
					jsonObjectCameraVideos.put("file_device_path", file_device_path);
					jsonObjectCameraVideos.put("file_save_status", file_save_status);
					jsonObjectCameraVideos.put("file_storekey", file_storekey);
					jsonObjectCameraVideos.put("file_domain", file_domain);
					jsonObjectCameraVideos.put("file_uri", file_uri);
					jsonObjectCameraVideos.put("file_createtime", createtime);
					jsonObjectCameraVideos.put("file_uploadtime", uploadetime);
					jsonObjectCameraVideos.put("file_edittime", edittime);
					JSONArray jsonArray = new JSONArray();
					JSONObject thumbnailsJsonObject = new JSONObject();
					thumbnailsJsonObject.put("thumbnail_type", "image/jpg");
					thumbnailsJsonObject.put("thumbnail_width", "96");
					thumbnailsJsonObject.put("thumbnail_height", "96");
					jsonArray.put(thumbnailsJsonObject);
					jsonObjectCameraVideos.put("thumbnail", jsonArray);
					jsonArrayCameraVideos.put(jsonObjectCameraVideos);
				}
			}
			// The count comes from the unlimited query, not from the page cursor.
			if (countCursor != null && countCursor.moveToFirst()) {
				total = countCursor.getInt(0);
			}
			
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.put("data", jsonArrayCameraVideos);
			jsonResponse.put("total", total);
			String jsonString = jsonResponse.toString();
			session.write(new SocketMessage("REP_VIDEO",
					jsonString, msg.getSequence(), null));
		} catch (JSONException jsonException) {
		} finally {
			// Both cursors are closed whether or not a reply was written.
			if (cursor != null) {
				cursor.close();
			}
			if (countCursor != null) {
				countCursor.close();
			}
		}
	}

	/**
	 * Looks up one video by _ID and replies with one record in the listing layout, plus album_name
	 * and album_id from the bucket columns. The reply's "data" is a single object, not an array,
	 * and has no "total". When no row matches, nothing is written to the session.
	 */
	private void sendVideoById(IoSession session, SocketMessage msg, String videoId) {
		Log.d("REQ_VIDEO", "doGetVideoById");
		JSONObject jsonResponse = null;
		// The id is bound as a selection argument, so it never becomes part of the SQL text.
		String selection = Video.Media._ID + " = ? ";
		String selectionArgs[] = new String[] { videoId };
		// all columns, so the bucket columns read below are present
		Cursor cursor = resolver.query(mediaUri, null,
				selection, selectionArgs, null);
		try {
			// Only the first row is read; an unknown id skips the reply entirely.
			if ((cursor != null) && (cursor.moveToFirst())) {
				// The bucket id and bucket display name become album_id and album_name in the
				// reply.
				String bucket_id = cursor.getString(cursor
						.getColumnIndex(Video.Media.BUCKET_ID));
				String album_name = cursor.getString(cursor
						.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME));
				String video_name = cursor.getString(cursor
						.getColumnIndex(Video.Media.DISPLAY_NAME));
				
				String firstchar = PinyinUtil.getFirstChar(video_name);
				
				// video_id and file_id echo the requested string instead of being read back from
				// the row.
				String video_id = videoId;
				String video_duration = cursor.getString(cursor
						.getColumnIndex(Video.Media.DURATION));
				String video_format = cursor.getString(cursor
						.getColumnIndex(Video.Media.MIME_TYPE));
				String video_longitude = cursor.getString(cursor
						.getColumnIndex(Video.Media.LONGITUDE));
				String video_latitude = cursor.getString(cursor
						.getColumnIndex(Video.Media.LATITUDE));
				String video_desc = cursor.getString(cursor
						.getColumnIndex(Video.Media.DESCRIPTION));
				String video_artist = cursor.getString(cursor
						.getColumnIndex(Video.Media.ARTIST));
				String video_bookmark = cursor.getString(cursor
						.getColumnIndex(Video.Media.BOOKMARK));
				String device_path = cursor.getString(cursor
						.getColumnIndex(Video.Media.DATA));
				File video = new File(device_path);
				String file_id = video_id;
				String file_title = cursor.getString(cursor
						.getColumnIndex(Video.Media.TITLE));
				String file_name = video.getName();
				String file_size = cursor.getString(cursor
						.getColumnIndex(Video.Media.SIZE));
				String file_hash = Integer.toString(video.hashCode());
				String[] file_ext_Array = file_name.split("\\.");
				// The last dot-separated piece of the file name, as in the listing methods.
				String file_ext = file_ext_Array[file_ext_Array.length - 1];
				String file_mimetype = cursor.getString(cursor
						.getColumnIndex(Video.Media.MIME_TYPE));
				String file_device_path = device_path;
				String file_save_status = "1";

				String file_storekey = "A";
				String file_domain = null;
				String file_uri = device_path;
				String createtime = cursor.getString(cursor
						.getColumnIndex(Video.Media.DATE_TAKEN));
				// Whole seconds turned into milliseconds by appending "000".
				String uploadetime = cursor.getString(cursor
						.getColumnIndex(Video.Media.DATE_ADDED)) + "000";
				String edittime = cursor.getString(cursor
						.getColumnIndex(Video.Media.DATE_MODIFIED)) + "000";

				
				 BitmapFactory.Options options=new BitmapFactory.Options();
		         options.inJustDecodeBounds = true;
		         // If the metadata cannot be read, width and height are sent as "-1".
		         decodeVideoBounds(video.getAbsolutePath(), options);
				String bitmap_width = Integer.toString(options.outWidth);
				String bitmap_height = Integer.toString(options.outHeight);

				JSONObject jsonObjectAllVideos = new JSONObject();
				jsonObjectAllVideos.put("video_id", video_id);
				jsonObjectAllVideos.put("video_name", video_name);
				jsonObjectAllVideos.put("video_firstchar", firstchar);
				if (video_duration != null) {
					if (TextUtils.isDigitsOnly(video_duration)) {
						jsonObjectAllVideos.put("video_duration",
								Integer.parseInt(video_duration) / 1000);
					} else {
						jsonObjectAllVideos.put("video_duration", 0);
					}

				} else {
					jsonObjectAllVideos.put("video_duration", 0);
				}
				
				jsonObjectAllVideos.put("video_format", video_format);
				jsonObjectAllVideos.put("video_longitude", video_longitude);
				jsonObjectAllVideos.put("video_latitude",video_latitude);
				jsonObjectAllVideos.put("video_width", bitmap_width);
				jsonObjectAllVideos.put("video_height", bitmap_height);
				jsonObjectAllVideos.put("video_desc", video_desc);
				jsonObjectAllVideos.put("video_director","unknown");
				jsonObjectAllVideos.put("video_artist", video_artist);
				jsonObjectAllVideos.put("video_bookmark", video_bookmark);
				jsonObjectAllVideos.put("file_id", file_id);
				jsonObjectAllVideos.put("file_title", file_title);
				jsonObjectAllVideos.put("file_name", file_name);
				jsonObjectAllVideos.put("file_size", file_size);
				jsonObjectAllVideos.put("file_hash", file_hash);
				jsonObjectAllVideos.put("file_ext", file_ext);
				jsonObjectAllVideos.put("file_type", "video");
				jsonObjectAllVideos.put("file_mimetype", file_mimetype);
				jsonObjectAllVideos.put("file_device_path", file_device_path);
				jsonObjectAllVideos.put("file_save_status", file_save_status);
				jsonObjectAllVideos.put("file_storekey", file_storekey);
				jsonObjectAllVideos.put("file_domain", file_domain);
				jsonObjectAllVideos.put("file_uri", file_uri);
				jsonObjectAllVideos.put("file_createtime", createtime);
				jsonObjectAllVideos.put("file_uploadtime", uploadetime);
				jsonObjectAllVideos.put("file_edittime", edittime);
				JSONArray jsonArray = new JSONArray();
				JSONObject thumbnailsJsonObject = new JSONObject();
				// This type is "image/jpeg", while both listings send "image/jpg" for the same
				// entry.
				thumbnailsJsonObject.put("thumbnail_type", "image/jpeg");
				// A null value removes the key, so thumbnail_domain does not appear in the output,
				// and neither does file_domain.
				thumbnailsJsonObject.put("thumbnail_domain", null);
				thumbnailsJsonObject.put("thumbnail_width", "96");
				thumbnailsJsonObject.put("thumbnail_height", "96");
				jsonArray.put(thumbnailsJsonObject);
				jsonObjectAllVideos.put("thumbnail", jsonArray);
				jsonObjectAllVideos.put("album_name", album_name);
				jsonObjectAllVideos.put("album_id", bucket_id);
				jsonResponse = new JSONObject();
				// "data" is a single object here, unlike the arrays the listing actions send.
				jsonResponse.put("data", jsonObjectAllVideos);
				String jsonString = jsonResponse.toString();
				session.write(new SocketMessage("REP_VIDEO",
						jsonString, msg.getSequence(), null));
			}
		} catch (JSONException e) {
		} finally {
			// Closed on every path, including when no row matched.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
