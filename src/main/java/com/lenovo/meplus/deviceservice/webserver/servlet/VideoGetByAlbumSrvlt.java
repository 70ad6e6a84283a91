/*
 * Serves the video part of an HTTP JSON API under /api/v1/video by reading the Android media store
 * through the inherited resolver. _doGet splits the request path into segments and hands it to one
 * handler: the whole library, the camera-folder or other videos, all albums, one album, one video
 * by numeric id, a thumbnail image, or a version string. Each listing handler runs a count(*)
 * query for the total and a second, optionally paged query for the rows. It then turns each cursor
 * row into the same flat JSON object of file, video and thumbnail fields. Thumbnail links in that
 * JSON point back to this servlet's thumbnail route, which streams a stored thumbnail file or
 * generates a JPEG when none is usable.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.app.VideoHandler;
import com.lenovo.meplus.deviceservice.socketserver.utils.PinyinUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.IO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state: every field is a static final constant, so concurrent requests share
 * only the inherited resolver and helper methods.
 */
public class VideoGetByAlbumSrvlt extends BaseServlet {
	
	private static final long serialVersionUID = 6780412337040563564L;

	/**
	 * Used both as the response encoding and for URL-encoding device paths into file_uri, so the
	 * two agree on UTF-8.
	 */
	private static final String CHARACTER_ENCODING = "utf-8";
	
	/**
	 * Log tag shared by the handlers; the elapsed-time line in _doGet uses the separate tag
	 * SERVLET_TIME.
	 */
	private static final String TAG = "VideoServlet";
	
	/**
	 * Written as file_type in every video object, whatever the file's real MIME type.
	 */
	private static final String fileType = "video";

    /**
     * Thumbnails table queried by doGetVideoThumbnailById; the listing handlers declare a local
     * String of the same name that shadows this field inside their loops.
     */
    private static final Uri thumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
	
    /**
     * External video table; every query except the thumbnail lookup goes here, and doGetAlbums
     * declares a local variable with the same name and value.
     */
    private static final Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        
    /**
     * Highest _id first; handlers append " limit start,size" to this string, which is how paging
     * reaches the provider through the sortOrder argument.
     */
    private static final String VIDEO_SORT_ORDER = MediaStore.Video.Media._ID + " desc";
    /**
     * Album order by bucket display name with SQLite's default ascending direction; doGetVideoById
     * also passes it, although its filter matches at most one id.
     */
    private static final String ALBUM_SORT_ORDER = MediaStore.Video.Media.BUCKET_DISPLAY_NAME ;
    
    /**
     * A row matches when its lower-cased path contains any of four folder fragments, so letter
     * case in the stored path does not matter: "/storage/DCIM/Camera/a.mp4" lower-cases to contain
     * "/dcim/" and counts as camera. "%/video/%" needs that exact segment, so
     * "/sdcard/videos/b.mp4" does not match it.
     */
    private static final String video_camerawhere = "lower(_data) LIKE '%/camera/videos/%' "
			    		+ "OR lower(_data) LIKE '%/video/%' "
			    		+ "OR lower(_data) LIKE '%/dcim/%' "
			    		+ "OR lower(_data) LIKE '%/my videos/%'";
    
    /**
     * Negation of video_camerawhere by De Morgan's law, with each OR turned into AND NOT, so every
     * row with a non-null _data lands in exactly one of the camera and noncamera listings.
     */
    private static final String video_noncamerawhere = "NOT lower(_data) LIKE '%/camera/videos/%' "
							    		+ "AND NOT lower(_data) LIKE '%/video/%' "
							    		+ "AND NOT lower(_data) LIKE '%/dcim/%' "
							    		+ "AND NOT lower(_data) LIKE '%/my videos/%'";

    /**
     * Columns read by the flat listings; the handlers look column indexes up by name, so
     * reordering this array does not change their output.
     */
    private static final String projection[] = new String[] { 
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.TITLE,
        MediaStore.Video.Media.ALBUM,
        MediaStore.Video.Media.DURATION,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.LONGITUDE,
        MediaStore.Video.Media.LATITUDE,
        MediaStore.Video.Media.DESCRIPTION,
        MediaStore.Video.Media.ARTIST,
        MediaStore.Video.Media.BOOKMARK,
        MediaStore.Video.Media.IS_PRIVATE,
        MediaStore.Video.Media.MIME_TYPE,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media.DATE_MODIFIED,
        MediaStore.Video.Media.DATE_TAKEN
    };
    
    /**
     * Same as projection plus bucket name and id, which doGetAlbum needs for the album name and
     * doGetVideoById for album_id and album_name.
     */
    private static final String projection_displayname[] = new String[] { 
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.TITLE,
        MediaStore.Video.Media.ALBUM,
        MediaStore.Video.Media.DURATION,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.LONGITUDE,
        MediaStore.Video.Media.LATITUDE,
        MediaStore.Video.Media.DESCRIPTION,
        MediaStore.Video.Media.ARTIST,
        MediaStore.Video.Media.BOOKMARK,
        MediaStore.Video.Media.IS_PRIVATE,
        MediaStore.Video.Media.MIME_TYPE,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media.DATE_MODIFIED,
        MediaStore.Video.Media.DATE_TAKEN,
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Video.Media.BUCKET_ID,
    };
    
    /**
     * count(*) plus date_taken; in doGetAlbum the bucket filter makes it a single-row total, and
     * in doGetAlbums the grouped selection yields one row per bucket.
     */
    private static final String projection_count_datataken[] = new String[] { 
        " count(*) ",
        MediaStore.Video.Media.DATE_TAKEN,
    };
    
    /**
     * Thumbnail-table columns; doGetVideoThumbnailById reads only DATA, the path of the stored
     * image.
     */
    private static final String thumbnailprojection[] = new String[] {
	    MediaStore.Video.Thumbnails.VIDEO_ID,
	    MediaStore.Video.Thumbnails.DATA,
	    MediaStore.Video.Thumbnails.WIDTH,
	    MediaStore.Video.Thumbnails.HEIGHT,
	};
    
    /**
     * Single count(*) column, read with getInt(0) for listing totals and getLong(0) in doVersion.
     */
    private static final String projection_count[] = new String[] { " count(*) " };
    /**
     * Album row: under the group-by selection of doGetAlbums, count(*) becomes the number of
     * videos per bucket, while _id and _data come from one row of the group and supply the album's
     * cover thumbnail link.
     */
    private static final String projection_root[] = new String[] { 
    	MediaStore.Video.Media._ID,
    	MediaStore.Video.Media.BUCKET_ID,
    	MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
    	MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DESCRIPTION,
        " count(*) "};
    	
    /**
     * JSON keys for video metadata, shared by every listing and by the single-video response, so
     * renaming one changes the API of every endpoint.
     */
    private static final String VIDEO_ID = "video_id";
    private static final String VIDEO_NAME = "video_name";
    private static final String VIDEO_FIRST_CHAR = "video_firstchar";
    private static final String VIDEO_DURATION = "video_duration";
    private static final String VIDEO_FORMAT = "video_format";
    private static final String VIDEO_LONGITUDE = "video_longitude";
    private static final String VIDEO_LATITUDE = "video_latitude";
    private static final String VIDEO_WIDTH = "video_width";
    private static final String VIDEO_HEIGHT = "video_height";
    private static final String VIDEO_DESC = "video_desc";
    
    /**
     * Fixed value written as video_director for every video; no column supplies it.
     */
    private static final String videoDirector = "unknown";
	private static final String VIDEO_DIRECTOR = "video_director";
	private static final String VIDEO_ARTIST = "video_artist";
	private static final String VIDEO_BOOKMARK = "video_bookmark";
    
    /**
     * JSON keys for the file fields of each video object.
     */
    private static final String FILE_ID = "file_id";
    private static final String FILE_TITLE = "file_title";
    private static final String FILE_NAME = "file_name";
    private static final String FILE_SIZE = "file_size";
    private static final String FILE_HASH = "file_hash";
    private static final String FILE_EXT = "file_ext";
    private static final String FILE_TYPE = "file_type";
    private static final String FILE_MIME = "file_mimetype";
    private static final String FILE_PATH = "file_device_path";
    
    /**
     * Value written as file_storekey by every video handler except doGetAlbum, which writes its
     * own literal.
     */
    private static final String fileStoreKey = "A";
    private static final String FILE_STOREKEY = "file_storekey";
    
    /**
     * Value written as file_save_status for every video.
     */
    private static final String fileSaveStatus = "1";
    private static final String FILE_STATUS = "file_save_status";
    
    private static final String FILE_DOMAIN = "file_domain";
    private static final String FILE_URI = "file_uri";
    private static final String FILE_CREATE = "file_createtime";
    private static final String FILE_UPLOAD = "file_uploadtime";
    private static final String FILE_EDIT = "file_edittime";

    /**
     * Keys of the one-entry thumbnail array attached to each video or album; every handler writes
     * the string 96 under the width and height keys.
     */
    private static final String THUMBNAIL = "thumbnail";
    private static final String THUMB_TYPE = "thumbnail_type";
    private static final String THUMB_DOMAIN = "thumbnail_domain";
    private static final String THUMB_URI = "thumbnail_uri";
    private static final String THUMB_WIDTH = "thumbnail_width";
    private static final String THUMB_HEIGHT = "thumbnail_height";
    
    /**
     * Keys for album objects in doGetAlbums, for the album header in doGetAlbum and for the album
     * fields of doGetVideoById.
     */
    private static final String ALBUM_ID = "album_id";
    private static final String ALBUM_NAME = "album_name";
    private static final String ALBUM_VIDEONUM = "album_videonum";
    private static final String ALBUM_DESC = "album_desc";
	
    /**
     * Only defers to the base class; nothing specific to this servlet is prepared here.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {

        super.init(config);
    }
    
    @Override
    public void _doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Example: /api/v1/video/album/12 tokenizes to api, v1, video, album, 12 and reaches
        // doGetAlbum with id 12.
        String requestURI = req.getRequestURI();
        Log.d(TAG, "doGet and uri is " + requestURI);
        // Start time in milliseconds; at the end it is reused for the elapsed time, which is
        // logged only on paths that reach the bottom of the method.
        long a = System.currentTimeMillis();
        // Lets pages from any origin read these responses through CORS.
        resp.setHeader("Access-Control-Allow-Origin", "*");
        resp.setCharacterEncoding(CHARACTER_ENCODING);
        // JSON and version replies go out as text/html; the thumbnail handler replaces this with
        // an image type before writing bytes.
        resp.setContentType("text/html");
        
        // StringTokenizer skips empty segments, so "/api//v1/video" and "/api/v1/video/" tokenize
        // the same way as "/api/v1/video".
        StringTokenizer st = new StringTokenizer(requestURI, "/");
        // The first three tokens are read without a guard, so a path with fewer than three
        // segments throws NoSuchElementException out of this method.
        String rt = st.nextToken();
		String rt1 = st.nextToken();
		String rt2 = st.nextToken();
		// Case-insensitive prefix check; any other first three segments get an invalid-parameter
		// body, and the method returns before the success status.
		if (!((rt.equalsIgnoreCase("api")) && (rt1.equalsIgnoreCase("v1")) && (rt2
					.equalsIgnoreCase("video")))) {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
			return;
		}
        String subPath = null;
        // A missing fourth segment leaves subPath null, and the next test treats that as a request
        // for the full video list.
        try{
        	subPath = st.nextToken();
        }catch(NoSuchElementException e){
        	//do nth
        }
        if(TextUtils.isEmpty(subPath)){
        	//videos info
            doGetVideos(req, resp);
        }else if("album".equalsIgnoreCase(subPath)){
            //video album
        	String id = null;
        	try {
            	// Optional album id: when absent, all albums are listed; when present, that
            	// album's videos are listed.
            	id = st.nextToken();
            } catch(NoSuchElementException e){
            	Log.d(TAG, "NoSuchElementException");
            }
            
            if(TextUtils.isEmpty(id)) {
                doGetAlbums(req, resp);
            } else {
                doGetAlbum(req, resp, id);
            }
        }else if("version".equalsIgnoreCase(subPath)){
            //version
            String version = doVersion();
            // Plain text body, not JSON: the date-plus-count string built by doVersion.
            resp.getWriter().print(version);
        }else if("thumbnail".equalsIgnoreCase(subPath)){
        	String id = null;
        	try {
            	id = st.nextToken();
            } catch(NoSuchElementException e){
            	
            }
            // The thumbnail route needs a fifth segment; without one, an error body is written and
            // the method returns before the success status.
            if(TextUtils.isEmpty(id)){
            	resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
            	return;
            }
        	doGetVideoThumbnailById(req, resp, id);
        }else if("camera".equalsIgnoreCase(subPath)){
            // Camera and noncamera are complementary filtered listings with the same output shape
            // as the full list.
            doGetCameraVideos(req, resp);
        }else if("noncamera".equalsIgnoreCase(subPath)){
        	doGetNonCameraVideos(req, resp);
        }else if(TextUtils.isDigitsOnly(subPath)){
        	doGetVideoById(req, resp, subPath);
        }else{
        	resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
        	return;
        }
        // Reached by every handler branch; each handler has already written its body by this
        // point.
        resp.setStatus(HttpServletResponse.SC_OK);
        a = System.currentTimeMillis() - a;
        Log.d("SERVLET_TIME","video time used " + a);
    }

	/**
	 * Lists every external video newest first, optionally paged by the start and size parameters.
	 * The total comes from a separate unfiltered count(*) query, so it stays the library size
	 * whatever page is requested, which lets a client work out how many pages exist.
	 */
	private void doGetVideos(HttpServletRequest req, HttpServletResponse resp) {
        String start = req.getParameter("start");
        String size = req.getParameter("size");

        String tempOrder = VIDEO_SORT_ORDER;
        // paging values go straight into the sort clause, so only digits are accepted
        if((!TextUtils.isEmpty(start)) && (!TextUtils.isEmpty(size))
                && TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)){
            // Example: start=20&size=10 yields "_id desc limit 20,10", skipping 20 rows and
            // returning the next 10; a missing or non-digit value drops paging and returns all
            // rows.
            tempOrder = tempOrder + " limit " + start + "," + size;
        }
        final String videoorder = tempOrder;
        // The count query runs without sort or limit, so total reflects all videos rather than the
        // returned page.
        Cursor countCursor = resolver.query(baseUri, projection_count, null, null, null);
        Cursor cursor = resolver.query(baseUri, projection, null, null,
                videoorder);
        // Base URL built from the local interface and port that received the request; clients join
        // it with the relative file_uri and thumbnail paths.
        String domain = "http://" + req.getLocalAddr() + ":"
                + req.getLocalPort();
        try {
            JSONArray dataArray = new JSONArray();
            // An empty or null cursor still produces a reply, with an empty data array and
            // whatever total the count query gives.
            if (cursor != null && cursor.getCount() > 0) {
                // Column indexes are resolved once before the loop instead of once per row.
                int idx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int disName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int format = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                int longitude = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
                int latitude = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
                int description = cursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION);
                int artist = cursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
                int bookmark = cursor.getColumnIndex(MediaStore.Video.Media.BOOKMARK);
                int path = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int title = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int size1 = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int mime = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                int taken = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int add = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int modify = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);

                while (cursor.moveToNext()) {
                    // video_id and file_id both carry the media store _id, read twice from the
                    // same column.
                    String pathStr = cursor.getString(idx);//pathid
                    String cnameStr = cursor.getString(disName);//cname
                    // Initial key derived from the display name by PinyinUtil, sent as
                    // video_firstchar.
                    String cnamefirstchar=PinyinUtil.getFirstChar(cnameStr);
                    String durationStr = cursor.getString(duration);//duration
                    // video_format and file_mimetype both come from MIME_TYPE, so they always hold
                    // the same value.
                    String formatStr = cursor.getString(format);//format
                    String longitudeStr = cursor.getString(longitude);//longitude
                    String latitudeStr = cursor.getString(latitude);//latitude
                    String descriptionStr = cursor.getString(description);//description
                    String artistStr = cursor.getString(artist);//artist
                    String bookmarkStr = cursor.getString(bookmark);
                    String fileph = cursor.getString(path);//path
                    // Used only for the name, hash and dimensions; building a File object does not
                    // touch the disk.
                    File f = new File(fileph);
                    String fileId= cursor.getString(idx);
                    // file_title takes the TITLE column, while file_name is the last path segment
                    // of _data.
                    String filename = cursor.getString(title);
                    String filepath = f.getName();
                    String filesize = cursor.getString(size1);
                    // File.hashCode depends only on the path string, so the value is stable for
                    // one path, changes if the file moves and says nothing about the contents.
                    String filehash = Integer.toString(f.hashCode());
                    // Last dot-separated piece of the name: "a.b.mp4" gives "mp4", and a name
                    // without a dot gives the whole name.
                    String fileext = filepath.split("\\.")[filepath.split("\\.").length - 1];
                    String filetype = fileType;
                    String filemime = cursor.getString(mime);
                    String filedevicepath = fileph;
                    // Encodes the whole absolute path, slashes included, straight after
                    // "/api/v1/file/storage": "/sdcard/a b.mp4" becomes
                    // "/api/v1/file/storage%2Fsdcard%2Fa+b.mp4".
                    String fileurl = "/api/v1/file/storage"
                            + URLEncoder.encode(fileph, CHARACTER_ENCODING);
                    String filetaken = cursor.getString(taken);
                    String fileadd = cursor.getString(add);
                    String filemodify = cursor.getString(modify);
                    
                    // inJustDecodeBounds asks only for dimensions; VideoHandler.decodeVideoBounds
                    // gets the options and the code then reads whatever outWidth and outHeight
                    // hold.
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    VideoHandler.decodeVideoBounds(f.getAbsolutePath(), opt);
                    String videoWidth = Integer.toString(opt.outWidth);
                    String videoHeight = Integer.toString(opt.outHeight);
                    JSONObject jo=new JSONObject();
                    // JSONObject.put with a null value removes the key, so any null column, for
                    // example description or artist, is simply absent from that video's object.
                    jo.put(VIDEO_ID, pathStr);//pathid
                    jo.put(VIDEO_NAME, cnameStr);//cname
                    jo.put(VIDEO_FIRST_CHAR, cnamefirstchar);
                    // DURATION is in milliseconds; integer division by 1000 truncates to whole
                    // seconds, so 125999 gives 125. A null or non-digit value becomes 0.
                    if(durationStr != null && TextUtils.isDigitsOnly(durationStr)){
                        jo.put(VIDEO_DURATION, Integer.parseInt(durationStr)/1000);//length
                    }else{
                        jo.put(VIDEO_DURATION, 0);
                    }
                    jo.put(VIDEO_FORMAT, formatStr);//format
                    jo.put(VIDEO_LONGITUDE, longitudeStr);//longitude
                    jo.put(VIDEO_LATITUDE, latitudeStr);//latitude
                    jo.put(VIDEO_WIDTH, videoWidth);//width
                    jo.put(VIDEO_HEIGHT, videoHeight);//height
                    jo.put(VIDEO_DESC, descriptionStr);//description
                    jo.put(VIDEO_DIRECTOR, videoDirector);//director
                    jo.put(VIDEO_ARTIST, artistStr);
                    jo.put(VIDEO_BOOKMARK, bookmarkStr);
                    jo.put(FILE_ID, fileId);//pathid
                    jo.put(FILE_TITLE, filename);
                    jo.put(FILE_NAME, filepath);//name
                    jo.put(FILE_SIZE, filesize);//size
                    jo.put(FILE_HASH, filehash);//hash
                    jo.put(FILE_EXT, fileext);//extension
                    jo.put(FILE_TYPE, filetype);//file type
                    jo.put(FILE_MIME, filemime);//mime
                    jo.put(FILE_PATH, filedevicepath);//path
                    jo.put(FILE_STATUS, fileSaveStatus);//status
                    jo.put(FILE_STOREKEY, fileStoreKey);//key
                    jo.put(FILE_DOMAIN, domain);//domain
                    jo.put(FILE_URI, fileurl);//url
                    jo.put(FILE_CREATE, filetaken);//taken
                    // DATE_ADDED and DATE_MODIFIED are stored in seconds; appending three zeros
                    // turns the string into milliseconds, so 42 becomes 42000. file_createtime
                    // keeps DATE_TAKEN as read.
                    jo.put(FILE_UPLOAD, fileadd + "000");//add
                    jo.put(FILE_EDIT, filemodify + "000");//modify
                    //thumbnail
                    String thumbUri = "/api/v1/video/thumbnail/" + fileId;
                    // One thumbnail entry per video, linking to /api/v1/video/thumbnail/<_id>,
                    // which doGetVideoThumbnailById serves; these listings use "image/jpg" and
                    // omit thumbnail_domain.
                    JSONArray thumbnailArr = new JSONArray();
                    JSONObject resultThumb = new JSONObject();
                    resultThumb.put(THUMB_TYPE, "image/jpg");
                    resultThumb.put(THUMB_URI, thumbUri);
                    resultThumb.put(THUMB_WIDTH, "96");
                    resultThumb.put(THUMB_HEIGHT, "96");
                    thumbnailArr.put(resultThumb);
                    jo.put(THUMBNAIL, thumbnailArr);
                    
                    dataArray.put(jo);
                }
            }
            // Total stays 0 when the count query returns null or no row.
            int count = 0;
            if(countCursor != null && countCursor.moveToFirst()) {
                count = countCursor.getInt(0);
            }
            
            JSONObject infoObj = new JSONObject();
            // Response shape: {"data": [...], "total": n}.
            infoObj.put("data", dataArray);
            infoObj.put("total", count);
            String json = infoObj.toString();
            resp.getWriter().write(json);
        }
        catch (JSONException e) {
        }
        catch (IOException e) {
        } finally {
            // Both cursors are closed here on every path, including a JSON or write failure.
            if(cursor != null){
                cursor.close();
            }
            if(countCursor != null){
                countCursor.close();
            }
        }
	}
	
	/**
	 * Same output as doGetVideos, limited to rows matching video_camerawhere, and only when
	 * external storage reports MEDIA_MOUNTED; any other state string goes to doGenerateSdcardErr
	 * instead and no query runs.
	 */
	private void doGetCameraVideos(HttpServletRequest req, HttpServletResponse resp){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
	        String start = req.getParameter("start");
	        String size = req.getParameter("size");
	
	        String tempOrder = VIDEO_SORT_ORDER;
	        // paging values go straight into the sort clause, so only digits are accepted
	        if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
	                && TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)){
	            // Example: start=0&size=30 yields "_id desc limit 0,30", the 30 newest
	            // camera-folder videos.
	            tempOrder = tempOrder + " limit " + start + "," + size;
	        }
	        final String videoorder = tempOrder;
	        // The count and page queries share the same filter, so total is the number of
	        // camera-folder videos, not the whole library.
	        Cursor countCursor = resolver.query(baseUri, projection_count, video_camerawhere, null, null);
	        Cursor cursor = resolver.query(baseUri, projection, video_camerawhere, null,
	                videoorder);
	        // Same per-request base URL as in the other listings, written into each file_domain.
	        String domain = "http://" + req.getLocalAddr() + ":"
	                + req.getLocalPort();
	        try {
	            JSONArray dataArray = new JSONArray();
	            if (cursor != null && cursor.getCount() > 0) {
	                int idx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
	                int disName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
	                int duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
	                int format = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
	                int longitude = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
	                int latitude = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
	                int description = cursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION);
	                int artist = cursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
	                int bookmark = cursor.getColumnIndex(MediaStore.Video.Media.BOOKMARK);
	                int path = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
	                int title = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
	                int size1 = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
	                int mime = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
	                int taken = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
	                int add = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
	                int modify = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
	
	                // The cursor starts before the first row, so moveToNext visits each row
	                // exactly once and ends after the last.
	                while (cursor.moveToNext()) {
	                    String pathStr = cursor.getString(idx);//pathid
	                    String cnameStr = cursor.getString(disName);//cname
	                    String cnamefirstchar=PinyinUtil.getFirstChar(cnameStr);
	                    String durationStr = cursor.getString(duration);//duration
	                    String formatStr = cursor.getString(format);//format
	                    String longitudeStr = cursor.getString(longitude);//longitude
	                    String latitudeStr = cursor.getString(latitude);//latitude
	                    String descriptionStr = cursor.getString(description);//description
	                    String artistStr = cursor.getString(artist);
	                    String bookmarkStr = cursor.getString(bookmark);
	                    String fileph = cursor.getString(path);//path
	                    File f = new File(fileph);
	                    // fileId repeats the _id already read into pathStr; the thumbnail link
	                    // below is built from it.
	                    String fileId= cursor.getString(idx);
	                    String filename = cursor.getString(title);//name
	                    String filepath = f.getName();
	                    String filesize = cursor.getString(size1);//size
	                    String filehash = Integer.toString(f.hashCode());//hash
	                    // split drops trailing empty strings, so a name ending in a dot such as
	                    // "clip." yields "clip" as its extension.
	                    String fileext = filepath.split("\\.")[filepath.split("\\.").length - 1];//extension
	                    String filetype = fileType;//type
	                    String filemime = cursor.getString(mime);//mime
	                    String filedevicepath = fileph;//path
	                    String fileurl = "/api/v1/file/storage"
	                            + URLEncoder.encode(fileph, CHARACTER_ENCODING);//url
	                    String filetaken = cursor.getString(taken);//taken
	                    String fileadd = cursor.getString(add);//add
	                    String filemodify = cursor.getString(modify);//modify
	                    
	                    BitmapFactory.Options opt = new BitmapFactory.Options();
	                    opt.inJustDecodeBounds = true;
	                    // Width and height come from the video file through VideoHandler, not from
	                    // media store columns.
	                    VideoHandler.decodeVideoBounds(f.getAbsolutePath(), opt);
	                    String videoWidth = Integer.toString(opt.outWidth);//width
	                    String videoHeight = Integer.toString(opt.outHeight);//height
	                    
	                    JSONObject jo=new JSONObject();
	                    jo.put(VIDEO_ID, pathStr);//pathid
	                    jo.put(VIDEO_NAME, cnameStr);//cname
	                    jo.put(VIDEO_FIRST_CHAR, cnamefirstchar);
	                    // A missing duration maps to 0 seconds instead of stopping the row.
	                    if(durationStr != null && TextUtils.isDigitsOnly(durationStr)){
	                        jo.put(VIDEO_DURATION, Integer.parseInt(durationStr)/1000);//length
	                    }else{
	                        jo.put(VIDEO_DURATION, 0);
	                    }
	                    jo.put(VIDEO_FORMAT, formatStr);//format
	                    jo.put(VIDEO_LONGITUDE, longitudeStr);//longitude
	                    jo.put(VIDEO_LATITUDE, latitudeStr);//latitude
	                    jo.put(VIDEO_WIDTH, videoWidth);//width
	                    jo.put(VIDEO_HEIGHT, videoHeight);//height
	                    jo.put(VIDEO_DESC, descriptionStr);//description
	                    jo.put(VIDEO_DIRECTOR, videoDirector);//director
	                    jo.put(VIDEO_ARTIST, artistStr);
	                    jo.put(VIDEO_BOOKMARK, bookmarkStr);
	                    jo.put(FILE_ID, fileId);//pathid
	                    jo.put(FILE_TITLE, filename);
	                    jo.put(FILE_NAME, filepath);//name
	                    jo.put(FILE_SIZE, filesize);//size
	                    jo.put(FILE_HASH, filehash);//hash
	                    jo.put(FILE_EXT, fileext);//extension
	                    jo.put(FILE_TYPE, filetype);//file type
	                    jo.put(FILE_MIME, filemime);//mime
	                    jo.put(FILE_PATH, filedevicepath);//path
	                    jo.put(FILE_STATUS, fileSaveStatus);//status
	                    jo.put(FILE_STOREKEY, fileStoreKey);//key
	                    jo.put(FILE_DOMAIN, domain);//domain
	                    jo.put(FILE_URI, fileurl);//url
	                    jo.put(FILE_CREATE, filetaken);//taken
	                    jo.put(FILE_UPLOAD, fileadd + "000");//add
	                    jo.put(FILE_EDIT, filemodify + "000");//modify
	                    //thumbnail
	                    String thumbUri = "/api/v1/video/thumbnail/" + fileId;
	                    // Each camera video gets one thumbnail entry pointing at the thumbnail
	                    // route by _id.
	                    JSONArray thumbnailArr = new JSONArray();
	                    JSONObject resultThumb = new JSONObject();
	                    resultThumb.put(THUMB_TYPE, "image/jpg");
	                    resultThumb.put(THUMB_URI, thumbUri);
	                    resultThumb.put(THUMB_WIDTH, "96");
	                    resultThumb.put(THUMB_HEIGHT, "96");
	                    thumbnailArr.put(resultThumb);
	                    jo.put(THUMBNAIL, thumbnailArr);
	                    
	                    dataArray.put(jo);
	                }
	            }
                // Read after the page loop; the count cursor does not depend on the page cursor's
                // position.
                int count = 0;
                if(countCursor != null && countCursor.moveToFirst()) {
                    count = countCursor.getInt(0);
                }
	            
	            JSONObject rootObj = new JSONObject();
	            rootObj.put("data", dataArray);
	            rootObj.put("total", count);
	            String json = rootObj.toString();
	            resp.getWriter().write(json);
	        }
	        catch (JSONException e) {
	        }
	        catch (IOException e) {
	        } finally {
	            if(cursor != null){
	                cursor.close();
	            }
	            if(countCursor != null){
	                countCursor.close();
	            }
	        }
		} else {
			try {
				// With storage not mounted, the body is the error built from the state string.
				resp.getWriter().write(doGenerateSdcardErr(state));
			} catch (IOException e) {
				Log.d(TAG,"IOException " + e.toString());
			}
		}
	}

	/**
	 * Complement of doGetCameraVideos: identical output built from the rows that
	 * video_noncamerawhere keeps, behind the same mounted-storage check.
	 */
	private void doGetNonCameraVideos(HttpServletRequest req, HttpServletResponse resp){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
	        String start = req.getParameter("start");
	        String size = req.getParameter("size");
	
	        String tempOrder = VIDEO_SORT_ORDER;
	        // paging values go straight into the sort clause, so only digits are accepted
	        if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
	                && TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)){
	            tempOrder = tempOrder + " limit " + start + "," + size;
	        }
	        final String videoorder = tempOrder;
	        // Because the filters are exact negations, this total plus the camera total equals the
	        // number of videos with a non-null path.
	        Cursor countCursor = resolver.query(baseUri, projection_count, video_noncamerawhere, null, null);
	        Cursor cursor = resolver.query(baseUri, projection, video_noncamerawhere, null,
	                videoorder);
	        String domain = "http://" + req.getLocalAddr() + ":"
	                + req.getLocalPort();
	        try {
	            JSONArray dataArray = new JSONArray();
	            if (cursor != null && cursor.getCount() > 0) {
	                int idx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
	                int disName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
	                int duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
	                int format = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
	                int longitude = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
	                int latitude = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
	                int description = cursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION);
	                int artist = cursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
	                int bookmark = cursor.getColumnIndex(MediaStore.Video.Media.BOOKMARK);
	                int path = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
	                int title = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
	                int size1 = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
	                int mime = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
	                int taken = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
	                int add = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
	                int modify = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
	
	                while (cursor.moveToNext()) {
	                    String pathStr = cursor.getString(idx);//pathid
	                    String cnameStr = cursor.getString(disName);//cname
	                    String cnamefirstchar=PinyinUtil.getFirstChar(cnameStr);
	                    String durationStr = cursor.getString(duration);//duration
	                    String formatStr = cursor.getString(format);//format
	                    String longitudeStr = cursor.getString(longitude);//longitude
	                    String latitudeStr = cursor.getString(latitude);//latitude
	                    String descriptionStr = cursor.getString(description);//description
	                    String artistStr = cursor.getString(artist);
	                    String bookmarkStr = cursor.getString(bookmark);
	                    String fileph = cursor.getString(path);//path
	                    File f = new File(fileph);
	                    String fileId= cursor.getString(idx);
	                    String filename = cursor.getString(title);//name
	                    // file_name is the name part of _data, for example "b.mp4" for
	                    // "/sdcard/Movies/b.mp4".
	                    String filepath = f.getName();
	                    String filesize = cursor.getString(size1);//size
	                    String filehash = Integer.toString(f.hashCode());//hash
	                    // A name with only a leading dot, such as ".hidden", splits into "" and
	                    // "hidden", so the extension is "hidden".
	                    String fileext = filepath.split("\\.")[filepath.split("\\.").length - 1];//extension
	                    String filetype = fileType;//type
	                    String filemime = cursor.getString(mime);//mime
	                    String filedevicepath = fileph;//path
	                    String fileurl = "/api/v1/file/storage"
	                            + URLEncoder.encode(fileph, CHARACTER_ENCODING);//url
	                    String filetaken = cursor.getString(taken);//taken
	                    String fileadd = cursor.getString(add);//add
	                    String filemodify = cursor.getString(modify);//modify

	                    
	                    BitmapFactory.Options opt = new BitmapFactory.Options();
	                    opt.inJustDecodeBounds = true;
	                    // Bounds are decoded for every row on the page, so the page size drives
	                    // how many video files this request opens.
	                    VideoHandler.decodeVideoBounds(f.getAbsolutePath(), opt);
	                    String videoWidth = Integer.toString(opt.outWidth);//width
	                    String videoHeight = Integer.toString(opt.outHeight);//height
	                    
	                    JSONObject jo=new JSONObject();
	                    jo.put(VIDEO_ID, pathStr);//pathid
	                    jo.put(VIDEO_NAME, cnameStr);//cname
	                    jo.put(VIDEO_FIRST_CHAR, cnamefirstchar);
	                    if(durationStr != null && TextUtils.isDigitsOnly(durationStr)){
	                        jo.put(VIDEO_DURATION, Integer.parseInt(durationStr)/1000);//length
	                    }else{
	                        jo.put(VIDEO_DURATION, 0);
	                    }
	                    jo.put(VIDEO_FORMAT, formatStr);//format
	                    jo.put(VIDEO_LONGITUDE, longitudeStr);//longitude
	                    jo.put(VIDEO_LATITUDE, latitudeStr);//latitude
	                    jo.put(VIDEO_WIDTH, videoWidth);//width
	                    jo.put(VIDEO_HEIGHT, videoHeight);//height
	                    jo.put(VIDEO_DESC, descriptionStr);//description
	                    jo.put(VIDEO_DIRECTOR, videoDirector);//director
	                    jo.put(VIDEO_ARTIST, artistStr);
	                    jo.put(VIDEO_BOOKMARK, bookmarkStr);
	                    jo.put(FILE_ID, fileId);//pathid
	                    jo.put(FILE_TITLE, filename);
	                    jo.put(FILE_NAME, filepath);//name
	                    jo.put(FILE_SIZE, filesize);//size
	                    jo.put(FILE_HASH, filehash);//hash
	                    jo.put(FILE_EXT, fileext);//extension
	                    jo.put(FILE_TYPE, filetype);//file type
	                    jo.put(FILE_MIME, filemime);//mime
	                    jo.put(FILE_PATH, filedevicepath);//path
	                    jo.put(FILE_STATUS, fileSaveStatus);//status
	                    jo.put(FILE_STOREKEY, fileStoreKey);//key
	                    jo.put(FILE_DOMAIN, domain);//domain
	                    jo.put(FILE_URI, fileurl);//url
	                    jo.put(FILE_CREATE, filetaken);//taken
	                    // Milliseconds are formed by string suffix rather than multiplication, so
	                    // the value goes out as a string.
	                    jo.put(FILE_UPLOAD, fileadd + "000");//add
	                    jo.put(FILE_EDIT, filemodify + "000");//modify
	                    //thumbnail
	                    String thumbUri = "/api/v1/video/thumbnail/" + fileId;
	                    JSONArray thumbnailArr = new JSONArray();
	                    JSONObject resultThumb = new JSONObject();
	                    resultThumb.put(THUMB_TYPE, "image/jpg");
	                    resultThumb.put(THUMB_URI, thumbUri);
	                    resultThumb.put(THUMB_WIDTH, "96");
	                    resultThumb.put(THUMB_HEIGHT, "96");
	                    thumbnailArr.put(resultThumb);
	                    jo.put(THUMBNAIL, thumbnailArr);
	                    
	                    dataArray.put(jo);
	                }
	            }
                // Total defaults to 0 if the count cursor is null or empty.
                int count = 0;
                if(countCursor != null && countCursor.moveToFirst()) {
                    count = countCursor.getInt(0);
                }
	            
	            JSONObject rootObj = new JSONObject();
	            rootObj.put("data", dataArray);
	            rootObj.put("total", count);
	            String json = rootObj.toString();
	            resp.getWriter().write(json);
	        }
	        catch (JSONException e) {
	        }
	        catch (IOException e) {
	        } finally {
	            if(cursor != null){
	                cursor.close();
	            }
	            if(countCursor != null){
	                countCursor.close();
	            }
	        }
		} else {
			try {
				// Storage-state error body, as in the camera listing.
				resp.getWriter().write(doGenerateSdcardErr(state));
			} catch (IOException e) {
				Log.d(TAG,"IOException " + e.toString());
			}
		}
	}

    /**
     * Lists one entry per media store bucket (folder) with its video count and a cover thumbnail
     * taken from one video in it. Paging applies to buckets rather than videos, and total is the
     * number of buckets.
     */
    private void doGetAlbums(HttpServletRequest req, HttpServletResponse resp){
        Log.d(TAG,"############doGetAlbums");
        String start = req.getParameter("start");
        String size = req.getParameter("size");
        String tempOrder = "";
        // paging values go straight into the sort clause, so only digits are accepted
        if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
                && TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)){
            // No default order prefix here; the limit is appended to ALBUM_SORT_ORDER below, for
            // example "bucket_display_name limit 0,20".
            tempOrder = " limit " + start + "," + size;
        }
	    // Local copy of the external video URI with the same value as the baseUri field it
	    // shadows.
	    Uri baseUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	    // Appends the query parameter distinct=true; both album queries use this URI.
	    Uri specificUri = baseUri.buildUpon().appendQueryParameter("distinct", "true")
	        .build();
	    // The selection "1) group by (bucket_id" relies on the provider wrapping the selection in
	    // parentheses, giving WHERE (1) group by (bucket_id), so each result row is one bucket.
	    Cursor countCursor = resolver.query(specificUri, projection_count_datataken, "1) group by ("+MediaStore.Video.Media.BUCKET_ID,
	    		null, ALBUM_SORT_ORDER);
	    // Sort plus optional limit, so a page of size 20 returns up to 20 albums.
	    Cursor cursor = resolver.query(specificUri, projection_root, "1) group by ("+MediaStore.Video.Media.BUCKET_ID,
	    		null, ALBUM_SORT_ORDER + tempOrder);
	    String domain = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
	    String iD = null;
	    try {
            JSONObject rootObj = new JSONObject();
            JSONArray dataArray = new JSONArray();
            // moveToFirst followed by do/while visits every row and skips the loop entirely on an
            // empty result.
            if(cursor != null && cursor.moveToFirst()) {
	            int index = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
	            int path = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
	            int desc = cursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION);
	            // Per-bucket video count from the grouped count(*) column, sent as a string under
	            // album_videonum.
	            int count = cursor.getColumnIndex("count(*)");
	            int videoId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                do {
                    iD = cursor.getString(index);
                    String bucketName = cursor.getString(path);
                    String description = cursor.getString(desc);
                    String number = cursor.getString(count);
                    // _id of the one row SQLite picked for this group; it becomes the album's
                    // cover thumbnail.
                    String videoid = cursor.getString(videoId);
                    JSONObject jo = new JSONObject();
                    jo.put(ALBUM_ID, iD);
                    jo.put(ALBUM_NAME, bucketName);
                    jo.put(ALBUM_VIDEONUM, number);
                    jo.put(ALBUM_DESC, description);
                    Log.d(TAG,"111111111111 " + jo.toString());
                    
                    String thumbUri = "/api/v1/video/thumbnail/" + videoid;
                    JSONArray thumbnailArr = new JSONArray();
                    JSONObject resultThumb = new JSONObject();
                    // Album thumbnails declare "image/jpeg" and carry thumbnail_domain, unlike the
                    // flat listings.
                    resultThumb.put(THUMB_TYPE, "image/jpeg");
                    resultThumb.put(THUMB_DOMAIN, domain);
                    resultThumb.put(THUMB_URI, thumbUri);
                    resultThumb.put(THUMB_WIDTH, "96");
                    resultThumb.put(THUMB_HEIGHT, "96");
                    thumbnailArr.put(resultThumb);
                    jo.put(THUMBNAIL, thumbnailArr);
                    
                    dataArray.put(jo);
                } while(cursor.moveToNext());
	        }
            int count = 0;
            if(countCursor != null && countCursor.moveToFirst()) {
                // getCount, not getInt(0): the grouped count query has one row per bucket, so
                // three folders holding 5, 2 and 7 videos give total 3, whereas getInt(0) would
                // give only the first row's count.
                count = countCursor.getCount();
            }
            // Response shape: {"total": n, "data": [...]}.
            rootObj.put("total", count);
            rootObj.put("data", dataArray);
            Log.d(TAG,"JSON is " + rootObj.toString());
            String json = rootObj.toString();
            resp.getWriter().write(json);
	    } catch(Exception je){
		} finally {
            if(countCursor != null){
                countCursor.close();
            }
	        if(cursor != null) {
	            cursor.close();
	        }
	    }
	}

    /**
     * Lists the videos whose bucket_id equals the path id, newest first and optionally paged,
     * wrapped with album_id, album_name and total.
     */
    private void doGetAlbum(HttpServletRequest req, HttpServletResponse resp, String id){
        Log.d(TAG,"doGetAlbum and album id " + id);
        String start = req.getParameter("start");
        String size = req.getParameter("size");
        String tempOrder = "";
        // paging values go straight into the sort clause, so only digits are accepted
        if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
                && TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)){
            tempOrder = " limit " + start + "," + size;
        }
        final String videoorder = tempOrder;
        // The id is bound through selectionArgs rather than spliced into the SQL, so any text in
        // the path segment is compared as a value.
        Cursor countCursor = resolver.query(baseUri, projection_count_datataken, " bucket_id = ? " ,
                new String[] { String.valueOf(id) }, VIDEO_SORT_ORDER);
        Cursor cursor = resolver.query(baseUri, projection_displayname, " bucket_id = ? " ,
                new String[] { String.valueOf(id) }, VIDEO_SORT_ORDER + videoorder);
        String domain = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
        try {
            JSONObject rootObj = new JSONObject();
            JSONArray dataArray = new JSONArray();
            String albumName = null;
            if(cursor != null && cursor.moveToFirst()) {
                // The album name comes from the first row of the page; on an empty page albumName
                // stays null, and put with null then leaves album_name out of the reply.
                albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                int idx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int disName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int description = cursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION);
                int duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int path = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int title = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int size1 = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int mime = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                int taken = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int add = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int modify = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int longitude = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
                int latitude = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
                int artist = cursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
                int bookmark = cursor.getColumnIndex(MediaStore.Video.Media.BOOKMARK);
                do {
                    String pathStr = cursor.getString(idx);//pathid
                    String cnameStr = cursor.getString(disName);//cname
                    String cnamefirstchar=PinyinUtil.getFirstChar(cnameStr);
                    String descriptionStr = cursor.getString(description);//description
                    String durationStr = cursor.getString(duration);//duration
                    // Format is read from the MIME_TYPE index, the same value as file_mimetype.
                    String formatStr = cursor.getString(mime);//format
                    String longitudeStr = cursor.getString(longitude);//longitude
                    String latitudeStr = cursor.getString(latitude);//latitude
                    String artistStr = cursor.getString(artist);
                    String bookmarkStr = cursor.getString(bookmark);
                    String fileph = cursor.getString(path);//path
                    File f = new File(fileph);
                    String fileId= cursor.getString(idx);
                    String filename = cursor.getString(title);//name
                    String filepath = f.getName();
                    String filesize = cursor.getString(size1);//size
                    String filehash = Integer.toString(f.hashCode());//hash
                    String fileext = filepath.split("\\.")[filepath.split("\\.").length - 1];//extension
                    String filetype = fileType;//type
                    String filemime = cursor.getString(mime);//mime
                    String filedevicepath = fileph;//path
                    String fileurl = "/api/v1/file/storage"
                            + URLEncoder.encode(fileph, CHARACTER_ENCODING);//url
                    String filetaken = cursor.getString(taken);//taken
                    String fileadd = cursor.getString(add);//add
                    String filemodify = cursor.getString(modify);//modify
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    VideoHandler.decodeVideoBounds(f.getAbsolutePath(), opt);
                    String videoWidth = Integer.toString(opt.outWidth);//width
                    String videoHeight = Integer.toString(opt.outHeight);//height
                    
                    JSONObject jo=new JSONObject();
                    jo.put(VIDEO_ID, pathStr);//pathid
                    jo.put(VIDEO_NAME, cnameStr);//cname
                    jo.put(VIDEO_FIRST_CHAR, cnamefirstchar);
                    if(durationStr != null && TextUtils.isDigitsOnly(durationStr)){
                        jo.put(VIDEO_DURATION, Integer.parseInt(durationStr)/1000);//length
                    }else{
                        jo.put(VIDEO_DURATION, 0);
                    }
                    jo.put(VIDEO_FORMAT, formatStr);//format
                    jo.put(VIDEO_LONGITUDE, longitudeStr);//longitude
                    jo.put(VIDEO_LATITUDE, latitudeStr);//latitude
                    jo.put(VIDEO_WIDTH, videoWidth);//width
                    jo.put(VIDEO_HEIGHT, videoHeight);//height
                    jo.put(VIDEO_DESC, descriptionStr);//description
                    jo.put(VIDEO_DIRECTOR, videoDirector);//director
                    jo.put(VIDEO_ARTIST, artistStr);
                    jo.put(VIDEO_BOOKMARK, bookmarkStr);
                    jo.put(FILE_ID, fileId);//pathid
                    jo.put(FILE_TITLE, filename);
                    jo.put(FILE_NAME, filepath);//name
                    jo.put(FILE_SIZE, filesize);//size
                    jo.put(FILE_HASH, filehash);//hash
                    jo.put(FILE_EXT, fileext);//extension
                    jo.put(FILE_TYPE, filetype);//file type
                    jo.put(FILE_MIME, filemime);//mime
                    jo.put(FILE_PATH, filedevicepath);//path
                    jo.put(FILE_STATUS, fileSaveStatus);//status
                    // file_storekey here is a fixed literal rather than fileStoreKey, so this
                    // endpoint reports a different value from the other handlers.
                    jo.put(FILE_STOREKEY, "A3DE43F5F029BF887F6C93F8F36C93E1");//key
                    jo.put(FILE_DOMAIN, domain);//domain
                    jo.put(FILE_URI, fileurl);//url
                    jo.put(FILE_CREATE, filetaken);//taken
                    jo.put(FILE_UPLOAD, fileadd + "000");
                    jo.put(FILE_EDIT, filemodify + "000");//modify
                    //thumbnail
                    String thumbUri = "/api/v1/video/thumbnail/" + fileId;
                    JSONArray thumbnailArr = new JSONArray();
                    JSONObject resultThumb = new JSONObject();
                    // Thumbnail entries in this response carry "image/jpeg" and thumbnail_domain.
                    resultThumb.put(THUMB_TYPE, "image/jpeg");
                    resultThumb.put(THUMB_DOMAIN, domain);
                    resultThumb.put(THUMB_URI, thumbUri);
                    resultThumb.put(THUMB_WIDTH, "96");
                    resultThumb.put(THUMB_HEIGHT, "96");
                    thumbnailArr.put(resultThumb);
                    jo.put(THUMBNAIL, thumbnailArr);
                    
                    dataArray.put(jo);
                } while(cursor.moveToNext());
            }
            int count = 0;
            if(countCursor != null && countCursor.moveToFirst()) {
                // Total uses the bucket-filtered count, so it is the album size, independent of
                // the page.
                count = countCursor.getInt(0);
            }
            // Echoes the requested id even when no video matched.
            rootObj.put(ALBUM_ID, id);
            rootObj.put(ALBUM_NAME, albumName);
            rootObj.put("total", count);
            rootObj.put("data", dataArray);
            String json = rootObj.toString();
            resp.getWriter().write(json);
        } catch(JSONException e){
        }  catch(IOException e){
        } finally {
            if(countCursor != null){
                countCursor.close();
            }
            if(cursor != null){
                cursor.close();
            }
	    }
	}
	
	/**
	 * Returns one video with the same fields as the listings plus album_id and album_name, inside
	 * a data object rather than an array.
	 */
	private void doGetVideoById(HttpServletRequest req, HttpServletResponse resp, String id){
        Log.d(TAG,"doGetVideoById");
        // The _id is bound as a selection argument, and the " limit 0,1" appended to the sort caps
        // the result at one row.
        Cursor cursor = resolver.query(baseUri, projection_displayname, " _id = ? " ,
                new String[] { String.valueOf(id) }, ALBUM_SORT_ORDER + " limit 0,1");
        String domain = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
        try {
            // When no row matches, nothing is written, so the caller's 200 status goes out with an
            // empty body.
            if(cursor != null && cursor.moveToFirst()) {
                String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                String cnameStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));//cname
                String cnamefirstchar=PinyinUtil.getFirstChar(cnameStr);
                String descriptionStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION));//description
                String durationStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));//duration
                String formatStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));//format
                String longitudeStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE));//longitude
                String latitudeStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE));//latitude
                String artistStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
                String bookmarkStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BOOKMARK));
                String fileph = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));//path
                // Path object used for the file name, hash and decoded dimensions below.
                File f = new File(fileph);
                String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));//name
                String filepath = f.getName();
                String filesize = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));//size
                String filehash = Integer.toString(f.hashCode());//hash
                String fileext = filepath.split("\\.")[filepath.split("\\.").length - 1];//extension
                String filetype = fileType;//type
                String filemime = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));//mime
                String filedevicepath = fileph;//path
                String fileurl = "/api/v1/file/storage"
                        + URLEncoder.encode(fileph, CHARACTER_ENCODING);//url
                String filetaken = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));//taken
                String fileadd = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));//add
                String filemodify = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));//modify
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                VideoHandler.decodeVideoBounds(f.getAbsolutePath(), opt);
                String videoWidth = Integer.toString(opt.outWidth);//width
                String videoHeight = Integer.toString(opt.outHeight);//height
                
                JSONObject jo=new JSONObject();
                // video_id and file_id echo the requested id string rather than reading the _id
                // column.
                jo.put(VIDEO_ID, id);//pathid
                jo.put(VIDEO_NAME, cnameStr);//cname
                jo.put(VIDEO_FIRST_CHAR, cnamefirstchar);
                if(durationStr != null && TextUtils.isDigitsOnly(durationStr)){
                    jo.put(VIDEO_DURATION, Integer.parseInt(durationStr)/1000);//length
                }else{
                    jo.put(VIDEO_DURATION, 0);
                }
                jo.put(VIDEO_FORMAT, formatStr);//format
                jo.put(VIDEO_LONGITUDE, longitudeStr);//longitude
                jo.put(VIDEO_LATITUDE, latitudeStr);//latitude
                jo.put(VIDEO_WIDTH, videoWidth);//width
                jo.put(VIDEO_HEIGHT, videoHeight);//height
                jo.put(VIDEO_DESC, descriptionStr);//description
                jo.put(VIDEO_DIRECTOR, videoDirector);//director
                jo.put(VIDEO_ARTIST, artistStr);
                jo.put(VIDEO_BOOKMARK, bookmarkStr);
                jo.put(FILE_ID, id);//pathid
                jo.put(FILE_TITLE, filename);
                jo.put(FILE_NAME, filepath);//name
                jo.put(FILE_SIZE, filesize);//size
                jo.put(FILE_HASH, filehash);//hash
                jo.put(FILE_EXT, fileext);//extension
                jo.put(FILE_TYPE, filetype);//file type
                jo.put(FILE_MIME, filemime);//mime
                jo.put(FILE_PATH, filedevicepath);//path
                jo.put(FILE_STATUS, fileSaveStatus);//status
                jo.put(FILE_STOREKEY, fileStoreKey);//key
                jo.put(FILE_DOMAIN, domain);//domain
                jo.put(FILE_URI, fileurl);//url
                jo.put(FILE_CREATE, filetaken);//taken
                jo.put(FILE_UPLOAD, fileadd + "000");//add
                jo.put(FILE_EDIT, filemodify + "000");//modify
                //thumbnail
                String thumbUri = "/api/v1/video/thumbnail/" + id;
                JSONArray thumbnailArr = new JSONArray();
                JSONObject resultThumb = new JSONObject();
                resultThumb.put(THUMB_TYPE, "image/jpeg");
                resultThumb.put(THUMB_DOMAIN, domain);
                resultThumb.put(THUMB_URI, thumbUri);
                resultThumb.put(THUMB_WIDTH, "96");
                resultThumb.put(THUMB_HEIGHT, "96");
                thumbnailArr.put(resultThumb);
                jo.put(THUMBNAIL, thumbnailArr);
                //album
                jo.put(ALBUM_NAME, albumName);
                jo.put(ALBUM_ID, albumId);
                
                JSONObject rootObj = new JSONObject();
                // Response shape: {"data": {...}} with no total.
                rootObj.put("data", jo);
	            String json = rootObj.toString();
	            resp.getWriter().write(json);
            }
        } catch(JSONException e){
        }  catch(IOException e){
        } finally {
            if(cursor != null){
                cursor.close();
            }
	    }
	}
    
	/**
	 * Sends the thumbnail image for a video _id. It first tries the stored file recorded in the
	 * thumbnail table; if that is not usable, it sends a JPEG generated by the media store.
	 */
	private void doGetVideoThumbnailById(HttpServletRequest req, HttpServletResponse resp, String id) {
	    // Bound argument matched against video_id; only the first row is used.
	    Cursor cursor = resolver.query(thumbUri, thumbnailprojection, 
	            MediaStore.Video.Thumbnails.VIDEO_ID+ "= ?", new String[] {id}, null);
	    // Stays true unless a non-empty stored file is actually streamed; every failure along the
	    // way leaves or sets it true, so the generated fallback runs.
	    boolean needstore = true;
	    if(cursor!=null){
	        if(cursor.moveToFirst()){
	            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));//path
	            File f = new File(path);
	            // A table row can point at a file that was deleted or is empty; both cases fall
	            // through to generation.
	            boolean exist = f.exists();
	            if(exist){
	                long len = f.length();
	                if(len > 0) {
	                    needstore = false;
                        // The inherited getMimeType result becomes the Content-Type of the
                        // streamed file.
                        String contentType = getMimeType(f);
                        
                        InputStream is = null;
                        try {
                            resp.setHeader("Pragma", "Pragma");
                            Date time = new Date();
                            // Last-Modified is the current time and Expires is 60000 ms later,
                            // matching max-age=60, so clients may cache the image for one minute.
                            resp.setDateHeader("Last-Modified", time.getTime());
                            resp.setDateHeader("Expires", time.getTime() + 1000 * 60);
                            resp.setHeader("Cache-Control", "public");
                            resp.addHeader("Cache-Control", "max-age=" + 60);
                            resp.setHeader("Pragma", "Pragma");
                            resp.setContentType(contentType);
                            resp.setStatus(HttpServletResponse.SC_OK);
                            // Content-Length comes from the file size read before the stream is
                            // opened, cast to int.
                            resp.setContentLength((int)len);
                            is = new FileInputStream(f);
                            // Jetty's IO.copy moves the file into the response through a buffer
                            // instead of loading it whole.
                            IO.copy(is, resp.getOutputStream());
                        } catch(FileNotFoundException e){
                            e.printStackTrace();
                            // A stream failure re-enables the fallback below.
                            needstore = true;
                        } catch(IOException e){
                            e.printStackTrace();
                            needstore = true;
                        } finally {
                            if(is != null){
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
	                }
	            }
	        }
	    }
	    // Closed after the streaming attempt and before the fallback, so generation runs with no
	    // cursor open.
	    if(cursor != null){
	        cursor.close();
	    }
	    if(needstore){
	        Long videoId;
	        try {
	            // getThumbnail takes a long id, so a non-numeric id ends here with an
	            // invalid-parameter body.
	            videoId = Long.parseLong(id);
	        } catch (NumberFormatException e) {
	            try {
	                resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
	            } catch (IOException ioe) {
	                Log.d(TAG, "IOException " + ioe.toString());
	            }
	            return;
	        }
	        // Asks the media store for a MINI_KIND thumbnail of this video; a null result means
	        // nothing is written at all.
	        Bitmap bp = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
	        if(bp != null){
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            // Compressed as a JPEG at quality 100 into memory first, so the exact byte length
	            // is known for Content-Length; the bitmap is recycled right after to free its
	            // pixels.
	            bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	            bp.recycle();
	            int length = baos.size();
	            resp.setHeader("Pragma", "Pragma");
                Date time = new Date();
                resp.setDateHeader("Last-Modified", time.getTime());
                resp.setDateHeader("Expires", time.getTime() + 1000 * 60);
                resp.setHeader("Cache-Control", "public");
                resp.addHeader("Cache-Control", "max-age=" + 60);
                resp.setHeader("Pragma", "Pragma");
                resp.setContentType("image/jpeg");
                resp.setStatus(HttpServletResponse.SC_OK);
	            // Length taken from the buffered JPEG, since the whole body is known before
	            // writing.
	            resp.setHeader("Content-Length", String.valueOf(length));
	            try {
                    OutputStream os = resp.getOutputStream();
                    os.write(baos.toByteArray());
                    os.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
	        }
	    }
	}
	
	/**
	 * Builds a version string that changes when videos are added or removed: the newest DATE_ADDED
	 * followed directly by the video count.
	 */
	private String doVersion(){
	    Log.w(TAG,"Enter do and getVideoVersion ############ ");
	    // MediaStore.Audio.Media._ID is the shared "_id" column name, so it is valid against the
	    // video table.
	    final String COLUMN_AND_ORDER[] = {MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DATE_ADDED};
	    // Passed as the sort order so the provider returns only the newest row.
	    final String ORDER = " " + MediaStore.MediaColumns.DATE_ADDED + " desc limit 1 ";
	    String ver_other = null;
	    Uri musicuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	    long date = -1;
	    if(musicuri!=null){
	        Cursor cursor = resolver.query(musicuri, COLUMN_AND_ORDER, null, null, ORDER);
	        if (cursor != null) {
	            if (cursor.moveToFirst()) {
	                date = cursor.getLong(1);
	            }
	            cursor.close();
	        }
	        
	        // With no videos or a failed query, the date falls back to the current time in
	        // milliseconds, so the version then differs on every call.
	        if(-1 == date) {
	            Log.w(TAG,"cant determine the add date, use current time instead");
	            date = System.currentTimeMillis();
	        }
	        ver_other  = String.valueOf(date);
	        // Count of all external videos, the same query that gives the total in doGetVideos.
	        Cursor countCursor = resolver.query(musicuri, projection_count, null, null, null);
	        if (countCursor != null) {
                if (countCursor.moveToFirst()) {
                    long count = countCursor.getLong(0);
                    // Digits are joined with no separator: date 1500 and count 12 give "150012".
                    ver_other += String.valueOf(count);

                }
                countCursor.close();
	        }
	    }
	    Log.w(TAG,"The current video version is: " + ver_other);
	    return ver_other;
	}

}
