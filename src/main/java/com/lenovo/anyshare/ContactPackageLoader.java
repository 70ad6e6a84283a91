/*
 * Reads the device's contacts through the Android contacts provider and turns each row into a
 * ContactItem built from a PropertyBag. getMediaItem looks up one contact by its _ID, and
 * loadContainer fills a container with every contact sorted by the primary sort key. Both share
 * createContactItem, which reads columns by their position in PROJECTION. getInstance hands out
 * one shared loader, which is what LoaderRegistry registers for contacts.
 */
package com.lenovo.anyshare;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactPackageLoader extends BaseCacheTask {

	private static ContactPackageLoader instance = null;

	/**
	 * Column order is fixed because createContactItem reads by index, so inserting or reordering a
	 * column means updating those index reads too.
	 */
	private static final String[] PROJECTION = {
		Contacts._ID,							// 0
		Contacts.DISPLAY_NAME,					// 1
		Contacts.HAS_PHONE_NUMBER,				// 2
		Contacts.SORT_KEY_PRIMARY,				// 3
		Contacts.PHOTO_ID,						// 4
		Contacts.LOOKUP_KEY						// 5
	};
	
	/**
	 * Later calls return the first instance and ignore their arguments, so the Context and
	 * ThumbnailLoader passed first stay in use.
	 */
	public static ContactPackageLoader getInstance(Context context,
			ThumbnailLoader thumbloader) {
		if (instance == null) {
			instance = new ContactPackageLoader(context, thumbloader);
		}
		return instance;
	}
	
	public ContactPackageLoader(Context context, ThumbnailLoader thumbloader) {
		super(context, thumbloader);
	}

	@Override
	public MediaItem getMediaItem(ContentType contentType, String id) {

		MediaItem mediaItem = null;

		String condition = Contacts._ID + "=?";
		ContentResolver cr = context.getContentResolver();
		// The selection argument binds the id, so the query returns at most the one contact whose
		// _ID matches.
		Cursor cursor = cr.query(Contacts.CONTENT_URI, PROJECTION, condition, new String[] { String.valueOf(id) }, Contacts.SORT_KEY_PRIMARY);

		if (cursor == null) {
			Preconditions.checkArgument("cannot get cursor for: " + Contacts._ID + "=" + id);
		} else {
			try {
				// Only the first row is read; if no contact matches, the method returns null.
				if (cursor.moveToNext()) {
					mediaItem = createContactItem(context, cursor);
				}
			} catch (Exception e) {
				Logger.error("PIMPackageLoaders", e.toString());
			} finally {
				CursorUtils.close(cursor);
			}
		}

		return mediaItem;
	}

	@Override
	protected void loadContainer(ContentContainer container) {

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(Contacts.CONTENT_URI, PROJECTION, 
			null, null, Contacts.SORT_KEY_PRIMARY);
		if (cursor == null) {
			Logger.error("PIMPackageLoaders", "loadContainer(): URI:" + Contacts.CONTENT_URI + ", Cursor is null");
		} else {
			List<MediaItem> items = new ArrayList<MediaItem>();
			try {
				while(cursor.moveToNext()) {
					MediaItem mediaItem = createContactItem(context, cursor);
					if (mediaItem != null) {
						items.add(mediaItem);
					}
				}
			} catch (Exception e) {
				Logger.error("PIMPackageLoaders", e.toString());
			} finally {
				CursorUtils.close(cursor);
			}
			// The list is set even if reading stopped partway, so a failure leaves the container
			// with the contacts read before it.
			container.setContent(null, items);
		}
	}

	private MediaItem createContactItem(Context context, Cursor cursor) {

		PropertyBag params = new PropertyBag();

		int contactId = cursor.getInt(0);

		params.put("id", contactId);
		// The version is the current time in milliseconds, so each read of the same contact gets a
		// new value.
		params.put("ver", String.valueOf(System.currentTimeMillis()));
		params.put("name", cursor.getString(1));
		// A contact counts as having a thumbnail only when its photo id is above zero.
		params.put("has_thumbnail", cursor.getInt(4) > 0);
		params.put("is_exist", true);

		params.put("contact_id", contactId);
		params.put("sort_key", cursor.getString(3));
		params.put("lookup_key", cursor.getString(5));
		// HAS_PHONE_NUMBER is compared to 1, so any other value gives false.
		params.put("has_tel_number", cursor.getInt(2) == 1);

		return new ContactItem(params);
	}
}
