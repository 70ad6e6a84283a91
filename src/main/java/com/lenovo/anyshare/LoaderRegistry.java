/*
 * Keeps one static map from ContentType to the loader that serves it and hands these loaders out
 * by type. registerLoaders must run before getLoader, because until then every lookup finds
 * nothing.
 */
package com.lenovo.anyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LoaderRegistry {

	private static Map<ContentType, BaseContextHelper> loaders = new HashMap<ContentType, BaseContextHelper>();

	public static BaseContextHelper getLoader(ContentType contentType) {
		BaseContextHelper loader = loaders.get(contentType);
		Preconditions.checkArgument(loader);
		return loader;
	}

	public static void registerLoaders(Context context, ThumbnailLoader thumbloader) {
		// Calling this again replaces five of the loaders with new objects, but the contact entry
		// stays the shared instance from ContactPackageLoader.getInstance.
		loaders.put(ContentType.APP, new AppPackageLoader(context, thumbloader));
		loaders.put(ContentType.MUSIC, new MusicPackageLoader(context, thumbloader));
		loaders.put(ContentType.VIDEO, new VideoPackageLoader(context, thumbloader));
		loaders.put(ContentType.PHOTO, new PhotoPackageLoader(context, thumbloader));
		loaders.put(ContentType.FILE, new FilePackageLoader(context, thumbloader));
		loaders.put(ContentType.CONTACT, ContactPackageLoader.getInstance(context, thumbloader));
	}
}
