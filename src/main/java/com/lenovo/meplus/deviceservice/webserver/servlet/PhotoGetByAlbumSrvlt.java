/*
 * Serves the device's external-storage images as a JSON HTTP API under /api/v1/photo, plus resized
 * JPEG thumbnails. _doGet splits the request path and hands off to one handler per route. Most
 * handlers run an unpaged count query and a paged row query against the MediaStore images table,
 * turn each row into a flat photo object with a nested thumbnail array, and write the result to
 * the response writer. The thumbnail route loads the system mini thumbnail, turns it upright using
 * the image file's EXIF tag, crops and scales it, and streams JPEG bytes. The camera listing and
 * the new-photo check share a millisecond timestamp in the private "photo" preferences: the first
 * writes it, and the second reads and then replaces it.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.utils.PinyinUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGetByAlbumSrvlt extends BaseServlet {

	private static final String TAG = "PhotoServlet";

	private static final long serialVersionUID = 6780412337040563564L;

	/**
	 * Every listing, count and lookup query in this class runs against this external images table,
	 * through the resolver field that comes from the base class.
	 */
	private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	private static final Uri thumbnailUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

	/**
	 * Newest-taken first. Handlers append " limit start,size" to this string, because the sort
	 * order ends up in the SQL ORDER BY clause; for example start=20 and size=10 give "datetaken
	 * desc limit 20,10", which skips 20 rows and returns up to 10.
	 */
	private static final String PHOTO_SORT_ORDER = "datetaken desc";

	/**
	 * Sorts albums by display name; doGetPhotoById also uses it with " limit 0,1" so that its id
	 * lookup yields at most one row.
	 */
	private static final String ALBUM_SORT_ORDER = "bucket_display_name";

	private static final String CHARACTER_ENCODING = "utf-8";

	/**
	 * Row columns for listings whose width and height come from decoding the image file header; it
	 * is also the only projection used by doGetAlbum, doGetPhotoById and doGetPhotos.
	 */
	private static final String[] projection = { BaseColumns._ID,
		ImageColumns.DATA, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
		ImageColumns.DESCRIPTION, MediaStore.Images.Media.DATA, ImageColumns.DATE_ADDED,
		ImageColumns.DATE_MODIFIED,ImageColumns.DATE_TAKEN,
		ImageColumns.DISPLAY_NAME, ImageColumns.LATITUDE, ImageColumns.LONGITUDE,
		ImageColumns.MIME_TYPE, ImageColumns.ORIENTATION, ImageColumns.SIZE,
		ImageColumns.TITLE };
	/**
	 * Same columns plus WIDTH and HEIGHT, chosen only when SDK_INT is at least JELLY_BEAN, so the
	 * camera and non-camera listings can read dimensions from the row and decode the file only
	 * when those values are not positive.
	 */
	private static final String[] projection_16 = { BaseColumns._ID,
		ImageColumns.DATA, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
		ImageColumns.DESCRIPTION, MediaStore.Images.Media.DATA, ImageColumns.DATE_ADDED,
		ImageColumns.DATE_MODIFIED,ImageColumns.DATE_TAKEN,
		ImageColumns.DISPLAY_NAME, ImageColumns.LATITUDE, ImageColumns.LONGITUDE,
		ImageColumns.MIME_TYPE, ImageColumns.ORIENTATION,ImageColumns.SIZE,
		ImageColumns.TITLE,ImageColumns.WIDTH,ImageColumns.HEIGHT};	

	private static final String[] thumbnailprojection = { 
		Thumbnails.IMAGE_ID, Thumbnails.DATA, Thumbnails.WIDTH, Thumbnails.HEIGHT };

	/**
	 * JSON keys: PHOTO_* keys describe the picture, FILE_* keys the file on disk, THUMB_* keys the
	 * single object inside the "thumbnail" array, and ALBUM_* keys the bucket; all are flattened
	 * into one object per photo, except the thumbnail entry.
	 */
	private static final String PHOTO_ID = "photo_id";

	private static final String PHOTO_NAME = "photo_name";

	private static final String PHOTO_FIRSTCHAR = "photo_firstchar";

	private static final String PHOTO_DESC = "photo_desc";

	private static final String PHOTO_WIDTH = "photo_width";

	private static final String PHOTO_HEIGHT = "photo_height";

	private static final String PHOTO_ORIENTATION = "photo_orientation";

	private static final String PHOTO_LONGITUDE = "photo_longitude";

	private static final String PHOTO_LATITUDE = "photo_latitude";

	private static final String FILE_ID = "file_id";

	private static final String FILE_TITLE = "file_title";

	private static final String FILE_NAME = "file_name";

	private static final String FILE_SIZE = "file_size";

	private static final String FILE_HASH = "file_hash";

	private static final String FILE_EXT = "file_ext";

	private static final String FILE_TYPE = "file_type";

	private static final String FILE_MIME = "file_mimetype";

	private static final String FILE_PATH = "file_device_path";

	private static final String FILE_STATUS = "file_save_status";

	private static final String FILE_STOREKEY = "file_storekey";

	private static final String FILE_DOMAIN = "file_domain";

	private static final String FILE_URI = "file_uri";

	private static final String FILE_CREATE = "file_createtime";

	private static final String FILE_EDIT = "file_edittime";
	
	private static final String FILE_UPLOAD = "file_uploadtime";

	private static final String THUMBNAIL = "thumbnail";

	private static final String THUMB_DOMAIN = "thumbnail_domain";

	private static final String THUMB_TYPE = "thumbnail_type";

	private static final String THUMB_URI = "thumbnail_uri";

	private static final String ALBUM_ID = "album_id";

	private static final String ALBUM_NAME = "album_name";

	private static final String ALBUM_PHOTO_NUM = "album_photonum";

	private static final String ALBUM_DESC = "album_desc";

	private static final String THUMB_WIDTH = "thumbnail_width";

	private static final String THUMB_HEIGHT = "thumbnail_height";

	/**
	 * With a bucket filter this yields one row whose first column is the album's image count. In
	 * doGetAlbums, where the selection injects a GROUP BY, it yields one row per bucket instead,
	 * and the code counts those rows.
	 */
	private static final String[] projection_count_date = { " count(*) ", Images.ImageColumns.DATE_TAKEN };

	/**
	 * These three values are written unchanged into every photo object as file_type,
	 * file_save_status and file_storekey.
	 */
	private static final String file_type = "photo";

	private static final String file_status = "1";

	private static final String file_key = "A";

	/**
	 * Case-insensitive path test: lower(_data) plus %-wildcards match these folder names anywhere
	 * in the path, so a path with a /DCIM/ folder becomes .../dcim/... and counts as a camera
	 * photo.
	 */
	private static final String camerawhere = "lower(_data) LIKE '%/photo/%'"
		+ " OR lower(_data) LIKE '%/camera/%'"
		+ " OR lower(_data) LIKE '%/my pictures/%'"
		+ " OR lower(_data) LIKE '%/dcim/%'";

	/**
	 * The De Morgan negation of camerawhere, so the two filters split the images that have a
	 * non-null path into two disjoint sets; the camera and non-camera routes rely on this split.
	 */
	private static final String noncamerawhere = "NOT lower(_data) LIKE '%/photo/%'" 
		+ " AND NOT lower(_data) LIKE '%/camera/%'"
		+ " AND NOT lower(_data) LIKE '%/my pictures/%'"
		+ " AND NOT lower(_data) LIKE '%/dcim/%'";

	/**
	 * Used with the injected GROUP BY bucket_id: count(*) gives the number of images per bucket,
	 * and the plain columns such as _ID come from one row of each group, picked by SQLite; that
	 * _ID serves as the album's cover thumbnail.
	 */
	private static final String[] projection_root = { ImageColumns._ID,
		ImageColumns.DATA, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
		ImageColumns.DESCRIPTION, MediaStore.Images.Media.DATA, ImageColumns.DATE_ADDED,
		ImageColumns.DATE_MODIFIED, ImageColumns.DATE_TAKEN,
		ImageColumns.DISPLAY_NAME, ImageColumns.LATITUDE, ImageColumns.LONGITUDE,
		ImageColumns.MIME_TYPE, ImageColumns.ORIENTATION, ImageColumns.SIZE,
		ImageColumns.TITLE, " count(*) " };

	// Looks up the file path of an image by its media id
	public static String getImageFileById(ContentResolver resolver, long photoId) {
		String fileName = null;
		// Appending the id to the content URI targets exactly one row, and only the _data path
		// column is fetched.
		Cursor thumbCursor = resolver.query(
				ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, photoId),
				new String[] { ImageColumns.DATA }, null, null, null);
		try {
			// A null cursor or an empty result leaves fileName null; the thumbnail code then skips
			// the EXIF rotation and uses only the thumbnail's own size as its bound.
			if (thumbCursor != null) {
				if (thumbCursor.moveToFirst()) {
					fileName = thumbCursor.getString(0);
				}
			}
		} finally {
			if (thumbCursor != null) {
				thumbCursor.close();
			}
		}
		return fileName;
	}

	/**
	 * Only delegates, so all setup, including the resolver and context fields, happens in the base
	 * class.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	@Override
	public void _doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
	IOException {
		// Routes by path: /api/v1/photo[/k1[/id]]. StringTokenizer drops empty tokens, so the
		// leading slash does not produce an empty first token; "/api/v1/photo/album/12" gives
		// root=api, api=v1, type=photo, k1=album and id=12, and leads to doGetAlbum with "12".
		String uri = req.getRequestURI();
		String k1 = null;
		String id = null;

		Log.d(TAG, "doGet and uri is " + uri);
		long startTime = System.currentTimeMillis();

		resp.setHeader("Access-Control-Allow-Origin", "*");
		resp.setCharacterEncoding(CHARACTER_ENCODING);
		resp.setContentType("text/html");

		StringTokenizer st = new StringTokenizer(uri, "/");
		// The first three segments are read without a guard. Later segments are read inside try
		// blocks, so a missing segment just leaves k1 or id null, which TextUtils.isEmpty then
		// treats as absent.
		String root = st.nextToken();
		String api = st.nextToken();
		String type = st.nextToken();

		// The prefix is compared case-insensitively, so "/API/V1/Photo" is accepted too; any other
		// prefix gets an invalid-parameter error body.
		if (!("api".equalsIgnoreCase(root) && "v1".equalsIgnoreCase(api) && "photo"
				.equalsIgnoreCase(type))) {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
			return;
		}

		try {
			k1 = st.nextToken();
		} catch (NoSuchElementException nse) {
		}

		// A bare /api/v1/photo lists every image; the keyword routes below are tested before the
		// numeric-id test, in this order.
		if (TextUtils.isEmpty(k1)) {
			doGetPhotos(req, resp);
		} else if ("album".equalsIgnoreCase(k1)) {
			try {
				id = st.nextToken();
			} catch (NoSuchElementException nse) {
			}

			// /photo/album lists albums, and /photo/album/<bucket id> lists the photos of that
			// album.
			if (TextUtils.isEmpty(id)) {
				doGetAlbums(req, resp);
			} else {
				doGetAlbum(req, resp, id);
			}
		} else if ("version".equalsIgnoreCase(k1)) {
			String version = doVersion();
			resp.getWriter().print(version);
		} else if ("thumbnail".equalsIgnoreCase(k1)) {
			try {
				id = st.nextToken();
			} catch (NoSuchElementException nse) {
			}

			// The thumbnail route needs an id segment; the empty case is rejected here, and
			// doGetPhotoThumbnailById parses whatever non-empty text remains.
			if (TextUtils.isEmpty(id)) {
				resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
				return;
			}

			doGetPhotoThumbnailById(req, resp, id);
		} else if ("camera".equalsIgnoreCase(k1)) {
			doGetCameraPhotos(req, resp);
		} else if ("noncamera".equalsIgnoreCase(k1)) {
			doGetNonCameraPhotos(req, resp);
		} else if ("new".equalsIgnoreCase(k1)) {
			doGetNewPhotos(req, resp);
		} else if (TextUtils.isDigitsOnly(k1)) {
			doGetPhotoById(req, resp, k1);
		} else {
			resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
			return;
		}
		// Only routes that fall through to here have their time logged; the error branches return
		// before this.
		long endTime = System.currentTimeMillis();
		Log.d("SERVLET_TIME", "photo time used " + (endTime - startTime));
	}

	/**
	 * Lists one album: value is the bucket id from the path and is bound as a selection argument.
	 * The response carries the album id and name, "total" from an unpaged count, and "data" with
	 * the current page of photos.
	 */
	private void doGetAlbum(HttpServletRequest req, HttpServletResponse resp, String value) {
		Log.d(TAG, "doGetAlbum and album id " + value);
		String start = req.getParameter("start");
		String size = req.getParameter("size");
		String dateTaken = PHOTO_SORT_ORDER;
		// Paging applies only when start and size are both present and all digits, so only digits
		// are ever appended to the sort string; otherwise the whole album is returned.
		if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
				&& TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)) {
			dateTaken = PHOTO_SORT_ORDER + " limit " + start + "," + size;
		}
		// The count uses the same bucket filter but no limit, so "total" is the full album size
		// while "data" holds only the requested page.
		Cursor counter = resolver.query(imagesUri, projection_count_date, " bucket_id = ? ", new String[]{String.valueOf(value)},
				PHOTO_SORT_ORDER);
		Cursor images = resolver.query(imagesUri, projection, " bucket_id = ? ", new String[]{String.valueOf(value)},
				dateTaken);

		// Links in the output use the address and port this request arrived on, so a client can
		// resolve file_uri and thumbnail_uri against the same server.
		String domain = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
		try {
			JSONObject responseObject = new JSONObject();

			JSONArray photo_array = new JSONArray();
			String album_name = null;
			// The album name is read from the first row; an empty or unreadable album keeps it
			// null and sends an empty data array.
			if (images != null && images.moveToFirst()) {
				//catalog
				album_name = images.getString(images.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
				int col_id = images.getColumnIndex(ImageColumns._ID);
				int col_name = images.getColumnIndex(ImageColumns.DISPLAY_NAME);
				int col_desc = images.getColumnIndex(ImageColumns.DESCRIPTION);
				int col_orientation = images.getColumnIndex(ImageColumns.ORIENTATION);
				int col_data = images.getColumnIndex(ImageColumns.DATA);
				int col_title = images.getColumnIndex(ImageColumns.TITLE);
				int col_size = images.getColumnIndex(ImageColumns.SIZE);
				int col_mimetype = images.getColumnIndex(ImageColumns.MIME_TYPE);
				int col_takendate = images.getColumnIndex(ImageColumns.DATE_TAKEN);
				int col_modifieddate = images.getColumnIndex(ImageColumns.DATE_MODIFIED);
				int col_longitude = images.getColumnIndex(ImageColumns.LONGITUDE);
				int col_latitude = images.getColumnIndex(ImageColumns.LATITUDE);
				do {
					String photo_id = images.getString(col_id);
					String photo_name = images.getString(col_name);
					String photo_firstchar = PinyinUtil.getFirstChar(photo_name);
					String photo_desc = images.getString(col_desc);
					String photo_ori = images.getString(col_orientation);
					String filePath = images.getString(col_data);
					String photo_path = filePath;
					File f = new File(filePath);
					BitmapFactory.Options bf = new BitmapFactory.Options();
					// inJustDecodeBounds reads only the image header and fills outWidth and
					// outHeight without allocating pixels. If the file cannot be decoded, these
					// stay at -1 and "-1" is sent as the width and height.
					bf.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(f.getAbsolutePath(), bf);

					String file_id = photo_id;
					String file_title = images.getString(col_title);
					String file_name = f.getName();
					String file_size = images.getString(col_size);
					// java.io.File.hashCode depends only on the path string, so this value
					// identifies the path, not the file's contents.
					String file_hash = Integer.toString(f.hashCode());
					// Takes the text after the last dot: "IMG_1.jpg" gives "jpg". A name without a
					// dot gives the whole name, and a trailing dot is dropped by split, so "a."
					// gives "a".
					String file_ext = file_name.split("\\.")[file_name.split("\\.").length - 1];

					String file_type = PhotoGetByAlbumSrvlt.file_type;
					String file_mime = images.getString(col_mimetype);
					String file_path = images.getString(col_data);

					String file_status = PhotoGetByAlbumSrvlt.file_status;
					String file_key = PhotoGetByAlbumSrvlt.file_key;

					String file_domain = domain;
					// The whole path is URL-encoded, slashes included, and appended with no
					// separator: "/sdcard/a b.jpg" becomes
					// "/api/v1/file/storage%2Fsdcard%2Fa+b.jpg".
					String file_uri = "/api/v1/file/storage" + URLEncoder.encode(photo_path, CHARACTER_ENCODING);
					String file_createtime = images.getString(col_takendate);
					String file_edittime = images.getString(col_modifieddate);
					String file_width = Integer.toString(bf.outWidth);
					String file_height = Integer.toString(bf.outHeight);
					String loc_longitude = images.getString(col_longitude);
					String loc_latitude = images.getString(col_latitude);

					//photo object
					JSONObject photo = new JSONObject();
					photo.put(PHOTO_ID, photo_id);
					photo.put(PHOTO_NAME, photo_name);
					photo.put(PHOTO_FIRSTCHAR, photo_firstchar);
					photo.put(PHOTO_WIDTH, file_width);
					photo.put(PHOTO_HEIGHT, file_height);
					photo.put(PHOTO_DESC, photo_desc);
					photo.put(PHOTO_ORIENTATION, photo_ori);
					photo.put(PHOTO_LONGITUDE, loc_longitude);
					photo.put(PHOTO_LATITUDE, loc_latitude);

					//file object
					photo.put(FILE_ID, file_id);
					photo.put(FILE_TITLE, file_title);
					photo.put(FILE_NAME, file_name);
					photo.put(FILE_SIZE, file_size);
					photo.put(FILE_HASH, file_hash);
					photo.put(FILE_EXT, file_ext);
					photo.put(FILE_TYPE, file_type);
					photo.put(FILE_MIME, file_mime);
					photo.put(FILE_PATH, file_path);
					photo.put(FILE_STATUS, file_status);
					photo.put(FILE_STOREKEY, file_key);
					photo.put(FILE_DOMAIN, file_domain);
					photo.put(FILE_URI, file_uri);
					photo.put(FILE_CREATE, file_createtime);
					// DATE_MODIFIED is in seconds, so appending "000" turns it into a millisecond
					// string, for example "1400000000" into "1400000000000"; upload and edit time
					// both get this value, while DATE_TAKEN is already in milliseconds.
					photo.put(FILE_UPLOAD, file_edittime + "000");
					photo.put(FILE_EDIT, file_edittime + "000");

					String thumb_domain = domain;
					String thumb_type = "image/jpeg";
					String thumb_uri = "/api/v1/photo/thumbnail/" + photo_id;
					// The thumbnail entry always declares 96x96 and points at
					// /api/v1/photo/thumbnail/<id>, which _doGet routes to
					// doGetPhotoThumbnailById; the bytes actually served there are sized by that
					// method.
					String thumb_width = "96";
					String thumb_height = "96";
					// thumbnail object
					JSONArray thumbnail_array = new JSONArray();
					JSONObject thumbnail = new JSONObject();
					thumbnail.put(THUMB_TYPE, thumb_type);
					thumbnail.put(THUMB_DOMAIN, thumb_domain);
					thumbnail.put(THUMB_URI, thumb_uri);
					thumbnail.put(THUMB_WIDTH, thumb_width);
					thumbnail.put(THUMB_HEIGHT, thumb_height);

					thumbnail_array.put(thumbnail);
					photo.put(THUMBNAIL, thumbnail_array);
					photo_array.put(photo);

				} while (images.moveToNext());
			}

			// "total" falls back to 0 when the count query returns no cursor or no row.
			int count = 0;
			if (counter != null && counter.moveToFirst()) {
				count = counter.getInt(0);
			}
			responseObject.put(ALBUM_ID, value);
			responseObject.put(ALBUM_NAME, album_name);
			responseObject.put("total", count);
			responseObject.put("data", photo_array);

			String responseString = responseObject.toString();
			resp.getWriter().write(responseString);
		} catch (JSONException e) {
			Log.e(TAG, "doGetAlbum failed", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			Log.e(TAG, "doGetAlbum failed", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if (counter != null) {
				counter.close();
			}
			if (images != null) {
				images.close();
			}
		}

	}

	/**
	 * Lists albums, one per bucket, each with a photo count and a cover thumbnail; "total" is the
	 * number of albums, while "data" holds the requested page of albums sorted by name.
	 */
	private void doGetAlbums(HttpServletRequest req, HttpServletResponse resp) {
		Log.d(TAG, "doGetAlbums");
		String start = req.getParameter("start");
		String size = req.getParameter("size");
		String dateTaken = ALBUM_SORT_ORDER;
		if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
				&& TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)) {
			dateTaken = ALBUM_SORT_ORDER + " limit " + start + "," + size;
		}

		Uri uri = imagesUri.buildUpon().appendQueryParameter("distinct", "true").build() ;
		// The selection text relies on the provider wrapping it in parentheses, so the WHERE
		// clause becomes "WHERE (1) group by (bucket_id)", which matches every row and injects a
		// GROUP BY that yields one row per bucket.
		Cursor getCount = resolver.query(
				uri, projection_count_date, "1) group by (bucket_id" ,null,"bucket_display_name");
		
		// Same grouping with the paged sort string, so start and size count albums here, not
		// photos.
		Cursor albums = resolver.query( uri, projection_root, "1) group by (bucket_id"
				, null, dateTaken);

		String domain = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
		try {
			JSONObject responseObject = new JSONObject();
			JSONArray album_array = new JSONArray();
			if (albums != null && albums.moveToFirst()) {
				//catalog
				int col_id = albums.getColumnIndex(ImageColumns.BUCKET_ID);
				int col_name = albums.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME);
				int col_desc = albums.getColumnIndex(Images.ImageColumns.DESCRIPTION);
				int col_first_img = albums.getColumnIndex(BaseColumns._ID);
				int col_photonum = albums.getColumnIndex("count(*)");
				do {
					String album_id = albums.getString(col_id);
					String album_name = albums.getString(col_name);
					String album_desc = albums.getString(col_desc);
					// The _ID that SQLite picked from the group becomes the album's cover, served
					// through the thumbnail route.
					String first_img = albums.getString(col_first_img);
					String photonum = albums.getString(col_photonum);
					JSONObject album = new JSONObject();
					album.put(ALBUM_ID, album_id);
					album.put(ALBUM_NAME, album_name);
					album.put(ALBUM_PHOTO_NUM, photonum);
					album.put(ALBUM_DESC, album_desc);

					String thumb_type = "image/jpeg";
					String thumb_domain = domain;
					String thumb_uri = "/api/v1/photo/thumbnail/" + first_img;
					String thumb_width = "96";
					String thumb_height = "96";
					JSONArray thumbnail_array = new JSONArray();
					JSONObject thumbnail = new JSONObject();
					thumbnail.put(THUMB_TYPE, thumb_type);
					thumbnail.put(THUMB_DOMAIN, thumb_domain);
					thumbnail.put(THUMB_URI, thumb_uri);
					thumbnail.put(THUMB_WIDTH, thumb_width);
					thumbnail.put(THUMB_HEIGHT, thumb_height);

					thumbnail_array.put(thumbnail);
					album.put(THUMBNAIL, thumbnail_array);

					album_array.put(album);
				} while (albums.moveToNext());
			}

			// With the GROUP BY, getCount() on the cursor is the number of buckets, that is, the
			// number of albums; getInt(0) would give only the first bucket's image count.
			int count = 0;
			if (getCount != null && getCount.moveToFirst()) {
				count = getCount.getCount();
			}
			responseObject.put("total", count);
			responseObject.put("data", album_array);

			String responseString = responseObject.toString();
			resp.getWriter().write(responseString);
		} catch (Exception e) {
			Log.e(TAG, "doGetAlbums failed", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if (getCount != null) {
				getCount.close();
			}
			if (albums != null) {
				albums.close();
			}
		}
	}

	/**
	 * Lists photos whose path matches camerawhere. Files missing from disk are skipped, and the
	 * time of this listing is stored for doGetNewPhotos. The storage state is checked first; when
	 * it is not MEDIA_MOUNTED, only an error body built from the state string is written.
	 */
	private void doGetCameraPhotos(HttpServletRequest req, HttpServletResponse resp) {
		Log.d(TAG, "doGetCameraPhotos");

		String sdState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
			try {
				resp.getWriter().write(doGenerateSdcardErr(sdState));
			} catch (IOException e) {
				Log.d(TAG, "IOException " + e.toString());
			}
			return;
		}

		String start = req.getParameter("start");
		String size = req.getParameter("size");
		String dateTaken = PHOTO_SORT_ORDER;
		if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
				&& TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)) {
			dateTaken = PHOTO_SORT_ORDER + " limit " + start + "," + size;
		}

		// Unpaged count with the same camera filter; it becomes "total" once the files missing on
		// this page are subtracted.
		String[] projectionCount = {" count(*) "};
		Cursor getCount = resolver.query(imagesUri, projectionCount, camerawhere, null,null);
		Cursor photos = null;

		// The projection depends on the running platform: only JELLY_BEAN and later get the WIDTH
		// and HEIGHT columns, and the loop below branches on the same test.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			photos = resolver.query(imagesUri, projection, camerawhere,
					null, dateTaken);
		}
		else
		{
			photos = resolver.query(imagesUri, projection_16, camerawhere,
					null, dateTaken);
		}


		try {
			JSONArray photo_array = new JSONArray();
			int total = 0;
			int thisnum = 0;
			int invalidNum = 0;
			if (photos != null) {
				// thisnum is the number of rows in this page before missing files are skipped.
				thisnum = photos.getCount();
				if (photos.moveToFirst()) {
					//catalog
					int col_album = photos.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME);
					int col_aid = photos.getColumnIndex(Images.ImageColumns.BUCKET_ID);
					int col_id = photos.getColumnIndex(BaseColumns._ID);
					int col_name = photos.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
					int col_desc = photos.getColumnIndex(Images.ImageColumns.DESCRIPTION);
					int col_orientation = photos.getColumnIndex(Images.ImageColumns.ORIENTATION);
					int col_data = photos.getColumnIndex(Images.ImageColumns.DATA);
					int col_title = photos.getColumnIndex(ImageColumns.TITLE);
					int col_size = photos.getColumnIndex(ImageColumns.SIZE);
					int col_mimetype = photos.getColumnIndex(ImageColumns.MIME_TYPE);
					int col_takendate = photos.getColumnIndex(ImageColumns.DATE_TAKEN);
					int col_modifieddate = photos.getColumnIndex(ImageColumns.DATE_MODIFIED);
					int col_longitude = photos.getColumnIndex(ImageColumns.LONGITUDE);
					int col_latitude = photos.getColumnIndex(ImageColumns.LATITUDE);
					int col_width = -1,col_height = -1;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						col_width = photos.getColumnIndex(ImageColumns.WIDTH);
						col_height = photos.getColumnIndex(ImageColumns.HEIGHT);

					}

					do {
						String photo_album = photos.getString(col_album);
						String photo_aid = photos.getString(col_aid);
						String photo_id = photos.getString(col_id);
						String photo_name = photos.getString(col_name);
						String photo_firstchar = PinyinUtil.getFirstChar(photo_name);
						String photo_desc = photos.getString(col_desc);
						String photo_ori = photos.getString(col_orientation);
						String filePath = photos.getString(col_data);
						String photo_path = filePath;
						File f = new File(filePath);
						long file_size_tmp = f.length();

						// missing or empty file: ask the media scanner to refresh it and skip it
						if (!f.exists() ||file_size_tmp <= 0) {
							Uri data = Uri.fromFile(f);
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
							context.sendBroadcast(intent);
							// A continue inside do-while jumps to the moveToNext() condition, so
							// the loop still advances. The skipped rows are later subtracted from
							// both totals: with total 120, a page of 20 and 2 missing files, the
							// response has total 118, thisnum 18 and 18 data entries. Only missing
							// files on the current page are subtracted.
							invalidNum++;
							continue;
						}

						String file_id = photo_id;
						String file_title = photos.getString(col_title);
						String file_name = f.getName();
						String file_size = photos.getString(col_size);
						// A stored size of "0" is replaced by the length read from disk, which is
						// known to be positive because empty files were skipped above.
						if("0".equalsIgnoreCase(file_size))
						{
							file_size = String.valueOf(file_size_tmp);
						}
						String file_hash = Integer.toString(f.hashCode());
						String file_ext = file_name.split("\\.")[file_name.split("\\.").length - 1];
						String file_type = PhotoGetByAlbumSrvlt.file_type;
						String file_mime = photos.getString(col_mimetype);
						String file_path = filePath;
						String file_status = PhotoGetByAlbumSrvlt.file_status;
						String file_key = PhotoGetByAlbumSrvlt.file_key;
						String file_uri = "/api/v1/file/storage"
								+ URLEncoder.encode(photo_path, CHARACTER_ENCODING);
						String file_createtime = photos.getString(col_takendate);
						String file_edittime = photos.getString(col_modifieddate);

						String loc_longitude = photos.getString(col_longitude);
						String loc_latitude = photos.getString(col_latitude);

						String file_width;
						String file_height;

						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						{
							BitmapFactory.Options bf = new BitmapFactory.Options();
							bf.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(f.getAbsolutePath(), bf);
							file_width = Integer.toString(bf.outWidth);
							file_height = Integer.toString(bf.outHeight);
						}
						else
						{
							// On JELLY_BEAN and later the dimensions come from the row; a
							// non-positive width or height falls back to decoding the file header,
							// as on older platforms.
							int width = photos.getInt(col_width) ;
							int height = photos.getInt(col_height);
							file_width = Integer.toString(width);
							file_height = Integer.toString(height);
							if(width <= 0 ||height <= 0)
							{
								BitmapFactory.Options bf = new BitmapFactory.Options();
								bf.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(f.getAbsolutePath(), bf);
								file_width = Integer.toString(bf.outWidth);
								file_height = Integer.toString(bf.outHeight);
							}
						}

						//photo object
						JSONObject photo = new JSONObject();
						photo.put(PHOTO_ID, photo_id);
						photo.put(PHOTO_NAME, photo_name);
						photo.put(PHOTO_FIRSTCHAR, photo_firstchar);
						photo.put(PHOTO_WIDTH, file_width);
						photo.put(PHOTO_HEIGHT, file_height);
						photo.put(PHOTO_DESC, photo_desc);
						photo.put(PHOTO_ORIENTATION, photo_ori);
						photo.put(PHOTO_LONGITUDE, loc_longitude);
						photo.put(PHOTO_LATITUDE, loc_latitude);

						//file object
						photo.put(FILE_ID, file_id);
						photo.put(FILE_TITLE, file_title);
						photo.put(FILE_NAME, file_name);
						photo.put(FILE_SIZE, file_size);
						photo.put(FILE_HASH, file_hash);
						photo.put(FILE_EXT, file_ext);
						photo.put(FILE_TYPE, file_type);
						photo.put(FILE_MIME, file_mime);
						photo.put(FILE_PATH, file_path);
						photo.put(FILE_STATUS, file_status);
						photo.put(FILE_STOREKEY, file_key);
						// Unlike doGetPhotos, doGetAlbum and doGetPhotoById, this object has no
						// file_domain, and its thumbnail has no thumbnail_domain.
						photo.put(FILE_URI, file_uri);
						photo.put(FILE_CREATE, file_createtime);
						photo.put(FILE_UPLOAD, file_edittime + "000");
						photo.put(FILE_EDIT, file_edittime + "000");

						// thumbnail object
						JSONArray thumbnail_array = new JSONArray();
						String thumb_uri = "/api/v1/photo/thumbnail/" + photo_id;
						String thumb_type = "image/jpeg";
						String thumb_width = "96";
						String thumb_height = "96";
						JSONObject thumbnail = new JSONObject();
						thumbnail.put(THUMB_TYPE, thumb_type);
						thumbnail.put(THUMB_URI, thumb_uri);
						thumbnail.put(THUMB_WIDTH, thumb_width);
						thumbnail.put(THUMB_HEIGHT, thumb_height);

						thumbnail_array.put(thumbnail);
						photo.put(THUMBNAIL, thumbnail_array);

						//album info
						photo.put(ALBUM_NAME, photo_album);
						photo.put(ALBUM_ID, photo_aid);
						photo_array.put(photo);

					} while (photos.moveToNext());
				}
			}

			if (getCount != null && getCount.moveToFirst()) {
				total = getCount.getInt(0);
			}

			JSONObject responseObject = new JSONObject();
			responseObject.put("data", photo_array);
			// Both counts are reduced by the skipped files so that they stay consistent with the
			// length of "data".
			responseObject.put("total", total - invalidNum);
			responseObject.put("thisnum", thisnum - invalidNum);

			// update timestamp for get all photos
			SharedPreferences settings = context.getSharedPreferences("photo", Context.MODE_PRIVATE);
			Long timeStamp = System.currentTimeMillis();
			settings.edit().putLong("timestamp", timeStamp).commit();
			Log.d(TAG,"write timeStamp " + timeStamp);
			String responseString = responseObject.toString();
			resp.getWriter().write(responseString);
		} catch (JSONException e) {
		} catch (IOException e) {
		} finally {
			if (photos != null) {
				photos.close();
			}
			if (getCount != null) {
				getCount.close();
			}
		}

	}

	/**
	 * Reports how many camera photos were taken after the stored timestamp, then replaces the
	 * timestamp with the current time, so each call covers the span since the previous camera
	 * listing or check. With no stored value (0) the count stays 0 and only the baseline is set.
	 * For example, with a stored 1000 and camera photos taken at 900, 1500 and 2000, the count is
	 * 2.
	 */
	private void doGetNewPhotos(HttpServletRequest req, HttpServletResponse resp) {
		int count = 0;
		SharedPreferences settings = context.getSharedPreferences("photo", Context.MODE_PRIVATE);
		Long timeStamp = settings.getLong("timestamp", 0L);
		Log.d(TAG, "doGetNewPhotos#####read " + timeStamp);
		String[] projectionCount = {" count(*) "};
		// count camera photos taken since the last stored timestamp
		if (timeStamp.longValue() != 0L) {
			// camerawhere is an OR chain, so it is wrapped in parentheses; without them the AND
			// would bind only to its last LIKE term. DATE_TAKEN and the stored value are both in
			// milliseconds.
			String where = "(" + camerawhere + ") And datetaken>" + timeStamp;
			Log.d(TAG, "sql  " + where);
			Cursor getCount = resolver.query(imagesUri, projectionCount, where, null, null);
			if (getCount != null) {
				// A cursor with no row counts as 0, and the cursor is closed right after the
				// single read.
				count = getCount.moveToFirst() ? getCount.getInt(0) : 0;
				getCount.close();
			}
		}
		// The new timestamp is committed before the response is written, so the checked span
		// counts as consumed even if writing later fails.
		Long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("timestamp", now);
		editor.commit();
		Log.d(TAG, "doGetNewPhotos write timeStamp " + timeStamp);
		try {
			JSONObject responseObject = new JSONObject();
			responseObject.put("count", count);
			// The response reports the previous timestamp, the start of the span that was counted,
			// not the newly stored one.
			responseObject.put("timeStamp", timeStamp);
			resp.getWriter().write(responseObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow and output as doGetCameraPhotos, but filtered with noncamerawhere, and it leaves
	 * the stored timestamp untouched, so it does not affect doGetNewPhotos.
	 */
	private void doGetNonCameraPhotos(HttpServletRequest req, HttpServletResponse resp) {
		Log.d(TAG, "doGetNonCameraPhotos");

		String sdState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
			try {
				resp.getWriter().write(doGenerateSdcardErr(sdState));
			} catch (IOException e) {
				Log.d(TAG, "IOException " + e.toString());
			}
			return;
		}

		String start = req.getParameter("start");
		String size = req.getParameter("size");
		String dateTaken = PHOTO_SORT_ORDER;
		if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
				&& TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)) {
			dateTaken = PHOTO_SORT_ORDER + " limit " + start + "," + size;
		}

		String[] projectionCount = {" count(*) "};
		// Unpaged count of the non-camera images; together with the camera count it covers every
		// image that has a non-null path.
		Cursor getCount = resolver.query(imagesUri, projectionCount, noncamerawhere, null,null);
		Cursor photos = null;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			photos = resolver.query(imagesUri, projection, noncamerawhere,
					null, dateTaken);
		}
		else
		{
			photos = resolver.query(imagesUri, projection_16, noncamerawhere,
					null, dateTaken);
		}


		try {
			JSONArray photo_array = new JSONArray();
			int total = 0;
			int thisnum = 0;
			int invalidNum = 0;
			if (photos != null) {
				thisnum = photos.getCount();
				if (photos.moveToFirst()) {
					//catalog
					int col_album = photos.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME);
					int col_aid = photos.getColumnIndex(Images.ImageColumns.BUCKET_ID);
					int col_id = photos.getColumnIndex(BaseColumns._ID);
					int col_name = photos.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
					int col_desc = photos.getColumnIndex(Images.ImageColumns.DESCRIPTION);
					int col_orientation = photos.getColumnIndex(Images.ImageColumns.ORIENTATION);
					int col_data = photos.getColumnIndex(Images.ImageColumns.DATA);
					int col_title = photos.getColumnIndex(ImageColumns.TITLE);
					int col_size = photos.getColumnIndex(ImageColumns.SIZE);
					int col_mimetype = photos.getColumnIndex(ImageColumns.MIME_TYPE);
					int col_takendate = photos.getColumnIndex(ImageColumns.DATE_TAKEN);
					int col_modifieddate = photos.getColumnIndex(ImageColumns.DATE_MODIFIED);
					int col_longitude = photos.getColumnIndex(ImageColumns.LONGITUDE);
					int col_latitude = photos.getColumnIndex(ImageColumns.LATITUDE);
					int col_width = -1,col_height = -1;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						col_width = photos.getColumnIndex(ImageColumns.WIDTH);
						col_height = photos.getColumnIndex(ImageColumns.HEIGHT);

					}

					do {
						String photo_album = photos.getString(col_album);
						String photo_aid = photos.getString(col_aid);
						String photo_id = photos.getString(col_id);
						String photo_name = photos.getString(col_name);
						String photo_firstchar = PinyinUtil.getFirstChar(photo_name);
						String photo_desc = photos.getString(col_desc);
						String photo_ori = photos.getString(col_orientation);
						String filePath = photos.getString(col_data);
						String photo_path = filePath;
						File f = new File(filePath);
						long file_size_tmp = f.length();

						// missing or empty file: ask the media scanner to refresh it and skip it
						if (!f.exists() ||file_size_tmp <= 0) {
							Uri data = Uri.fromFile(f);
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
							context.sendBroadcast(intent);
							invalidNum++;
							continue;
						}

						String file_id = photo_id;
						String file_title = photos.getString(col_title);
						String file_name = f.getName();
						String file_size = photos.getString(col_size);
						if("0".equalsIgnoreCase(file_size))
						{
							file_size = String.valueOf(file_size_tmp);
						}

						String file_hash = Integer.toString(f.hashCode());
						String file_ext = file_name.split("\\.")[file_name.split("\\.").length - 1];
						String file_type = PhotoGetByAlbumSrvlt.file_type;
						String file_mime = photos.getString(col_mimetype);
						String file_path = filePath;
						String file_status = PhotoGetByAlbumSrvlt.file_status;
						String file_key = PhotoGetByAlbumSrvlt.file_key;
						String file_uri = "/api/v1/file/storage"
								+ URLEncoder.encode(photo_path, CHARACTER_ENCODING);
						String file_createtime = photos.getString(col_takendate);
						String file_edittime = photos.getString(col_modifieddate);

						String loc_longitude = photos.getString(col_longitude);
						String loc_latitude = photos.getString(col_latitude);

						String file_width;
						String file_height;
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						{
							BitmapFactory.Options bf = new BitmapFactory.Options();
							bf.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(f.getAbsolutePath(), bf);
							file_width = Integer.toString(bf.outWidth);
							file_height = Integer.toString(bf.outHeight);
						}
						else
						{
							int width = photos.getInt(col_width) ;
							int height = photos.getInt(col_height);
							Log.i(TAG,"width = " + width + "," + "height = " + height );
							file_width = Integer.toString(width);
							file_height = Integer.toString(height);
							if(width <= 0 ||height <= 0)
							{
								BitmapFactory.Options bf = new BitmapFactory.Options();
								bf.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(f.getAbsolutePath(), bf);
								file_width = Integer.toString(bf.outWidth);
								file_height = Integer.toString(bf.outHeight);
							}
						}

						//photo object
						JSONObject photo = new JSONObject();
						photo.put(PHOTO_ID, photo_id);
						photo.put(PHOTO_NAME, photo_name);
						photo.put(PHOTO_FIRSTCHAR, photo_firstchar);
						photo.put(PHOTO_WIDTH, file_width);
						photo.put(PHOTO_HEIGHT, file_height);
						photo.put(PHOTO_DESC, photo_desc);
						photo.put(PHOTO_ORIENTATION, photo_ori);
						photo.put(PHOTO_LONGITUDE, loc_longitude);
						photo.put(PHOTO_LATITUDE, loc_latitude);

						//file object
						photo.put(FILE_ID, file_id);
						photo.put(FILE_TITLE, file_title);
						photo.put(FILE_NAME, file_name);
						photo.put(FILE_SIZE, file_size);
						photo.put(FILE_HASH, file_hash);
						photo.put(FILE_EXT, file_ext);
						photo.put(FILE_TYPE, file_type);
						photo.put(FILE_MIME, file_mime);
						photo.put(FILE_PATH, file_path);
						photo.put(FILE_STATUS, file_status);
						photo.put(FILE_STOREKEY, file_key);
						photo.put(FILE_URI, file_uri);
						photo.put(FILE_CREATE, file_createtime);
						photo.put(FILE_UPLOAD, file_edittime + "000");
						photo.put(FILE_EDIT, file_edittime + "000");

						// thumbnail object
						JSONArray thumbnail_array = new JSONArray();
						String thumb_uri = "/api/v1/photo/thumbnail/" + photo_id;
						String thumb_type = "image/jpeg";
						String thumb_width = "96";
						String thumb_height = "96";
						JSONObject thumbnail = new JSONObject();
						thumbnail.put(THUMB_TYPE, thumb_type);
						thumbnail.put(THUMB_URI, thumb_uri);
						thumbnail.put(THUMB_WIDTH, thumb_width);
						thumbnail.put(THUMB_HEIGHT, thumb_height);

						thumbnail_array.put(thumbnail);
						photo.put(THUMBNAIL, thumbnail_array);

						//album info
						photo.put(ALBUM_NAME, photo_album);
						photo.put(ALBUM_ID, photo_aid);
						photo_array.put(photo);

					} while (photos.moveToNext());
				}
			}

			if (getCount != null && getCount.moveToFirst()) {
				total = getCount.getInt(0);
			}

			JSONObject responseObject = new JSONObject();
			responseObject.put("data", photo_array);
			responseObject.put("total", total - invalidNum);
			responseObject.put("thisnum", thisnum - invalidNum);

			String responseString = responseObject.toString();
			resp.getWriter().write(responseString);
		} catch (JSONException e) {
		} catch (IOException e) {
		} finally {
			if (photos != null) {
				photos.close();
			}
			if (getCount != null) {
				getCount.close();
			}
		}
	}

	/**
	 * Returns one photo, selected by the numeric id from the path, as {"data": photo}, with no
	 * totals. When no row matches, nothing is written, so the body stays empty.
	 */
	private void doGetPhotoById(HttpServletRequest req, HttpServletResponse resp, String value) {
		Log.d(TAG, "doGetPhotoById");
		// The id is bound as a selection argument; the album sort string with " limit 0,1" keeps
		// the result to at most one row.
		Cursor photos = resolver.query(imagesUri, projection, " _id = ? ", new String[]{String.valueOf(value)},
				ALBUM_SORT_ORDER + " limit 0,1");

		String domain = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
		if (photos != null) {
			try {
				if (photos.moveToFirst()) {
					//catalog
					String photo_album = photos.getString(photos.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME));
					String photo_aid = photos.getString(photos.getColumnIndex(Images.ImageColumns.BUCKET_ID));
					int col_id = photos.getColumnIndex(BaseColumns._ID);
					int col_name = photos.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
					int col_desc = photos.getColumnIndex(Images.ImageColumns.DESCRIPTION);
					int col_orientation = photos.getColumnIndex(Images.ImageColumns.ORIENTATION);
					int col_data = photos.getColumnIndex(Images.ImageColumns.DATA);
					int col_title = photos.getColumnIndex(ImageColumns.TITLE);
					int col_size = photos.getColumnIndex(ImageColumns.SIZE);
					int col_mimetype = photos.getColumnIndex(ImageColumns.MIME_TYPE);
					int col_takendate = photos.getColumnIndex(ImageColumns.DATE_TAKEN);
					int col_modifieddate = photos.getColumnIndex(ImageColumns.DATE_MODIFIED);
					int col_longitude = photos.getColumnIndex(ImageColumns.LONGITUDE);
					int col_latitude = photos.getColumnIndex(ImageColumns.LATITUDE);

					String photo_id = photos.getString(col_id);
					String photo_name = photos.getString(col_name);
					String photo_firstchar = PinyinUtil.getFirstChar(photo_name);
					String photo_desc = photos.getString(col_desc);
					String photo_ori = photos.getString(col_orientation);
					String filePath = photos.getString(col_data);
					String photo_path = filePath;
					File f = new File(filePath);

					String file_id = photo_id;
					String file_title = photos.getString(col_title);
					String file_name = f.getName();
					String file_size = photos.getString(col_size);
					String file_hash = Integer.toString(f.hashCode());
					String file_ext = file_name.split("\\.")[file_name.split("\\.").length - 1];
					String file_type = PhotoGetByAlbumSrvlt.file_type;
					String file_mime = photos.getString(col_mimetype);
					String file_path = photos.getString(col_data);
					String file_status = PhotoGetByAlbumSrvlt.file_status;
					String file_key = PhotoGetByAlbumSrvlt.file_key;
					String file_domain = domain;
					String file_uri = "/api/v1/file/storage"
							+ URLEncoder.encode(photo_path, CHARACTER_ENCODING);
					String file_createtime = photos.getString(col_takendate);
					String file_edittime = photos.getString(col_modifieddate);

					String loc_longitude = photos.getString(col_longitude);
					String loc_latitude = photos.getString(col_latitude);

					// Dimensions are always read from the file header here, whatever the platform;
					// a file that cannot be decoded gives "-1".
					BitmapFactory.Options bf = new BitmapFactory.Options();
					bf.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(f.getAbsolutePath(), bf);
					String file_width = Integer.toString(bf.outWidth);
					String file_height = Integer.toString(bf.outHeight);

					//photo object
					JSONObject photo = new JSONObject();
					photo.put(PHOTO_ID, photo_id);
					photo.put(PHOTO_NAME, photo_name);
					photo.put(PHOTO_FIRSTCHAR, photo_firstchar);
					photo.put(PHOTO_WIDTH, file_width);
					photo.put(PHOTO_HEIGHT, file_height);
					photo.put(PHOTO_DESC, photo_desc);
					photo.put(PHOTO_ORIENTATION, photo_ori);
					photo.put(PHOTO_LONGITUDE, loc_longitude);
					photo.put(PHOTO_LATITUDE, loc_latitude);

					//file object
					photo.put(FILE_ID, file_id);
					photo.put(FILE_TITLE, file_title);
					photo.put(FILE_NAME, file_name);
					photo.put(FILE_SIZE, file_size);
					photo.put(FILE_HASH, file_hash);
					photo.put(FILE_EXT, file_ext);
					photo.put(FILE_TYPE, file_type);
					photo.put(FILE_MIME, file_mime);
					photo.put(FILE_PATH, file_path);
					photo.put(FILE_STATUS, file_status);
					photo.put(FILE_STOREKEY, file_key);
					photo.put(FILE_DOMAIN, file_domain);
					photo.put(FILE_URI, file_uri);
					photo.put(FILE_CREATE, file_createtime);
					photo.put(FILE_UPLOAD, file_edittime + "000");
					photo.put(FILE_EDIT, file_edittime + "000");

					//thumbnail object
					String thumb_uri = "/api/v1/photo/thumbnail/" + photo_id;
					String thumb_type = "image/jpeg";
					String thumb_domain = domain;
					String thumb_width = "96";
					String thumb_height = "96";
					JSONArray thumbnail_array = new JSONArray();
					JSONObject thumbnail = new JSONObject();
					thumbnail.put(THUMB_TYPE, thumb_type);
					thumbnail.put(THUMB_DOMAIN, thumb_domain);
					thumbnail.put(THUMB_URI, thumb_uri);
					thumbnail.put(THUMB_WIDTH, thumb_width);
					thumbnail.put(THUMB_HEIGHT, thumb_height);

					thumbnail_array.put(thumbnail);
					photo.put(THUMBNAIL, thumbnail_array);

					photo.put(ALBUM_NAME, photo_album);
					photo.put(ALBUM_ID, photo_aid);

					// Unlike the listings, a single object is returned under "data", not an array.
					JSONObject responseObject = new JSONObject();
					responseObject.put("data", photo);
					String responseString = responseObject.toString();
					resp.getWriter().write(responseString);
				}
			} catch (JSONException e) {
			} catch (IOException e) {
			} finally {
				photos.close();
			}
		}
	}

	//get photo thumbnail
	private void doGetPhotoThumbnailById(HttpServletRequest req, HttpServletResponse resp,
			String value) throws IOException {
		Log.d(TAG, "doGetPhotoThumbnailById ");
		// Parses the path segment as the media id; this id keys both the thumbnail lookup and the
		// file-path lookup below.
		long id = Long.valueOf(value);

		//get thumbnail
		Bitmap thumb_bitmap;
		// Asks the system thumbnail store for the MINI_KIND bitmap of this image; null yields
		// error body 20353 with no image.
		thumb_bitmap = Thumbnails.getThumbnail(resolver, id, Thumbnails.MINI_KIND, null);
		if (thumb_bitmap == null) {
			resp.getWriter().write(doGenerateErr(20353, "get thumbnail data failed"));
			return;
		}

		// requested size, defaults to the stored thumbnail's size
		String wStr = req.getParameter("w");
		String hStr = req.getParameter("h");
		// The file path serves both the EXIF read and the size bound; it is null when the id has
		// no row, and then both steps fall back to the thumbnail alone.
		String fileName = PhotoGetByAlbumSrvlt.getImageFileById(resolver, id);
		// Rotation runs before sizing, so the requested w and h apply to the upright image.
		thumb_bitmap = applyExifOrientation(fileName,thumb_bitmap);
		int thumbWidth;
		int thumbHeight;
		// Both w and h must be present and all digits; otherwise the bitmap keeps its own size,
		// and extractThumbnail only re-crops it.
		if(null == wStr || null == hStr || !TextUtils.isDigitsOnly(wStr) || !TextUtils.isDigitsOnly(hStr))
		{
			thumbWidth= thumb_bitmap.getWidth();
			thumbHeight= thumb_bitmap.getHeight();
		}
		else
		{
			// never larger than the image itself
			int maxSide = getMaxImageSide(fileName, thumb_bitmap);
			thumbWidth = boundedDimension(wStr, maxSide);
			thumbHeight = boundedDimension(hStr, maxSide);
		}

		Bitmap generalBitmap = thumb_bitmap;
		// extractThumbnail scales and center-crops to exactly thumbWidth x thumbHeight;
		// OPTIONS_RECYCLE_INPUT lets it recycle the rotated bitmap, so that bitmap must not be
		// used after this line.
		generalBitmap = ThumbnailUtils.extractThumbnail(generalBitmap, thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		if (generalBitmap != null) {
			Log.i(TAG,"use new thumbnail and get the data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encoding into memory first makes the byte count known, so Content-Length can be set
			// before any byte is sent; quality 100 is the highest JPEG setting.
			generalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			generalBitmap.recycle();

			//send data to client
			int byteSize = baos.size();
			resp.setHeader("Pragma", "Pragma");
			Date date = new Date();
			// Expires is set 60000 ms, one minute, after now, while the max-age directive in
			// Cache-Control counts seconds.
			resp.setDateHeader("Last-Modified", date.getTime());
			resp.setDateHeader("Expires",
					date.getTime() + 60000L);
			resp.setHeader("Cache-Control", "public");
			resp.addHeader("Cache-Control", "max-age=60000");
			resp.setHeader("Pragma", "Pragma");
			// This replaces the text/html type set in _doGet, because the body here is raw JPEG
			// bytes written to the output stream, not the writer.
			resp.setContentType("image/jpeg");
			resp.setStatus(HttpURLConnection.HTTP_OK);
			resp.setHeader("Content-Length", String.valueOf(byteSize));
			try {
				OutputStream outputStream = resp.getOutputStream();
				outputStream.write(baos.toByteArray());
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.i(TAG,"use generated thumbnail and get the data failed");
			resp.getWriter().write(doGenerateErr(20353, "get thumbnail data failed"));
		}
	}

	/**
	 * Lists every image with no path filter and no check that the file exists, paged by start and
	 * size; each photo carries file_domain, thumbnail_domain and its album fields.
	 */
	private void doGetPhotos(HttpServletRequest req, HttpServletResponse resp) {
		Log.d(TAG, "doGetPhotos");
		String start = req.getParameter("start");
		String size = req.getParameter("size");
		String dateTaken = PHOTO_SORT_ORDER;
		if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
				&& TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)) {
			dateTaken = PHOTO_SORT_ORDER + " limit " + start + "," + size;
		}

		String[] projectionCount = {" count(*) "};
		// A null selection counts every image, so "total" is the whole table, while "thisnum" is
		// the number of rows in this page.
		Cursor getCount = resolver.query(imagesUri, projectionCount, null, null,null);
		Cursor photos = resolver.query(imagesUri, projection, null, null,
				dateTaken);

		String domain = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
		try {
			JSONArray photo_array = new JSONArray();
			int total = 0;
			int thisnum = 0;
			if (photos != null) {
				thisnum = photos.getCount();
				if (photos.moveToFirst()) {
					//catalog
					int col_album = photos.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME);
					int col_aid = photos.getColumnIndex(Images.ImageColumns.BUCKET_ID);
					int col_id = photos.getColumnIndex(BaseColumns._ID);
					int col_name = photos.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
					int col_desc = photos.getColumnIndex(Images.ImageColumns.DESCRIPTION);
					int col_orientation = photos.getColumnIndex(Images.ImageColumns.ORIENTATION);
					int col_data = photos.getColumnIndex(Images.ImageColumns.DATA);
					int col_title = photos.getColumnIndex(ImageColumns.TITLE);
					int col_size = photos.getColumnIndex(ImageColumns.SIZE);
					int col_mimetype = photos.getColumnIndex(ImageColumns.MIME_TYPE);
					int col_takendate = photos.getColumnIndex(ImageColumns.DATE_TAKEN);
					int col_modifieddate = photos.getColumnIndex(ImageColumns.DATE_MODIFIED);
					int col_longitude = photos.getColumnIndex(ImageColumns.LONGITUDE);
					int col_latitude = photos.getColumnIndex(ImageColumns.LATITUDE);

					do {
						String photo_album = photos.getString(col_album);
						String photo_aid = photos.getString(col_aid);
						String photo_id = photos.getString(col_id);
						String photo_name = photos.getString(col_name);
						String photo_firstchar = PinyinUtil.getFirstChar(photo_name);
						String photo_desc = photos.getString(col_desc);
						String photo_ori = photos.getString(col_orientation);
						String filePath = photos.getString(col_data);
						String photo_path = filePath;
						File f = new File(filePath);

						String file_id = photo_id;
						String file_title = photos.getString(col_title);
						String file_name = f.getName();
						String file_size = photos.getString(col_size);
						String file_hash = Integer.toString(f.hashCode());
						String file_ext = file_name.split("\\.")[file_name.split("\\.").length - 1];
						String file_type = PhotoGetByAlbumSrvlt.file_type;
						String file_mime = photos.getString(col_mimetype);
						String file_path = photos.getString(col_data);
						String file_status = PhotoGetByAlbumSrvlt.file_status;
						String file_key = PhotoGetByAlbumSrvlt.file_key;

						String file_uri = "/api/v1/file/storage"
								+ URLEncoder.encode(photo_path, CHARACTER_ENCODING);
						String file_createtime = photos.getString(col_takendate);
						String file_edittime = photos.getString(col_modifieddate);

						String loc_longitude = photos.getString(col_longitude);
						String loc_latitude = photos.getString(col_latitude);

						BitmapFactory.Options bf = new BitmapFactory.Options();
						bf.inJustDecodeBounds = true;
						// Every row decodes its file header for width and height, so a large page
						// reads that many files from storage.
						BitmapFactory.decodeFile(f.getAbsolutePath(), bf);
						String file_width = Integer.toString(bf.outWidth);
						String file_height = Integer.toString(bf.outHeight);

						//photo object
						JSONObject photo = new JSONObject();
						photo.put(PHOTO_ID, photo_id);
						photo.put(PHOTO_NAME, photo_name);
						photo.put(PHOTO_FIRSTCHAR, photo_firstchar);
						photo.put(PHOTO_WIDTH, file_width);
						photo.put(PHOTO_HEIGHT, file_height);
						photo.put(PHOTO_DESC, photo_desc);
						photo.put(PHOTO_ORIENTATION, photo_ori);
						photo.put(PHOTO_LONGITUDE, loc_longitude);
						photo.put(PHOTO_LATITUDE, loc_latitude);

						//file object
						photo.put(FILE_ID, file_id);
						photo.put(FILE_TITLE, file_title);
						photo.put(FILE_NAME, file_name);
						photo.put(FILE_SIZE, file_size);
						photo.put(FILE_HASH, file_hash);
						photo.put(FILE_EXT, file_ext);
						photo.put(FILE_TYPE, file_type);
						photo.put(FILE_MIME, file_mime);
						photo.put(FILE_PATH, file_path);
						photo.put(FILE_STATUS, file_status);
						photo.put(FILE_STOREKEY, file_key);
						photo.put(FILE_DOMAIN, domain);
						photo.put(FILE_URI, file_uri);
						photo.put(FILE_CREATE, file_createtime);
						photo.put(FILE_UPLOAD, file_edittime + "000");
						photo.put(FILE_EDIT, file_edittime + "000");

						//thumbnail object
						JSONArray thumbnail_array = new JSONArray();
						String thumb_uri = "/api/v1/photo/thumbnail/" + photo_id;
						String thumb_type = "image/jpeg";
						String thumb_domain = domain;
						String thumb_width = "96";
						String thumb_height = "96";
						JSONObject thumbnail = new JSONObject();
						thumbnail.put(THUMB_TYPE, thumb_type);
						thumbnail.put(THUMB_DOMAIN, thumb_domain);
						thumbnail.put(THUMB_URI, thumb_uri);
						thumbnail.put(THUMB_WIDTH, thumb_width);
						thumbnail.put(THUMB_HEIGHT, thumb_height);

						thumbnail_array.put(thumbnail);
						photo.put(THUMBNAIL, thumbnail_array);

						photo.put(ALBUM_NAME, photo_album);
						photo.put(ALBUM_ID, photo_aid);

						photo_array.put(photo);
					} while (photos.moveToNext());
				}
			}

			if (getCount != null && getCount.moveToFirst()) {
				total = getCount.getInt(0);
			}

			JSONObject responseObject = new JSONObject();
			responseObject.put("data", photo_array);
			responseObject.put("total", total);
			responseObject.put("thisnum", thisnum);

			String responseString = responseObject.toString();
			resp.getWriter().write(responseString);
		} catch (JSONException e) {
		} catch (IOException e) {
		} finally {
			if (photos != null) {
				photos.close();
			}
			if (getCount != null) {
				getCount.close();
			}
		}

	}

	/**
	 * Builds a change marker from the newest date_added value (in seconds) followed directly by
	 * the image count: 1400000000 with 250 images gives "1400000000250". It changes when an image
	 * is added or the count changes. With no readable row, the current time in milliseconds is
	 * used instead, so the result then changes on every call.
	 */
	private String doVersion() {
		Log.w(TAG, "Enter do and getPhotoVersion ############ ");
		String[] getAddTime = {"_id", "date_added"};
		// Putting the limit in the sort string returns only the most recently added row.
		String dateTaken = " date_added desc limit 1 ";

		String[] projectionCount = {"count(*)"};

		String version = null;
		Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if ( null != imagesUri ) {
			Cursor images = resolver.query(imagesUri, getAddTime, null, null,
					dateTaken);
			long latestAddTime = -1;
			if ( null != images ) {
				if(images.moveToFirst())
					latestAddTime = images.getLong(1);
				images.close();
			}

			if ( -1 == latestAddTime) {
				Log.w(TAG, "cant determine the add date, use current time instead");
				latestAddTime = System.currentTimeMillis();
			}
			version = String.valueOf(latestAddTime);

			Cursor getCount = resolver.query(imagesUri, projectionCount, null,
					null,null);
			if ( null != getCount ) {
				if ( getCount.moveToFirst()) {
					long total = getCount.getLong(0);
					// The count is appended as text with no separator, not added as a number.
					version += String.valueOf(total);
				}
				getCount.close();
			}
		}
		Log.w(TAG, "The current photo version is: " + version);
		return version;
	}

	/**
	 * Returns the larger side of the thumbnail and of the image file's header, whichever is
	 * bigger; a null file name, or a file that cannot be decoded (its out sizes stay -1), leaves
	 * only the thumbnail's sides.
	 */
	private static int getMaxImageSide(String fileName, Bitmap thumb) {
		int side = 0;
		if (thumb != null) {
			side = Math.max(thumb.getWidth(), thumb.getHeight());
		}
		if (fileName != null) {
			BitmapFactory.Options bf = new BitmapFactory.Options();
			bf.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, bf);
			side = Math.max(side, Math.max(bf.outWidth, bf.outHeight));
		}
		return side;
	}

	/**
	 * The caller passes only digits, so the one failure is overflow: "99999999999" does not fit an
	 * int, and the bound is returned instead. "200" with a bound of 4000 gives 200.
	 */
	private static int boundedDimension(String digits, int maxSide) {
		try {
			return Math.min(Integer.parseInt(digits), maxSide);
		} catch (NumberFormatException e) {
			return maxSide;
		}
	}

	/**
	 * Turns the thumbnail upright by reading the EXIF orientation of the image file and rotating
	 * by 90, 180 or 270 degrees. The flip values and any other value leave the bitmap as it is,
	 * and any Throwable while reading EXIF returns whatever bitmap has been made so far.
	 */
	private static Bitmap applyExifOrientation(String fileName,Bitmap origin) {
		if (fileName == null){
			return origin;
		}
		Bitmap bitmap = origin;
		try {
			ExifInterface exif = new ExifInterface(fileName);

			// A missing tag reads as 0, which matches no rotate value, so such files are returned
			// unrotated.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Log.d(TAG, "orientation " + orientation);

			if (orientation != ExifInterface.ORIENTATION_FLIP_HORIZONTAL && orientation != ExifInterface.ORIENTATION_FLIP_HORIZONTAL
					&& orientation != ExifInterface.ORIENTATION_FLIP_VERTICAL) {
				// Positive Matrix angles rotate clockwise on screen; createBitmap with filter=true
				// builds a new rotated bitmap, and the sides swap for 90 and 270.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					Matrix matrix = new Matrix();
					matrix.postRotate(180);
					bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix,
							true);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					Matrix matrix = new Matrix();
					matrix.postRotate(270);
					bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix,
							true);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix,
							true);
				}
			}
		} catch (Throwable t) {
		}
		return bitmap;
	}
}
