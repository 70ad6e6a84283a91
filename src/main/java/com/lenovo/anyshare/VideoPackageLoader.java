/*
 * Loads videos from the external MediaStore video table into VideoItems and groups them by their
 * storage bucket. loadContainer builds the full "items" list sorted by title, and getMediaItem
 * fetches one video by _ID. loadCategories and loadCategoryItems read that list back from settings
 * instead of querying again. Bucket id and name are stored as the item's album id and album name,
 * so each bucket forms one AppFolder category.
 */
package com.lenovo.anyshare;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class VideoPackageLoader extends BaseStorageHelper {

	/**
	 * Index comments give the positions readVideoItem reads, so the column order must not change.
	 */
	private static final String[] PROJECTION = { 
		BaseColumns._ID,					// 0
		VideoColumns.TITLE,					// 1
		VideoColumns.DURATION,				// 2
		VideoColumns.SIZE,					// 3
		VideoColumns.DATA,					// 4
		VideoColumns.BUCKET_ID, 			// 5
		VideoColumns.BUCKET_DISPLAY_NAME,	// 6
		VideoColumns.DATE_MODIFIED, 		// 7
	};

	public VideoPackageLoader(Context context, ThumbnailLoader thumbloader) {
		super(context, thumbloader);
	}

	@Override
	protected ContentContainer createCategory(ContentType contentType, String path, int categoryId) {

		Preconditions.checkArgument("not implemented yet");
		return null;
	}

	/**
	 * Builds one item from the cursor's current row. The bucket columns fill album_id and
	 * album_name, and that album id is what the grouping code later compares.
	 */
	public MediaItem readVideoItem(Context context, Cursor cursor) {

		PropertyBag params = new PropertyBag();

		int mediaId = cursor.getInt(0);
		params.put("id", mediaId);
		params.put("ver", "");
		params.put("name", cursor.getString(1));
		params.put("has_thumbnail", true);
		params.put("file_path", cursor.getString(4));
		params.put("file_name", EnvironmentUtils.getFileName(cursor.getString(4)));
		params.put("file_size", FileSizeUtils.getFileSize(cursor.getLong(3), cursor.getString(4)));
		params.put("is_exist", true);
		params.put("media_id", mediaId);
		params.put("duration", cursor.getLong(2));
		params.put("album_id", cursor.getInt(5));
		params.put("album_name", cursor.getString(6));
		// DATE_MODIFIED is in seconds, so it is scaled to milliseconds, for example 1000 becomes
		// 1000000.
		params.put("date_modified", cursor.getLong(7) * 1000);

		return new VideoItem(params);
	}

	@Override
	public MediaItem getMediaItem(ContentType contentType, String id) {
		
		MediaItem mediaItem = null;

		String condition = BaseColumns._ID + "=?"; 
		ContentResolver cr = context.getContentResolver();
		// The id is bound as a selection argument, so at most one video row comes back.
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, condition, new String[] { String.valueOf(id) }, VideoColumns.TITLE);
		if (cursor == null) {
			Preconditions.checkArgument("cannot get cursor for: " + BaseColumns._ID + "=" + id);
		} else {
			try {
				// Only the first row is used; no match or an exception leaves the result null.
				if (cursor.moveToNext()) {
					mediaItem = readVideoItem(context, cursor);
				}
			} catch (Exception e) {
				Logger.error("LocalContentLoader", e.toString());
			} finally {
				CursorUtils.close(cursor);
			}
		}

		return mediaItem;	
	}

	@Override
	protected void loadContainer(ContentContainer container) {

		ContentResolver cr = context.getContentResolver();
		// Unlike the music loader, no rows are filtered out here; every video row becomes an item.
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, VideoColumns.TITLE);
		if (cursor == null) {
			Logger.error("LocalContentLoader", "createContainer(): URI:" + MediaStore.Video.Media.EXTERNAL_CONTENT_URI + ", Cursor is null");
		} else {
			List<MediaItem> items = new ArrayList<MediaItem>();
			try {
				while(cursor.moveToNext()) {
					MediaItem mediaItem = readVideoItem(context, cursor);
					if (mediaItem != null) {
						items.add(mediaItem);
					}
				}
			} catch (Exception e) {
				Logger.error("LocalContentLoader", e.toString());
			} finally {
				CursorUtils.close(cursor);
			}
			// Items read before an exception are still stored in the container.
			container.setContent(null, items);
		}
	}

	@Override
	protected void loadCategories(ContentContainer container) {

		try {
			ContentContainer subContainer = settings.getContainer(ContentType.VIDEO, "items");
			List<MediaItem> mediaItems = subContainer.getItems();

			List<ContentContainer> containers = new ArrayList<ContentContainer>();
			// The SparseArray keyed by bucket id lets one pass both find each video's container
			// and add the video to it.
			SparseArray<ContentContainer> map = new SparseArray<ContentContainer>();
			for (MediaItem mediaItem : mediaItems) {				
				VideoItem musicItem = (VideoItem) mediaItem;
				ContentContainer albumContainer = map.get(musicItem.getAlbumId()); 
				if (albumContainer == null) {
					albumContainer = this.createVideoContainer(musicItem);
					// Each new container is marked LOADING while it is being filled. After the
					// loop it is marked LOADED, so it is reported as loaded with its items already
					// attached.
					albumContainer.getState().setState(LoadState.LOADING);
					containers.add(albumContainer);
					map.put(musicItem.getAlbumId(), albumContainer);
				}
				// Every video is added, including the first one, which is also used to build the
				// container.
				albumContainer.addItem(musicItem);
			}
			for (ContentContainer videoContainer : containers) {
				videoContainer.getState().setState(LoadState.LOADED);
			}
			container.setContent(containers, null);
		} catch (ContentException e) {
			Logger.error("LocalContentLoader", e.toString());
		}
	}

	@Override
	protected void loadCategoryItems(ContentContainer container) {

		Preconditions.checkArgument(container instanceof AppFolder);
		AppFolder appFolder = (AppFolder) container;

		try {
			ContentContainer subContainer = settings.getContainer(ContentType.VIDEO, "items");
			List<MediaItem> mediaItems = subContainer.getItems();
			List<MediaItem> items = new ArrayList<MediaItem>();
			for (MediaItem mediaItem : mediaItems) {
				VideoItem videoItem = (VideoItem) mediaItem;
				// Membership is by bucket id, the same key loadCategories groups on.
				if (appFolder.getCategoryId() == videoItem.getAlbumId()) {
					items.add(videoItem);
				}
			}
			container.setContent(null, items);
		} catch (ContentException e) {
			Logger.error("LocalContentLoader", e.toString());
		}
	}

	/**
	 * Name and path come from the item passed in, which is the first video seen in that bucket,
	 * and the path is that file's parent directory.
	 */
	private ContentContainer createVideoContainer(VideoItem videoItem) {

		PropertyBag params = new PropertyBag();
		params.put("id", ThumbnailLoader.albumPath(String.valueOf(videoItem.getAlbumId())));
		params.put("category_id", videoItem.getAlbumId());
		params.put("name", videoItem.getAlbumName());
		params.put("category_path", EnvironmentUtils.getParentPath(videoItem.getFilePath()));

		return new AppFolder(ContentType.VIDEO, params);
	}
}
