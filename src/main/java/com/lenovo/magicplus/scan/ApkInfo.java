/*
 * Describes an APK by its file path and optional PackageInfo and supplies a display label.
 * Packages the package manager has resources for get their label from a shared resource provider.
 * Others get it from the file name or, failing that, from the archive itself, through a
 * process-wide cache that parses the APK by reflection, opens its resources with a fresh asset
 * manager, and stores icon and label per package name. Whether the package is known is checked
 * once and remembered.
 */
package com.lenovo.magicplus.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.magicplus.helper.AppResourceProvider;
import com.lenovo.magicplus.helper.ImageUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ApkInfo {
	private static final class CachedEntry {
		private Bitmap icon;
		private CharSequence label;
	}

	private static final class ResourceCache {
		// implementation of singleton pattern
		private static ResourceCache INSTANCE;

		/**
		 * Keyed by package name and never pruned, so a resolved entry lasts for the process;
		 * HashMap accepts a null key, so every APK without PackageInfo shares one entry.
		 */
		private HashMap<String, CachedEntry> cache = new HashMap<String, CachedEntry>(10);

		static {
			INSTANCE = new ResourceCache();
		}

		public static ResourceCache getInstance() {
			return INSTANCE;
		}

		@SuppressWarnings("unchecked")
		public CachedEntry resolve(Context context, ApkInfo info) {
			CachedEntry result = cache.get(info.getPackageName());
			if (result == null) {
				result = new CachedEntry();
				Resources res;
				AssetManager assetManager = null;
				try {
					Class pkgParserClazz = Class.forName(packageParserClassName);
					// PackageParser and its parsePackage(File, String, DisplayMetrics, int) are
					// hidden framework members found by name; where that constructor or signature
					// is absent, the lookup throws and the outer catch returns the fallback.
					Object pkgParser = pkgParserClazz.getConstructor(String.class).newInstance(info.getApkPath());
					Log.d("ANDROID_LAB", "pkgParser:" + pkgParser.toString());
					DisplayMetrics display = new DisplayMetrics();
					display.setToDefaults();
					Method pkgParser_parsePackageMtd = pkgParserClazz.getDeclaredMethod("parsePackage", new Class[] {
							File.class, String.class, DisplayMetrics.class, int.class });
					Object pkg = pkgParser_parsePackageMtd.invoke(pkgParser, new File(info.getApkPath()), info
							.getApkPath(), display, 0);
					Field appInfoFld = pkg.getClass().getDeclaredField("applicationInfo");
					ApplicationInfo appInfo = (ApplicationInfo) appInfoFld.get(pkg);
					Log.d("ANDROID_LAB", "pkg:" + appInfo.packageName + " uid=" + appInfo.uid);

					Class assetMagCls = Class.forName(assetManagerClassName);
					Constructor assetMagCt = assetMagCls.getConstructor((Class[]) null);
					assetManager = (AssetManager) assetMagCt.newInstance((Object[]) null);
					Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", new Class[] { String.class });
					assetMag_addAssetPathMtd.invoke(assetManager, info.getApkPath());
					Class resourcesCls = Resources.class;
					Resources oRes = context.getResources();
					Constructor resourcesCt = resourcesCls.getConstructor(new Class[] { assetManager.getClass(),
							oRes.getDisplayMetrics().getClass(), oRes.getConfiguration().getClass() });
					// Combining the APK's assets with the caller's display metrics and
					// configuration lets the APK's own resource IDs resolve to its drawables and
					// strings.
					res = (Resources) resourcesCt.newInstance(new Object[] { assetManager, oRes.getDisplayMetrics(), oRes.getConfiguration() });

					if (info.getIconRes() == 0) {
						result.icon = AppResourceProvider.getInstance(context).getIcon(info.getPackageName());
					} else {
						try {
							result.icon = ImageUtils.drawableToBitmap(res.getDrawable(info.getIconRes()), context);
						} catch (Resources.NotFoundException e) {
							result.icon = AppResourceProvider.getInstance(context).getIcon(info.getPackageName());
						}
					}
					if (info.getLabelRes() == 0) {
						result.label = context.getPackageManager().getApplicationLabel(info.getApplicationInfo());
					} else {
						try {
							result.label = res.getText(info.getLabelRes());
						} catch (Resources.NotFoundException e) {
							result.label = null;
						} catch (Exception e) {
							result.label = null;
						}

					}
					// Last label fallback: the package name from ApplicationInfo, otherwise the
					// literal unknown, so a successful resolve never caches a null label.
					if (result.label == null) {
						if (info.getApplicationInfo() != null) {
							result.label = info.getApplicationInfo().packageName;
						} else {
							result.label = "unknown";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (result.label == null) {
						result.label = "unknown";
					}
					return result;
				} finally {
					if (assetManager != null) {
						assetManager.close();
					}
				}
				cache.put(info.getPackageName(), result);
			}

			return result;
		}
	}

	private static String packageParserClassName = "android.content.pm.PackageParser";
	private static String assetManagerClassName = "android.content.res.AssetManager";

	private String apkPath;
	private PackageInfo packageInfo;
	private boolean loaded = false;
	/**
	 * -1 means not checked yet, 1 means the package manager has resources for the package, and 0
	 * means it does not; hasResources fills it on the first call and reuses it.
	 */
	private int resourceState = -1;

	public ApkInfo(String apkPath, PackageInfo packageInfo) {
		super();
		this.apkPath = apkPath;
		this.packageInfo = packageInfo;
	}

	public ApplicationInfo getApplicationInfo() {
		return packageInfo == null ? null : packageInfo.applicationInfo;

	}

	public boolean hasResources(Context context) {
		if (resourceState == -1) {
			// resolve resources if necessary
			PackageManager packageManager = context.getPackageManager();
			try {
				packageManager.getResourcesForApplication(getPackageName());
				resourceState = 1;
			} catch (PackageManager.NameNotFoundException e) {
				resourceState = 0;
			}
		}
		return resourceState != 1 ? false : true;
	}

	public int getIconRes() {
		return packageInfo == null ? 0 : packageInfo.applicationInfo.icon;
	}

	/**
	 * For a file without PackageInfo, the last path segment minus a .apk or .APK suffix is
	 * returned, so /sdcard/dl/game.apk gives game. A name of four characters or fewer, or another
	 * extension or case such as .Apk, falls through to the resource cache; a null path returns
	 * null.
	 */
	public CharSequence getLabel(Context context) {

		if (this.hasResources(context)) {
			return AppResourceProvider.getInstance(context).getLabel(this.getPackageName());
		} else {
			if (packageInfo == null) {
				if (apkPath == null)
					return apkPath;
				String[] temp = apkPath.split("\\/");
				int len = temp.length;

				if (len >= 1) {
					String str = temp[len - 1];
					if (str.length() > 4 && (str.endsWith(".apk") || str.endsWith(".APK"))) {
						return str.subSequence(0, str.length() - 4);
					}
				}

			}
			CachedEntry cachedEntry = ResourceCache.getInstance().resolve(context, this);

			return cachedEntry.label;

		}
	}

	public int getLabelRes() {
		return packageInfo == null ? 0 : packageInfo.applicationInfo.labelRes;
	}

	public String getPackageName() {
		return packageInfo == null ? null : packageInfo.packageName;
	}

	public String getApkPath() {
		return apkPath;
	}

}
