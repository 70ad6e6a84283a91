/*
 * Loads music from the external MediaStore audio table into MusicItems and builds album, artist
 * and folder groupings over them. loadContainer makes the full "items" list and drops short or
 * cache-like files. Every category method reads that list back from settings rather than querying
 * again, so the items container must be loadable first. Album and folder groupings are matched by
 * id; artist groupings are matched by name. Container ids pick the branch: loadCategories needs
 * the exact word, while createCategory and loadCategoryItems check only the start of the id.
 */
package com.lenovo.anyshare;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MusicPackageLoader extends BaseStorageHelper {

	/**
	 * Index comments match the positions that isFilteredOut and readMusicItem read, so the column
	 * order must not change.
	 */
	public static final String[] PROJECTION = { 
		BaseColumns._ID,					// 0
		AudioColumns.TITLE,					// 1
		AudioColumns.ALBUM_ID,				// 2
		AudioColumns.ALBUM,					// 3
		AudioColumns.ARTIST_ID,				// 4
		AudioColumns.ARTIST,				// 5
		AudioColumns.DURATION,				// 6
		AudioColumns.SIZE,					// 7
		AudioColumns.DATA,					// 8
		AudioColumns.DATE_MODIFIED			// 9
	};

    /**
     * 音乐过滤
     *
     * @return 符合过滤条件，返回 true
     */
    public static boolean isFilteredOut(Cursor c) {

        // The size comes from the SIZE column and the file path together, through FileSizeUtils.
        long fileSize = FileSizeUtils.getFileSize(c.getLong(7), c.getString(8));

        // Files up to and including 512000 bytes (500 KiB) are dropped, so a 512000-byte file is
        // filtered and a 512001-byte one goes on to the name and path checks.
        if (fileSize <= 500 * 1024) return true;

        String name = c.getString(1).toLowerCase();
        // Lower-casing first makes the prefix checks ignore case, so a title such as "Temp Track"
        // is dropped.
        if (name.startsWith(".") || name.startsWith("cache")
                || name.startsWith("tmp") || name.startsWith("temp")) {
            return true;
        }

        String path = c.getString(8).toLowerCase();
        // Matched anywhere in the path, so "/sdcard/tmpmusic/a.mp3" is dropped because it contains
        // "/tmp", as is any path with a hidden directory such as "/sdcard/.x/a.mp3".
        if (path.contains("/.") || path.contains("/cache")
                || path.contains("/tmp") || path.contains("/temp")) {
            return true;
        }

        return false;
    }

	public MusicPackageLoader(Context context, ThumbnailLoader thumbloader) {
		super(context, thumbloader);
	}

	@Override
	public MediaItem getMediaItem(ContentType contentType, String id) {

		MediaItem mediaItem = null;

		String condition = BaseColumns._ID + "=?"; 
		ContentResolver cr = context.getContentResolver();
		// Binding the id as a selection argument limits the query to at most one track; the
		// TITLE_KEY order has no effect on a single row.
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, condition, new String[] { String.valueOf(id) }, AudioColumns.TITLE_KEY);
		if (cursor == null) {
			Preconditions.checkArgument("cannot get cursor for: " + BaseColumns._ID + "=" + id);
		} else {
			try {
				// The filter in loadContainer is not applied here, so a track can be fetched by id
				// even though it is missing from the items list.
				if (cursor.moveToNext()) {
					mediaItem = readMusicItem(context, cursor);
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
	protected ContentContainer createCategory(ContentType contentType, String path, int categoryId) {

		try {
			ContentContainer container = settings.getContainer(ContentType.MUSIC, "items");
			List<MediaItem> mediaItems = container.getItems();
			if (path.startsWith("albums")) {
				return createAlbumContainer(categoryId, mediaItems);
			} else if (path.startsWith("artists")) {
				return createArtistContainer(categoryId, mediaItems);
			} else if (path.startsWith("folders")) {
				return createFolderContainer(categoryId, mediaItems);
			}
		} catch (ContentException e) {
			Logger.error("LocalContentLoader", e.toString());
		}

		return null;
	}

	@Override
	protected void loadContainer(ContentContainer container) {

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, AudioColumns.TITLE_KEY);
		if (cursor == null) {
			Logger.error("LocalContentLoader", "loadContainer(): URI:" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + ", Cursor is null");
		} else {
			List<MediaItem> items = new ArrayList<MediaItem>();
			try {
				while(cursor.moveToNext()) {
                    // Filtering happens before building the item, so skipped rows never reach the
                    // list.
                    if (isFilteredOut(cursor)) continue;
					MediaItem mediaItem = readMusicItem(context, cursor);
					if (mediaItem != null) {
						items.add(mediaItem);
					}
				}
			} catch (Exception e) {
				Logger.error("LocalContentLoader", e.toString());
			} finally {
				CursorUtils.close(cursor);
			}
			// Whatever was read before an exception is still stored as the container's items.
			container.setContent(null, items);
		}
	}

	@Override
	protected void loadCategories(ContentContainer container) {

		String id = container.getId();		
		// The match is exact and ignores case, so an id such as "albums/3" selects nothing here.
		if (id.equalsIgnoreCase("albums")) {
			loadAlbums(container);
		} else if (id.equalsIgnoreCase("artists")) {
			loadArtists(container);
		} else if (id.equalsIgnoreCase("folders")) {
			loadFolders(container);
		}
	}

	@Override
	protected void loadCategoryItems(ContentContainer container) {

		String categoryId = container.getId();		
		// This is a case-sensitive prefix test, so ids such as "artists/5" and "folders/2" route
		// to the item loaders.
		if (categoryId.startsWith("albums")) {
			loadAlbumItems(container);
		} else if (categoryId.startsWith("artists")) {
			loadArtistItems(container);
		} else if (categoryId.startsWith("folders")) {
			loadFolderItems(container);
		}
	}

	/**
	 * Name, thumbnail flag and path come from the first item on this album; if none matches, the
	 * container holds only its id and category_id.
	 */
	private ContentContainer createAlbumContainer(int albumId, List<MediaItem> mediaItems) {

		PropertyBag params = new PropertyBag();
		params.put("id", ThumbnailLoader.albumPath(String.valueOf(albumId)));
		params.put("category_id", albumId);
		for (MediaItem mediaItem : mediaItems) {
			MusicItem musicItem = (MusicItem) mediaItem;
			if (albumId == musicItem.getAlbumId()) {
				params.put("name", musicItem.getAlbumName());
				params.put("has_thumbnail", true);
				// The category path is the parent directory of that first track's file.
				params.put("category_path", EnvironmentUtils.getParentPath(musicItem.getFilePath()));
				break;
			}
		}

		return new AppFolder(ContentType.MUSIC, params);
	}

	private ContentContainer createArtistContainer(int artistId, List<MediaItem> mediaItems) {

		PropertyBag params = new PropertyBag();
		params.put("id", "artists" + "/" + artistId);
		params.put("category_id", artistId);
		for (MediaItem mediaItem : mediaItems) {
			MusicItem musicItem = (MusicItem) mediaItem;
			if (artistId == musicItem.getArtistId()) {
				params.put("name", musicItem.getArtistName());
				params.put("has_thumbnail", true);
				break;
			}
		}

		return new AppFolder(ContentType.MUSIC, params);
	}

	/**
	 * Folder containers get no thumbnail flag, unlike albums and artists.
	 */
	private ContentContainer createFolderContainer(int folderId, List<MediaItem> mediaItems) {

		PropertyBag params = new PropertyBag();
		params.put("id", "folders" + "/" + folderId);
		params.put("category_id", folderId);
		for (MediaItem mediaItem : mediaItems) {
			MusicItem musicItem = (MusicItem) mediaItem;
			if (folderId == musicItem.getFolderId()) {
				params.put("name", musicItem.getFolderName());
				params.put("category_path", musicItem.getFolderPath());
				break;
			}
		}

		return new AppFolder(ContentType.MUSIC, params);
	}

	private void loadAlbums(ContentContainer container) {

		try {
			ContentContainer subContainer = settings.getContainer(ContentType.MUSIC, "items");
			List<MediaItem> mediaItems = subContainer.getItems();

			List<ContentContainer> containers = new ArrayList<ContentContainer>();
			// The SparseArray keyed by album id keeps one container per album, in the order each
			// album is first seen.
			SparseArray<ContentContainer> map = new SparseArray<ContentContainer>();
			for (MediaItem mediaItem : mediaItems) {				
				MusicItem musicItem = (MusicItem) mediaItem;
				if (map.get(musicItem.getAlbumId()) == null) {
					// Each new album rescans the whole item list to find its name, so the work
					// grows with albums times items.
					ContentContainer albumContainer = this.createAlbumContainer(musicItem.getAlbumId(), mediaItems);
					containers.add(albumContainer);
					map.put(musicItem.getAlbumId(), albumContainer);
				}
			}
			container.setContent(containers, null);
		} catch (ContentException e) {
			Logger.error("LocalContentLoader", e.toString());
		}
	}

	private void loadArtists(ContentContainer container) {

		try {
			ContentContainer subContainer = settings.getContainer(ContentType.MUSIC, "items");
			List<MediaItem> mediaItems = subContainer.getItems();

			List<ContentContainer> containers = new ArrayList<ContentContainer>();
			for (MediaItem mediaItem : mediaItems) {
				MusicItem musicItem = (MusicItem) mediaItem;
				// Artists are deduplicated by name, ignoring case, so two artist ids with the same
				// name share one container, which carries the id of the first one seen.
				if (!this.containsContainer(containers, musicItem.getArtistName())) {
					ContentContainer artistContainer = this.createArtistContainer(musicItem.getArtistId(), mediaItems);
					containers.add(artistContainer);
				}
			}
			container.setContent(containers, null);
		} catch (ContentException e) {
			Logger.error("LocalContentLoader", e.toString());
		}
	}

	private void loadFolders(ContentContainer container) {

		try {
			ContentContainer subContainer = settings.getContainer(ContentType.MUSIC, "items");
			List<MediaItem> mediaItems = subContainer.getItems();

			List<ContentContainer> containers = new ArrayList<ContentContainer>();
			for (MediaItem mediaItem : mediaItems) {
				MusicItem musicItem = (MusicItem) mediaItem;
				String folderPath = musicItem.getFolderPath();
				// Tracks with no folder path are skipped, and a folder is added only once per
				// path, ignoring case.
				if (folderPath != null && !this.containsContainer(containers, folderPath)) {
					ContentContainer artistContainer = this.createFolderContainer(musicItem.getFolderId(), mediaItems);
					containers.add(artistContainer);
				}
			}
			container.setContent(containers, null);
		} catch (ContentException e) {
			Logger.error("LocalContentLoader", e.toString());
		}
	}

	private void loadAlbumItems(ContentContainer container) {

		// Only AppFolder containers, as built by the create methods, carry the category id read
		// below.
		Preconditions.checkArgument(container instanceof AppFolder);
		AppFolder appFolder = (AppFolder) container;

		try {
			ContentContainer subContainer = settings.getContainer(ContentType.MUSIC, "items");
			List<MediaItem> mediaItems = subContainer.getItems();
			List<MediaItem> items = new ArrayList<MediaItem>();
			for (MediaItem mediaItem : mediaItems) {
				MusicItem musicItem = (MusicItem) mediaItem;
				// Membership is by album id, which matches how album containers are built.
				if (appFolder.getCategoryId() == musicItem.getAlbumId()) {
					items.add(musicItem);
				}
			}
			container.setContent(null, items);
		} catch (ContentException e) {
			Logger.error("LocalContentLoader", e.toString());
		}
	}

	private void loadArtistItems(ContentContainer container) {

		Preconditions.checkArgument(container instanceof AppFolder);
		AppFolder appFolder = (AppFolder) container;

		try {
			ContentContainer subContainer = settings.getContainer(ContentType.MUSIC, "items");
			List<MediaItem> mediaItems = subContainer.getItems();
			List<MediaItem> items = new ArrayList<MediaItem>();
			for (MediaItem mediaItem : mediaItems) {
				MusicItem musicItem = (MusicItem) mediaItem;
				// Membership is by artist name, ignoring case, which fits the name-based grouping
				// in loadArtists.
				if (appFolder.getName().equalsIgnoreCase(musicItem.getArtistName())) {
					items.add(musicItem);
				}
			}
			container.setContent(null, items);
		} catch (ContentException e) {
			Logger.error("LocalContentLoader", e.toString());
		}
	}

	private void loadFolderItems(ContentContainer container) {

		Preconditions.checkArgument(container instanceof AppFolder);
		AppFolder appFolder = (AppFolder) container;

		try {
			ContentContainer subContainer = settings.getContainer(ContentType.MUSIC, "items");
			List<MediaItem> mediaItems = subContainer.getItems();
			List<MediaItem> items = new ArrayList<MediaItem>();
			for (MediaItem mediaItem : mediaItems) {
				MusicItem musicItem = (MusicItem) mediaItem;
				// Membership is by folder path, ignoring case, compared with the path stored on
				// the folder container.
				if (appFolder.getPath().equalsIgnoreCase(musicItem.getFolderPath())) {
					items.add(musicItem);
				}
			}
			container.setContent(null, items);
		} catch (ContentException e) {
			Logger.error("LocalContentLoader", e.toString());
		}
	}

	/**
	 * Returns true when the text equals an existing container's name or its path, ignoring case.
	 * This lets artist grouping test names and folder grouping test paths through one helper.
	 */
	private boolean containsContainer(List<ContentContainer> containers, String artistName) {
		for (ContentContainer container : containers) {
			// The cast assumes every container in the list was built as an AppFolder, as the
			// create methods do.
			AppFolder folder = (AppFolder) container;
			if (artistName.equalsIgnoreCase(folder.getName()) || artistName.equalsIgnoreCase(folder.getPath())) {
				return true;
			}
		}
		return false;
	}

	private MediaItem readMusicItem(Context context, Cursor cursor) {

		PropertyBag params = new PropertyBag();

		int mediaId = cursor.getInt(0);
		params.put("id", mediaId);
		params.put("ver", "");
		params.put("name", cursor.getString(1));
		params.put("has_thumbnail", true);
		params.put("file_path", cursor.getString(8));
		params.put("file_name", EnvironmentUtils.getFileName(cursor.getString(8)));
		// The size uses the same FileSizeUtils call as isFilteredOut, so the stored size is the
		// one the filter tested.
		params.put("file_size", FileSizeUtils.getFileSize(cursor.getLong(7), cursor.getString(8)));
		params.put("is_exist", true);
		params.put("media_id", mediaId);
		params.put("album_id", cursor.getInt(2));
		params.put("album_name", cursor.getString(3));
		params.put("artist_id", cursor.getInt(4));
		params.put("artist_name", cursor.getString(5));
		params.put("duration", cursor.getLong(6));
		// MediaStore stores DATE_MODIFIED in seconds, so multiplying by 1000 gives milliseconds;
		// for example 1000 becomes 1000000.
		params.put("date_modified", cursor.getLong(9) * 1000);

		return new MusicItem(params);
	}
}
