/*
 * Caches each installed package's display label and icon bitmap in memory, keyed by package name,
 * behind one process-wide instance. Callers obtain the instance through getIconCacheInstance,
 * which supplies the package manager and context that every lookup needs. The public getIcon and
 * getLable overloads take an Intent, ApplicationInfo, PackageInfo, ResolveInfo or package name,
 * lock mCache, and delegate to a cacheLocked overload that loads label and icon together on a
 * miss. Icon loading falls back to the system default app icon whenever resources or an icon id
 * are missing, and flush or remove drop entries so the next lookup reloads them.
 */
package com.lenovo.cleanmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

public final class IconAndLableCache {
	/**
	 * Created eagerly at class load; the constructor only draws the system default icon, so no
	 * Context is needed until getIconCacheInstance attaches one.
	 */
	private static IconAndLableCache sInstance = new IconAndLableCache();
	private static final String TAG = "IconCache";
	private static final int INITIAL_ICON_CACHE_CAPACITY = 50;
	/**
	 * Every source type is keyed by package name, so an ApplicationInfo lookup and a ResolveInfo
	 * lookup for the same package share one entry, and whichever fills it first fixes its label
	 * and icon. The map is also the lock for every read and write.
	 */
	private final HashMap<String, CacheEntry> mCache = new HashMap<String, CacheEntry>(
			INITIAL_ICON_CACHE_CAPACITY);
	private PackageManager mPackageManager;
	private Context mContext;
	private final Bitmap mDefaultIcon;

	private static final class CacheEntry {
		private Bitmap icon;
		private String lable;
	}

	private IconAndLableCache() {
		mDefaultIcon = makeDefaultIcon();
	}

	private Bitmap makeDefaultIcon() {
		Drawable d = getFullResDefaultActivityIcon();
		// Drawables with no intrinsic size report -1, so each side is clamped to at least 1 pixel;
		// for example -1 by -1 gives a 1x1 bitmap instead of a createBitmap failure.
		Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
				Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(c);
		// The canvas is detached from the bitmap only on API levels above GINGERBREAD_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			c.setBitmap(null);
		}
		return b;
	}

	public static IconAndLableCache getIconCacheInstance(Context context) {
		// Only a call made while either field is unset stores them; later calls return the same
		// instance and ignore their context. Keeping the application context stops the singleton
		// from holding an Activity.
		if (sInstance.mContext == null || sInstance.mPackageManager == null) {
			sInstance.mContext = context.getApplicationContext();
			sInstance.mPackageManager = context.getPackageManager();
		}
		return sInstance;
	}

	private String nameFromResolveInfo(ResolveInfo resolveInfo) {
		if (resolveInfo.activityInfo != null) {
			return resolveInfo.activityInfo.name;
		}
		return resolveInfo.serviceInfo.name;
	}

	private String packageNameFromResolveInfo(ResolveInfo resolveInfo) {
		// A resolvePackageName, when set, wins over the component's own package and becomes the
		// cache key.
		if (resolveInfo.resolvePackageName != null) {
			return resolveInfo.resolvePackageName;
		}
		if (resolveInfo.activityInfo != null) {
			return resolveInfo.activityInfo.packageName;
		}
		return resolveInfo.serviceInfo.packageName;
	}

	/**
	 * Callers must hold the mCache lock, as every public getter does. On a miss it loads the
	 * label, falling back to info.name, turns the full-resolution icon into a bitmap and stores
	 * the entry, so later calls skip package manager work.
	 */
	private CacheEntry cacheLocked(ApplicationInfo info) {
		String componentName = info.packageName;
		CacheEntry entry = this.mCache.get(componentName);
		if (entry == null) {
			entry = new CacheEntry();
			entry.lable = info.loadLabel(this.mPackageManager).toString();
			if (entry.lable == null) {
				entry.lable = info.name;
			}
			entry.icon = IconUtilities.createIconBitmap(getFullResIcon(info),
					this.mContext);
			this.mCache.put(componentName, entry);
		}
		return entry;
	}

	private CacheEntry cacheLocked(PackageInfo packageInfo) {
		return cacheLocked(packageInfo.applicationInfo);
	}

	/**
	 * Works like the ApplicationInfo overload, but the key comes from packageNameFromResolveInfo
	 * and the fallback label is the activity or service class name.
	 */
	private CacheEntry cacheLocked(ResolveInfo info) {
		String packageName = packageNameFromResolveInfo(info);
		CacheEntry entry = this.mCache.get(packageName);
		if (entry == null) {
			entry = new CacheEntry();
			entry.lable = info.loadLabel(this.mPackageManager).toString();
			if (entry.lable == null) {
				entry.lable = nameFromResolveInfo(info);
			}
			entry.icon = IconUtilities.createIconBitmap(getFullResIcon(info),
					this.mContext);
			this.mCache.put(packageName, entry);
		}
		return entry;
	}

	private Drawable getFullResDefaultActivityIcon() {
		return getFullResIcon(Resources.getSystem(),
				android.R.drawable.sym_def_app_icon);
	}

	/**
	 * Unloadable application resources or an icon id of 0 both lead to the system default icon.
	 */
	private Drawable getFullResIcon(ActivityInfo info) {
		Resources resources = null;
		try {
			resources = this.mPackageManager
					.getResourcesForApplication(info.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (resources != null) {
			int iconId = info.getIconResource();
			if (iconId != 0) {
				return getFullResIcon(resources, iconId);
			}
		}
		return getFullResDefaultActivityIcon();
	}

	private Drawable getFullResIcon(ApplicationInfo info) {
		Resources resources = null;
		try {
			resources = this.mPackageManager.getResourcesForApplication(info);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (resources != null) {
			int iconId = info.icon;
			if (iconId != 0) {
				return getFullResIcon(resources, iconId);
			}
		}
		return getFullResDefaultActivityIcon();
	}

	private Drawable getFullResIcon(ResolveInfo info) {
		// A ResolveInfo without activityInfo is treated as a service match and loaded by package
		// name and icon id.
		if (info.activityInfo == null) {
			return getFullResIcon(info.serviceInfo.packageName,
					info.serviceInfo.getIconResource());
		}
		return getFullResIcon(info.activityInfo);
	}

	private Drawable getFullResIcon(Resources resources, int iconId) {
		Drawable d = null;
		try {
			d = resources.getDrawable(iconId);
		} catch (Resources.NotFoundException e) {
		}
		// A missing resource id and a null drawable both end in the default icon, so callers never
		// get null here.
		return d == null ? getFullResDefaultActivityIcon() : d;
	}

	public void flush() {
		synchronized (this.mCache) {
			this.mCache.clear();
		}
	}

	public HashMap<String, Bitmap> getAllIcons() {
		synchronized (this.mCache) {
			// Copies the entries into a new map while locked, so a later flush or remove does not
			// change the returned map; the bitmaps themselves stay shared with the cache.
			HashMap<String, Bitmap> set = new HashMap<String, Bitmap>();
			Iterator<String> it = this.mCache.keySet().iterator();
			while (it.hasNext()) {
				String pName = it.next();
				CacheEntry ce = this.mCache.get(pName);
				set.put(pName, ce.icon);
			}
			return set;
		}
	}

	public Drawable getFullResIcon(String packageName, int iconId) {
		Resources resources = null;
		try {
			resources = this.mPackageManager
					.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Failure to find the package, or an icon id of 0, yields the default drawable.
		if (resources == null || iconId == 0) {
			return getFullResDefaultActivityIcon();
		}
		return getFullResIcon(resources, iconId);
	}

	public Bitmap getIcon(Intent intent) {
		synchronized (this.mCache) {
			// The cache key is the resolved activity's package; the intent's component package is
			// only checked for null.
			ResolveInfo resolveInfo = this.mPackageManager.resolveActivity(
					intent, 0);
			String packageName = intent.getComponent().getPackageName();
			if (resolveInfo == null || packageName == null) {
				return this.mDefaultIcon;
			} else {
				return cacheLocked(resolveInfo).icon;
			}
		}
	}

	public Bitmap getIcon(ApplicationInfo info) {
		synchronized (this.mCache) {
			if (info == null) {
				return null;
			}
			return cacheLocked(info).icon;
		}
	}

	public Bitmap getIcon(PackageInfo packageInfo) {
		synchronized (this.mCache) {
			if (packageInfo == null) {
				return null;
			}
			return cacheLocked(packageInfo).icon;
		}
	}

	public Bitmap getIcon(ResolveInfo info) {
		synchronized (this.mCache) {
			if (info == null) {
				return null;
			}
			return cacheLocked(info).icon;
		}
	}

	public Bitmap getIcon(String packageName) {
		synchronized (this.mCache) {
			if (TextUtils.isEmpty(packageName)) {
				return null;
			}
			ApplicationInfo applicationInfo = null;
			try {
				// An installed package goes through the cache; an unknown one gets the shared
				// default icon instead of null, which isDefaultIcon detects.
				applicationInfo = this.mPackageManager.getApplicationInfo(
						packageName, 0);
				return cacheLocked(applicationInfo).icon;
			} catch (PackageManager.NameNotFoundException e) {
				return this.mDefaultIcon;
			}
		}
	}

	public String getLable(Intent intent) {
		synchronized (this.mCache) {
			ResolveInfo resolveInfo = this.mPackageManager.resolveActivity(
					intent, 0);
			String packageName = intent.getComponent().getPackageName();
			if (resolveInfo == null || packageName == null) {
				return null;
			} else {
				return cacheLocked(resolveInfo).lable;
			}
		}
	}

	public String getLable(ApplicationInfo info) {
		synchronized (this.mCache) {
			if (info == null) {
				return null;
			}
			return cacheLocked(info).lable;
		}
	}

	public String getLable(PackageInfo packageInfo) {
		synchronized (this.mCache) {
			if (packageInfo == null) {
				return null;
			}
			return cacheLocked(packageInfo).lable;
		}
	}

	public String getLable(ResolveInfo info) {
		synchronized (this.mCache) {
			if (info == null) {
				return null;
			}
			return cacheLocked(info).lable;
		}
	}

	public String getLable(String packageName) {
		synchronized (this.mCache) {
			if (TextUtils.isEmpty(packageName)) {
				return null;
			}
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = this.mPackageManager.getApplicationInfo(
						packageName, 0);
				return cacheLocked(applicationInfo).lable;
			} catch (PackageManager.NameNotFoundException e) {
				// unknown packages fall back to their package name
				return packageName;
			}
		}
	}

	public boolean isDefaultIcon(Bitmap icon) {
		// True for the shared default bitmap that getIcon(Intent) and getIcon(String) return when
		// resolution fails.
		return this.mDefaultIcon.equals(icon);
	}

	public void remove(String packageName) {
		synchronized (this.mCache) {
			// The next lookup for this package reloads its label and icon from the package
			// manager.
			this.mCache.remove(packageName);
		}
	}
}
