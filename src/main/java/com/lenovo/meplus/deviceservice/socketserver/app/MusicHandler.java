/*
 * Serves music and ringtone requests that arrive over a MINA socket session by querying the
 * Android media store and writing JSON replies tagged "REP_MUSIC". sendSocketMessage parses the
 * JSON held in the message tag and stores the context and content resolver in fields. It then
 * dispatches on "action" to one of four helpers. Every reply echoes the request's sequence number.
 * The two list readers page their results with a LIMIT clause placed in the sort order, and all
 * three readers turn a media row into the same flat object of music_* and file_* keys. The
 * ringtone setter changes the system default ringtone, reads it back and reports whether the
 * change took effect.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.socketserver.utils.PinyinUtil;

/**
 * Each request overwrites the context and resolver fields, so the private helpers only work after
 * sendSocketMessage has set them for the current request.
 */
public class MusicHandler extends RequestBase implements
		MessageCallback {

	/**
	 * Set from the request's context on every call and used by every query and update below.
	 */
	private ContentResolver resolver;
	private Context context;
	
	/**
	 * Table for music listing and lookup by id. The ringtone list and setRingtone choose their own
	 * table.
	 */
	private static Uri audioUri = Audio.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Projection shared by the three readers. Each getColumnIndex lookup below needs its column in
	 * this list; if a column were dropped, getColumnIndex would return -1 for it.
	 */
	private String[] columns = new String[] { 
		 Media._ID,
		 Media.DATA, 
		 Media.ALBUM,
		 Media.ALBUM_ID, 
		 Media.ARTIST, 
		 Media.COMPOSER, 
		 Media.DATE_ADDED,
		 Media.DATE_MODIFIED, 
		 Media.DURATION, 
		 Media.MIME_TYPE,
		 Media.SIZE, 
		 Media.TITLE, 
		 Media.TRACK, 
		 Media.YEAR,
		 Media.BOOKMARK
	};

	@Override
	public void sendSocketMessage(final Context context, IoSession session, SocketMessage message) throws IOException {
		// Start time for the cost log written after the action has been handled.
		long now = System.currentTimeMillis();

		// Both fields must be set before dispatch: setRingtone reads this.context, and every
		// helper reads resolver.
		this.context = context;
		resolver = context.getContentResolver();

		String params = message.getTag();
		Log.d("REQ_MUSIC", "handle, parameters:" + params );
		// handle request
		try {
			// Expected tag, for example {"action":"get_musics","start":"0","size":"20"}. getString
			// throws JSONException when a key is missing; the catch below only logs it, so no
			// reply is written.
			JSONObject json = new JSONObject(params);
			String action = json.getString("action");
			// Matching ignores case, so "GET_MUSICS" selects this branch too.
			if ("get_musics".equalsIgnoreCase(action)) {
				sendMusicList(session, message, json.getString("start"), json.getString("size"));
			} else if ("get_ringtones".equalsIgnoreCase(action)) {
				sendRingtoneList(session, message, json.getString("start"), json.getString("size"));
			} else if ("get_music".equalsIgnoreCase(action)) {
				sendMusicById(context,session, message, json.getString("id"));
			} else if ("set_ringtone".equalsIgnoreCase(action)) {
				setRingtone(session, message, json.getString("file_id"), json.getString("type"));
			} else {
				// Any other action gets an error reply with code 20353 and the text "invalid
				// action".
				session.write(new SocketMessage("REP_MUSIC", errorJsonWithMessage(20353, "invalid action"), message.getSequence(), null));
			}
			long nexttime = System.currentTimeMillis();
			Log.d("REQ_MUSIC", action + "***cost time " +  (nexttime-now));
		} catch (JSONException e) {
			// Bad or incomplete JSON ends the request here with only a log line and no reply to
			// the client.
			Log.d("REQ_MUSIC", "parse params exception:" + e.toString());
		}
	}
	
	/**
	 * Lists audio rows from external storage as a page of JSON objects with file_type "music".
	 */
	private void sendMusicList(IoSession session, SocketMessage message, String start, String size){
		Log.d("REQ_MUSIC", "doGetMusic");
		
		// sdcard is ready?
		String sdcardSate = Environment.getExternalStorageState();
		// When external storage is not mounted, the state string goes to errorJsonForReason and no
		// query runs.
		if (!Environment.MEDIA_MOUNTED.equals(sdcardSate)) {
			session.write(new SocketMessage("REP_MUSIC", errorJsonForReason(sdcardSate), message.getSequence(), null));
			return;
		}

		// paging is only applied for numeric bounds, they end up in the SQL sort order
		String sortOrder = null;  
		// The isEmpty checks come first because TextUtils.isDigitsOnly returns true for an empty
		// string, which would build "limit ," with no numbers.
		if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
				&& TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)){
			// With start "20" and size "10" the sort order is "_id limit 20,10": rows ordered by
			// id, 20 skipped, at most 10 returned. If either bound is missing or not all digits,
			// the sort order stays null and the whole table is returned.
			sortOrder = Audio.Media._ID + " limit " + start + "," + size;
		}
		
		Cursor cur = null;
		JSONArray musicArray = new JSONArray();
		try {
			// The query may return null, so the loop and the close both check for it.
			cur = resolver.query(audioUri, columns, null, null, sortOrder);
			
			int count = 0;
			if(cur != null && cur.getCount() > 0){
				while(cur.moveToNext()){
					// 音乐的信息
					String music_id = cur.getString(cur.getColumnIndex(Media._ID));
					String music_name = cur.getString(cur.getColumnIndex(Media.TITLE));
					String music_album = cur.getString(cur.getColumnIndex(Media.ALBUM));
					String music_artist = cur.getString(cur.getColumnIndex(Media.ARTIST));
					// The first character of the title comes from PinyinUtil and goes out as
					// music_firstchar.
					String music_firstchar = PinyinUtil.getFirstChar(music_name);
					String music_duration = cur.getString(cur.getColumnIndex(Media.DURATION));  //音乐时长，ms为单位
					String music_composer = cur.getString(cur.getColumnIndex(Media.COMPOSER));
					// Values that are always null here make JSONObject.put drop the key, so
					// music_genre and the other null fields never appear in the reply.
					String music_genre = null;
					String music_publishdate = cur.getString(cur.getColumnIndex(Media.YEAR));
					String music_bitrate = null;	
					String music_sampling_rate = null;
					String music_strean_size = null;
					String music_channel = null;
					String music_track = cur.getString(cur.getColumnIndex(Media.TRACK));
					String music_bookmark = cur.getString(cur.getColumnIndex(Media.BOOKMARK));
					String music_desc = null;
					
					// 文件的信息
					File f = new File(cur.getString(cur.getColumnIndex(Media.DATA)));
					String file_id = music_id;   //文件媒体库id
					String file_title = cur.getString(cur.getColumnIndex(Media.TITLE));
					String file_name = f.getName(); //文件名称
					String file_size = cur.getString(cur.getColumnIndex(Media.SIZE));
					// File.hashCode comes from the path, not the contents, so the value changes
					// when the file moves and stays the same when its contents change.
					String file_hash = Integer.toString(f.hashCode());
					// The text after the last dot: "song.mp3" gives "mp3". A name with no dot
					// gives the whole name, and "a." gives "a", because split drops trailing empty
					// strings.
					String file_ext = file_name.split("\\.")[file_name.split("\\.").length-1]; //文件后缀名
					String file_type = "music";	
					String file_mimetype = cur.getString(cur.getColumnIndex(Media.MIME_TYPE));
					String file_device_path = cur.getString(cur.getColumnIndex(Media.DATA)); //设备路径
					String file_save_status = "1";   // 保存状态
					// The same constant goes into every row.
					String file_storekey = "A3DE43F5F029BF887F6C93F8F36C93E1";  //存储的key
					String file_domain = null;
					String file_uri = cur.getString(cur.getColumnIndex(Media.DATA));
					// Media store times are in seconds; appending "000" gives milliseconds as
					// text, so "1400000000" becomes "1400000000000". A null column becomes
					// "null000".
					String file_createtime = cur.getString(cur.getColumnIndex(Media.DATE_ADDED)) + "000";
					String file_uploadtime = cur.getString(cur.getColumnIndex(Media.DATE_MODIFIED)) + "000";
					String file_edittime = cur.getString(cur.getColumnIndex(Media.DATE_MODIFIED)) + "000";
					JSONObject musicObject = new JSONObject();
					musicObject.put("music_id", music_id);
					musicObject.put("music_name", music_name);
					musicObject.put("music_album", music_album);
					musicObject.put("music_artist", music_artist);
					musicObject.put("music_firstchar", music_firstchar);
					Log.d("REQ_MUSIC", "musicDuration IS " + music_duration);
					// Duration is in milliseconds and is sent in whole seconds with integer
					// division: "215999" gives 215. A null or non-numeric value gives 0.
					if(music_duration != null && TextUtils.isDigitsOnly(music_duration)){
						musicObject.put("music_duration", (Integer.parseInt(music_duration))/1000);
					} else {
						musicObject.put("music_duration", 0);
					}
					musicObject.put("music_composer", music_composer);
					musicObject.put("music_genre", music_genre);
					musicObject.put("music_publishdate", music_publishdate);
					musicObject.put("music_bitrate", music_bitrate);
					musicObject.put("music_sampling_rate", music_sampling_rate);
					musicObject.put("music_strean_size", music_strean_size);
					musicObject.put("music_channel", music_channel);
					musicObject.put("music_track", music_track);
					musicObject.put("music_bookmark", music_bookmark);
					musicObject.put("music_desc", music_desc);

					musicObject.put("file_id", file_id);
					musicObject.put("file_title", file_title);
					musicObject.put("file_name", file_name);
					musicObject.put("file_size", file_size);
					musicObject.put("file_hash", file_hash);
					musicObject.put("file_ext", file_ext);
					musicObject.put("file_type", file_type);
					musicObject.put("file_mimetype", file_mimetype);
					musicObject.put("file_device_path", file_device_path);
					musicObject.put("file_save_status", file_save_status);
					musicObject.put("file_storekey", file_storekey);
					musicObject.put("file_domain", file_domain);
					musicObject.put("file_uri", file_uri);
					musicObject.put("file_createtime", file_createtime);
					musicObject.put("file_uploadtime", file_uploadtime);
					musicObject.put("file_edittime", file_edittime);
					
					musicArray.put(musicObject);
				}
				// count is the number of rows in this cursor, so when paging is applied it is at
				// most the page size, not the size of the whole library.
				count = cur.getCount();
			} 
			
			// The cursor is closed before the reply is built, because nothing after this reads it.
			if (cur != null) { 
				cur.close(); 
			}
			
			JSONObject musicListObject = new JSONObject();
			musicListObject.put("total", count);
			musicListObject.put("data", musicArray);
			
			// Reply shape is {"total":n,"data":[...]}, with "data" empty when nothing matched.
			session.write(new SocketMessage("REP_MUSIC", musicListObject.toString(), message.getSequence(), null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same paging and row mapping as the music list, but it reads the internal-storage table,
	 * keeps only rows flagged as ringtones and sets file_type to "ringtone".
	 */
	private void sendRingtoneList(IoSession session, SocketMessage message, String start, String size){
		// sdcard is ready?
		String sdcardSate = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdcardSate)) {
			session.write(new SocketMessage("REP_MUSIC", errorJsonForReason(sdcardSate), message.getSequence(), null));
			return;
		}

		// paging is only applied for numeric bounds, they end up in the SQL sort order
		String sortOrder = null;  
		if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
				&& TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)){
			sortOrder = Audio.Media._ID + " limit " + start + "," + size;
		}
		
		Cursor cur = null;
		JSONArray musicArray = new JSONArray();
		try {
			// The flag value is passed as a bound argument to the IS_RINGTONE selection.
			cur = resolver.query(Media.INTERNAL_CONTENT_URI, columns, Media.IS_RINGTONE+"=?", new String[] { "1" }, sortOrder);
			
			int count = 0;
			if(cur != null && cur.getCount() > 0){
				while(cur.moveToNext()){
					// 音乐的信息
					String music_id = cur.getString(cur.getColumnIndex(Media._ID));
					String music_name = cur.getString(cur.getColumnIndex(Media.TITLE));
					String music_album = cur.getString(cur.getColumnIndex(Media.ALBUM));
					String music_artist = cur.getString(cur.getColumnIndex(Media.ARTIST));
					String music_firstchar = PinyinUtil.getFirstChar(music_name);
					String music_duration = cur.getString(cur.getColumnIndex(Media.DURATION));  //音乐时长，ms为单位
					String music_composer = cur.getString(cur.getColumnIndex(Media.COMPOSER));
					String music_genre = null;
					String music_publishdate = cur.getString(cur.getColumnIndex(Media.YEAR));
					String music_bitrate = null;	
					String music_sampling_rate = null;
					String music_strean_size = null;
					String music_channel = null;
					String music_track = cur.getString(cur.getColumnIndex(Media.TRACK));
					String music_bookmark = cur.getString(cur.getColumnIndex(Media.BOOKMARK));
					String music_desc = null;
					
					// 文件的信息
					File f = new File(cur.getString(cur.getColumnIndex(Media.DATA)));
					String file_id = music_id;   //文件媒体库id
					String file_title = cur.getString(cur.getColumnIndex(Media.TITLE));
					String file_name = f.getName(); //文件名称
					String file_size = cur.getString(cur.getColumnIndex(Media.SIZE));
					String file_hash = Integer.toString(f.hashCode());
					String file_ext = file_name.split("\\.")[file_name.split("\\.").length-1]; //文件后缀名
					// This value is the only difference from the music row mapping.
					String file_type = "ringtone";	
					String file_mimetype = cur.getString(cur.getColumnIndex(Media.MIME_TYPE));
					String file_device_path = cur.getString(cur.getColumnIndex(Media.DATA)); //设备路径
					String file_save_status = "1";   // 保存状态
					String file_storekey = "A3DE43F5F029BF887F6C93F8F36C93E1";  //存储的key
					String file_domain = null;
					String file_uri = cur.getString(cur.getColumnIndex(Media.DATA));
					String file_createtime = cur.getString(cur.getColumnIndex(Media.DATE_ADDED)) + "000";
					String file_uploadtime = cur.getString(cur.getColumnIndex(Media.DATE_MODIFIED)) + "000";
					String file_edittime = cur.getString(cur.getColumnIndex(Media.DATE_MODIFIED)) + "000";
					JSONObject musicObject = new JSONObject();
					musicObject.put("music_id", music_id);
					musicObject.put("music_name", music_name);
					musicObject.put("music_album", music_album);
					musicObject.put("music_artist", music_artist);
					musicObject.put("music_firstchar", music_firstchar);
					Log.d("REQ_MUSIC", "musicDuration IS " + music_duration);
					if(music_duration != null && TextUtils.isDigitsOnly(music_duration)){
						musicObject.put("music_duration", (Integer.parseInt(music_duration))/1000);
					} else {
						musicObject.put("music_duration", 0);
					}
					musicObject.put("music_composer", music_composer);
					musicObject.put("music_genre", music_genre);
					musicObject.put("music_publishdate", music_publishdate);
					musicObject.put("music_bitrate", music_bitrate);
					musicObject.put("music_sampling_rate", music_sampling_rate);
					musicObject.put("music_strean_size", music_strean_size);
					musicObject.put("music_channel", music_channel);
					musicObject.put("music_track", music_track);
					musicObject.put("music_bookmark", music_bookmark);
					musicObject.put("music_desc", music_desc);

					musicObject.put("file_id", file_id);
					musicObject.put("file_title", file_title);
					musicObject.put("file_name", file_name);
					musicObject.put("file_size", file_size);
					musicObject.put("file_hash", file_hash);
					musicObject.put("file_ext", file_ext);
					musicObject.put("file_type", file_type);
					musicObject.put("file_mimetype", file_mimetype);
					musicObject.put("file_device_path", file_device_path);
					musicObject.put("file_save_status", file_save_status);
					musicObject.put("file_storekey", file_storekey);
					musicObject.put("file_domain", file_domain);
					musicObject.put("file_uri", file_uri);
					musicObject.put("file_createtime", file_createtime);
					musicObject.put("file_uploadtime", file_uploadtime);
					musicObject.put("file_edittime", file_edittime);
					
					musicArray.put(musicObject);
				}
				// As in the music list, this counts only the rows returned for this page.
				count = cur.getCount();
			} 
			
			if (cur != null) { 
				cur.close(); 
			}
			
			JSONObject musicListObject = new JSONObject();
			musicListObject.put("total", count);
			musicListObject.put("data", musicArray);
			
			session.write(new SocketMessage("REP_MUSIC", musicListObject.toString(), message.getSequence(), null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the row, makes it the default ringtone, flags it as ringtone and alarm, reads the
	 * default back and replies with success 1 or 0. The id must name a row in the table chosen by
	 * type.
	 */
	private void setRingtone(IoSession session,SocketMessage message, String id ,String type) {
		Log.d("REQ_MUSIC", "updateRingtone");
		Cursor cur = null;
		try {
			Log.d("REQ_MUSIC", "music id is " + id + "and type is : " + type);
			Uri targetUri = null;
			// Only the type "ringtone", in any case, selects internal storage. Any other value,
			// including null, selects external storage.
			if("ringtone".equalsIgnoreCase(type)){
				targetUri = Audio.Media.INTERNAL_CONTENT_URI;
			} else {
				targetUri = Audio.Media.EXTERNAL_CONTENT_URI;
			}
			
			// This query only checks that the id exists. The DATA column it fetches is never read.
			cur = resolver.query(targetUri, new String[] { Audio.Media.DATA },
					Audio.Media._ID + " = ?", new String[] { id }, null);
			if (cur != null && cur.moveToFirst()) {

				Log.d("REQ_MUSIC", "set ringtone");
				// Long.valueOf is only reached once a row matched the id. Id "42" yields the table
				// URI with "/42" appended.
				Uri uri = ContentUris.withAppendedId(targetUri, Long.valueOf(id));
				
				Log.d("REQ_MUSIC", "set ringt uri " + uri);

				// set ringtone and save db
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,	uri);
				// Setting the flags is best effort. If the update throws
				// UnsupportedOperationException, it is logged and the ringtone still counts as
				// set, provided the read-back matches.
				try {
					ContentValues values = new ContentValues(2);
					values.put(Audio.Media.IS_RINGTONE, "1");
					values.put(Audio.Media.IS_ALARM, "1");
					resolver.update(uri, values, null, null);
				} catch (UnsupportedOperationException ex) {
					Log.e("REQ_MUSIC","couldn't set ringtone flag for id " + id);
				}

				// Reading the default back is how the reply decides success, not the return of the
				// setter.
				Uri actual = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
				Log.d("REQ_MUSIC", "get ringt uri " + actual);

				JSONObject realObj = new JSONObject();
				JSONObject musicRlObj = new JSONObject();
				// Reply shape is {"action":"REQUEST_SERVERLET_ACTION","result":{"success":1 or
				// 0}}.
				realObj.put("action", "REQUEST_SERVERLET_ACTION");
				// On a match the URI is also written to Settings.System.RINGTONE. On a mismatch
				// nothing more is changed and success is 0.
				boolean oret = actual.equals(uri);
				if(oret){
					musicRlObj.put("success", 1);
					Settings.System.putString(resolver, Settings.System.RINGTONE, uri.toString());
				} else {
					musicRlObj.put("success", 0);
				}
				realObj.put("result", musicRlObj);
				session.write(new SocketMessage("REP_MUSIC", realObj.toString(), message.getSequence(), null));
			} else {
				Log.d("REQ_MUSIC", "not find the music");
				// No row for the id gets an error reply with code 109.
				session.write(new SocketMessage("REP_MUSIC", errorJsonWithMessage(109, "Audio not exsits"), message.getSequence(), null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the cursor on every path, including after a JSONException.
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Returns one external-storage music row as {"data":{...}}, using the same field mapping as
	 * the list readers. When no row matches, or the cursor is null, no reply is written at all.
	 */
	private void sendMusicById(Context context, IoSession session, SocketMessage message, String music_id) {
		Cursor cursor = null;
		Log.d("REQ_MUSIC", "doGetMusicByMusicId");
		try {
			cursor = resolver.query(audioUri, columns, Media._ID+"=?", new String[]{music_id}, null);
			if (cursor != null && cursor.moveToFirst()) {
				// 音乐的信息
				String music_name = cursor.getString(cursor.getColumnIndex(Media.TITLE));
				String music_album = cursor.getString(cursor.getColumnIndex(Media.ALBUM));
				String music_artist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
				String music_firstchar = PinyinUtil.getFirstChar(music_name);
				String music_duration = cursor.getString(cursor.getColumnIndex(Media.DURATION));  //音乐时长，ms为单位
				String music_composer = cursor.getString(cursor.getColumnIndex(Media.COMPOSER));
				String music_genre = null;
				String music_publishdate = cursor.getString(cursor.getColumnIndex(Media.YEAR));
				String music_bitrate = null;	
				String music_sampling_rate = null;
				String music_strean_size = null;
				String music_channel = null;
				String music_track = cursor.getString(cursor.getColumnIndex(Media.TRACK));
				String music_bookmark = cursor.getString(cursor.getColumnIndex(Media.BOOKMARK));
				String music_desc = null;
				
				// 文件的信息
				File f = new File(cursor.getString(cursor.getColumnIndex(Media.DATA)));
				// The requested id is echoed instead of reading the _ID column; the two are the
				// same because the query selected on it.
				String file_id = music_id;   //文件媒体库id
				String file_title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
				String file_name = f.getName(); //文件名称
				String file_size = cursor.getString(cursor.getColumnIndex(Media.SIZE));
				String file_hash = Integer.toString(f.hashCode());
				String file_ext = file_name.split("\\.")[file_name.split("\\.").length-1]; //文件后缀名
				String file_type = "music";	
				String file_mimetype = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
				String file_device_path = cursor.getString(cursor.getColumnIndex(Media.DATA)); //设备路径
				String file_save_status = "1";   // 保存状态
				String file_storekey = "A3DE43F5F029BF887F6C93F8F36C93E1";  //存储的key
				String file_domain = null;
				String file_uri = cursor.getString(cursor.getColumnIndex(Media.DATA));
				String file_createtime = cursor.getString(cursor.getColumnIndex(Media.DATE_ADDED)) + "000";
				String file_uploadtime = cursor.getString(cursor.getColumnIndex(Media.DATE_MODIFIED)) + "000";
				String file_edittime = cursor.getString(cursor.getColumnIndex(Media.DATE_MODIFIED)) + "000";
				
				JSONObject musicObject = new JSONObject();
				musicObject.put("music_id", music_id);
				musicObject.put("music_name", music_name);
				musicObject.put("music_album", music_album);
				musicObject.put("music_artist", music_artist);
				musicObject.put("music_firstchar", music_firstchar);
				if(music_duration != null && TextUtils.isDigitsOnly(music_duration)){
					musicObject.put("music_duration", (Integer.parseInt(music_duration))/1000);
				} else {
					musicObject.put("music_duration", 0);
				}
				
				musicObject.put("music_composer", music_composer);
				musicObject.put("music_genre", music_genre);
				musicObject.put("music_publishdate", music_publishdate);
				musicObject.put("music_bitrate", music_bitrate);
				musicObject.put("music_sampling_rate", music_sampling_rate);
				musicObject.put("music_strean_size", music_strean_size);
				musicObject.put("music_channel", music_channel);
				musicObject.put("music_track", music_track);
				musicObject.put("music_bookmark", music_bookmark);
				musicObject.put("music_desc", music_desc);

				musicObject.put("file_id", file_id);
				musicObject.put("file_title", file_title);
				musicObject.put("file_name", file_name);
				musicObject.put("file_size", file_size);
				musicObject.put("file_hash", file_hash);
				musicObject.put("file_ext", file_ext);
				musicObject.put("file_type", file_type);
				musicObject.put("file_mimetype", file_mimetype);
				musicObject.put("file_device_path", file_device_path);
				musicObject.put("file_save_status", file_save_status);
				musicObject.put("file_storekey", file_storekey);
				musicObject.put("file_domain", file_domain);
				musicObject.put("file_uri", file_uri);
				musicObject.put("file_createtime", file_createtime);
				musicObject.put("file_uploadtime", file_uploadtime);
				musicObject.put("file_edittime", file_edittime);
				
				JSONObject musicListObject = new JSONObject();
				musicListObject.put("data", musicObject);
				
				session.write(new SocketMessage("REP_MUSIC", musicListObject.toString(), message.getSequence(), null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Core messages get no handling and no reply.
	 */
	@Override
	public void sendCoreMessage(Context context, IoSession session, CoreMessage message) throws IOException {

	}
	
	/**
	 * Nothing is held per session, so closing one needs no cleanup.
	 */
	@Override
	public void closeSession(IoSession session) {

	}

}
