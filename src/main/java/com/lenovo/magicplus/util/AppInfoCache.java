/*
 * Resolves an installed package's display label and a launcher-sized icon bitmap through the
 * PackageManager, using one process-wide instance from getInstance. getAppIcon looks the package
 * up, and getCacheEntry then checks the map keyed by package name. When no entry is there,
 * getCacheEntry builds one, taking the label from loadLabel and the icon from loadAppIcon scaled
 * by IconBitmaps.createIcon. When an app's resources or icon id can't be read, the system default
 * app icon is used, and unknown packages get the prebuilt default bitmap.
 */
package com.lenovo.magicplus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;

public class AppInfoCache {
	private final PackageManager packageManager;
	private final Context appContext;
	/**
	 * Created lazily by the synchronized getInstance, so the context of the first caller decides
	 * the PackageManager used from then on.
	 */
	private static AppInfoCache instance = null;

	private static class CacheEntry {
		public String label;
		public Bitmap icon;
	}

	private final HashMap<String, CacheEntry> cache = new HashMap<String, CacheEntry>(50);
	private final Bitmap defaultIcon;

	private AppInfoCache(Context context) {
		// The application context is kept instead of the caller's, so the singleton does not hold
		// on to an activity.
		appContext = context.getApplicationContext();
		packageManager = context.getPackageManager();
		defaultIcon = createDefaultBitmap();
	}

	private Drawable defaultDrawable() {
		return loadDrawable(Resources.getSystem(), android.R.drawable.sym_def_app_icon);
	}

	/**
	 * Returns the drawable for id in r, or the system default app icon if the id is missing or
	 * resolves to null.
	 */
	private Drawable loadDrawable(Resources r, int id) {
		Drawable d = null;
		try {
			d = r.getDrawable(id);
		} catch (Resources.NotFoundException ex) { }
		if (null == d) {
			return defaultDrawable();
		} else {
			return d;
		}
	}

	public static synchronized AppInfoCache getInstance(Context context) {
		if (null == instance) {
			instance = new AppInfoCache(context);
		}
		return instance;
	}

	private Bitmap createDefaultBitmap() {
		return ((BitmapDrawable) defaultDrawable()).getBitmap();
	}

	private Drawable loadAppIcon(ApplicationInfo ai) {
		Resources r = null;
		try {
			r = packageManager.getResourcesForApplication(ai);
		} catch (PackageManager.NameNotFoundException ex) {
		}
		// An icon id of 0 means the app declares no icon, so that case and unreadable resources
		// both fall back to the default drawable.
		if (null != r && ai.icon != 0) {
			return loadDrawable(r, ai.icon);
		}
		return defaultDrawable();
	}

	private CacheEntry getCacheEntry(ApplicationInfo ai) {
		String packageName = ai.packageName;
		CacheEntry e = cache.get(packageName);
		if (null == e) {
			e = new CacheEntry();
			// If loadLabel gives null, the name field of the ApplicationInfo becomes the label.
			if (ai.loadLabel(packageManager) == null){
				e.label = ai.name;
			} else {
				e.label = ai.loadLabel(packageManager).toString();
			}
			e.icon = IconBitmaps.createIcon(loadAppIcon(ai), appContext);
		}
		return e;
	}

	public String getAppLabel(ApplicationInfo ai) {
		if (null != ai) {
			return ai.loadLabel(packageManager).toString();
		} else {
			return null;
		}
	}

	public String getAppLabelForPackage(String pkg) {
		if (TextUtils.isEmpty(pkg)) {
			return null;
		} else {
			ApplicationInfo ai;
			try {
				ai = packageManager.getApplicationInfo(pkg, 0);
			} catch (PackageManager.NameNotFoundException ex) {
				// A package that isn't installed gets its own name back as the label; only empty
				// input gives null.
				return pkg;
			}
			return getAppLabel(ai);
		}
	}

	public Bitmap getAppIcon(String pkg) {
		// Locking on the map serializes the lookup and the building of entries across threads.
		synchronized(cache) {
			if (TextUtils.isEmpty(pkg)) {
				return null;
			} else {
				ApplicationInfo ai;
				try {
					ai = packageManager.getApplicationInfo(pkg, 0);
				} catch (PackageManager.NameNotFoundException ex) {
					return defaultIcon;
				}
				CacheEntry e = getCacheEntry(ai);
				return e.icon;
			}
		}
	}

}
