/*
 * Loads, decodes and caches images for ImageViews, and holds a set of preloaded status icons that
 * initDrawables fills. Every decode path shares one BitmapFactory.Options. A bounds-only pass
 * measures the image, calcSampleSize picks a downscale factor, and the real decode doubles the
 * sample size after each OutOfMemoryError, up to 8. View requests check the strong URL cache
 * first. On a miss the view joins a per-URL wait list in requestDrawableMap, and only the first
 * requester starts an AsyncImageLoader load. MyImageCallback then caches the result and hands it
 * to every waiting view whose tag still equals the URL. Full-screen images use a separate
 * weak-reference map instead.
 */
package com.lenovo.leos.appstore.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.leos.appstore.common.CommonRes;
import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.utils.CacheLRU;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 图片缓存工具，兼容oom.
 */
final public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * Weak cache for full-screen images. Keys are held weakly by the WeakHashMap and values
	 * through WeakReference, so both can be collected. getDrawableFromWeakHasMap drops entries
	 * whose drawable is gone or whose bitmap was recycled.
	 */
	private static final Map<String, WeakReference<Drawable>> globalDrawableWeakHasMap = Collections
			.synchronizedMap(new WeakHashMap<String, WeakReference<Drawable>>());
	/**
	 * Strong cache keyed by URL, or by "app:" plus a package name for local app icons. It is built
	 * by CacheLRU with 10 and LeApp's global drawable cache pool size, and wrapped so each single
	 * call is synchronized.
	 */
	private static final Map<String, Drawable> globalDrawableMap = Collections
			.synchronizedMap(new CacheLRU<String, Drawable>(10,
					LeApp.getGlobalDrawableCachePoolSize()));
	/**
	 * Maps a URL to the views waiting for its load; a present key means a load is already under
	 * way. The entry goes away in updateImage, in imageCanceled, or when MyImageCallback stops
	 * retrying.
	 */
	private static final Map<String, ArrayList<ImageView>> requestDrawableMap = Collections
			.synchronizedMap(new HashMap<String, ArrayList<ImageView>>());
	/**
	 * Filled only through addUnCleanCachedDrawable; being a HashSet, it keeps each URL once.
	 */
	private static final Set<String> unCleanCacheDrawableSet = new HashSet<String>();
	static final ThreadLocal<byte[]> tempStorageThreadLocal = new ThreadLocal<byte[]>();

	public static void addUnCleanCachedDrawable(final String url) {
		if (!unCleanCacheDrawableSet.contains(url)) {
			unCleanCacheDrawableSet.add(url);
		}
	}
	/**
	 * Shared by every decode method, each of which writes inSampleSize, and for sized decodes
	 * inJustDecodeBounds, just before decoding.
	 */
	private static final BitmapFactory.Options opts = new BitmapFactory.Options();

	private static final Xfermode mXferMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_IN);
	private static final Paint mPaint  = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
	static {
		// With DST_IN, a draw using this paint keeps the existing pixels only where the drawn
		// source is opaque, so it acts as a mask.
		mPaint.setFilterBitmap(false);
		mPaint.setXfermode(mXferMode);
		mPaint.setColor(Color.BLACK);
		
		// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888, so a 1000x1000 image
		// takes about 2 MB instead of 4 MB.
		opts.inScreenDensity = DisplayMetrics.DENSITY_DEFAULT;
		opts.inPurgeable = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/**
	 * 加入到缓存池
	 * 
	 * @param url
	 * @param drawable
	 */
	static final void cacheDrawable(final String url, final Drawable drawable) {
		// put replaces any drawable already stored under url.
		globalDrawableMap.put(url, drawable);
	}

	/**
	 * 加入到缓存池，缓存中没有时先从本地取，本地没有则异步加载
	 * 
	 * @param url
	 */
	public static void cacheDrawable(final String url) {
		// Looks in three places in turn: the strong cache, then local storage through
		// AsyncImageLoader, then an async network load. Only a non-null result is cached, and no
		// view is updated.
		if (TextUtils.isEmpty(url)) {
			LogHelper.w(TAG, "cacheDrawable url is null, return");
			return;
		}
		Drawable d = getCachedDrawable(url);
		if (d == null) {
			d = AsyncImageLoader.getDrawableFromLocal(url);
			if (d != null) {
				cacheDrawable(url, d);
			} else {
				AsyncImageLoader.loadDrawable(url,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable drawable,
									String url) {
								if (drawable != null) {
									cacheDrawable(url, drawable);
								}
							}

							@Override
							public void imageCanceled(String url) {

							}

						});
			}
		}
	}

	public static final void cacheDrawableToWeakHasMap(final String url,
			final Drawable drawable) {
		// Re-putting the same instance is skipped, so an existing entry is not replaced by a fresh
		// WeakReference to the same object.
		final Drawable d = getDrawableFromWeakHasMap(url);
		if (d == drawable)
			return;
		globalDrawableWeakHasMap.put(url, new WeakReference<Drawable>(drawable));
	}

	public static void checkLoadImage(Context context) {
		checkLoadImage(Tool.isWifi(context));
	}

	public static void checkLoadImage(final boolean isWifi) {
		final boolean normalLoad = Setting.getBoolean(
				"browsemode_common", true);
		final boolean wifiLoad = Setting.getBoolean(
				"browsemode_onlywlan", true);
		// The && binds first, giving normalLoad || (wifiLoad && isWifi). Example: normal mode off,
		// wifi-only on, on mobile data gives false. Both keys default to true, so the result is
		// true until settings change.
		boolean isLoadImage = normalLoad || wifiLoad && isWifi;
		LeApp.setLoadImage(isLoadImage);
	}

	public static void checkLoadImage(final NetworkInfo networkInfo) {
		checkLoadImage(Tool.isWifi(networkInfo));
	}

	public static Drawable createDrawable(final Bitmap bitmap) {
		return createDrawable(LeApp.getResources(), bitmap);
	}

	public static Drawable createDrawable(final byte[] data) {
		// Decodes at full size (sample 1) and returns null for null or empty data.
		final Bitmap bm = decodeByteArray(data);
		if (bm == null)
			return null;
		return createDrawable(bm);
	}

	public static Drawable createDrawable(final InputStream is) {
		// Decodes bounded by the screen size through decodeStream(is).
		final Bitmap bm = decodeStream(is);
		if (bm == null)
			return null;
		return createDrawable(bm);
	}

	public static Drawable createDrawable(final InputStream is,
			final int targetWidth, final int targetHeight) {
		final Bitmap bm = decodeStream(is, targetWidth, targetHeight);
		if (bm == null)
			return null;
		return createDrawable(bm);
	}

	public static Drawable createDrawable(final Resources res,
			final Bitmap bitmap) {
		Drawable drawable = null;
		// handle nine patch
		if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
			// A bitmap carrying a valid nine-patch chunk, such as one decoded from a .9 resource,
			// becomes a NinePatchDrawable so it stretches by its chunk. Passing res gives the
			// drawable the resources' density.
			final NinePatch np = new NinePatch(bitmap,
					bitmap.getNinePatchChunk(), null);
			drawable = (res != null) ? new NinePatchDrawable(res, np)
					: new NinePatchDrawable(np);
		} else {
			// Without res the density-less constructor is used.
			drawable = (res != null) ? new BitmapDrawable(res, bitmap)
					: new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	public static Drawable createDrawable(final Resources res, final int id) {
		final Bitmap bm = decodeResource(res, id);
		if (bm == null)
			return null;
		return createDrawable(bm);
	}

	public static Drawable createDrawable(final Resources res, final int id,
			final int targetWidth, final int targetHeight) {
		final Bitmap bm = decodeResource(res, id, targetWidth, targetHeight);
		if (bm == null)
			return null;
		return createDrawable(bm);
	}

	public static Drawable createDrawable(final byte[] data,
			final int targetWidth, final int targetHeight) {
		final Bitmap bm = decodeByteArray(data, targetWidth, targetHeight);
		if (bm == null)
			return null;
		return createDrawable(bm);
	}

	public static final Bitmap decodeByteArray(final byte[] data) {
		// Null or empty data returns null before data.length is touched.
		return (data == null || data.length == 0) ? null : decodeByteArray(
				data, 1);
	}

	public static final Bitmap decodeByteArray(final byte[] data,
			int sampleSize) {
		Bitmap bm = null;
		// Retry chain on OutOfMemoryError: sample 1, then 2, then 4, then 8. Each step decodes a
		// quarter of the previous pixels. A failure at 8 returns null.
		opts.inSampleSize = sampleSize;
		try {
			bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (OutOfMemoryError e) {
			// 内存不足时加大采样率重试
			if (sampleSize < 8) {
				bm = decodeByteArray(data, sampleSize * 2);
			}
		}
		return bm;
	}

	public static final Bitmap decodeByteArray(final byte[] data,
			final int targetWidth, final int targetHeight) {
		Bitmap bm = null;
		if (data != null && data.length != 0 && targetWidth >= 1
				&& targetHeight >= 1) {
			opts.inSampleSize = 1;
			// The bounds-only pass fills outWidth and outHeight without allocating pixels. It must
			// be switched off before the real decode, or that decode would also return no bitmap.
			// inSampleSize is reset because a previous call may have left it set in the shared
			// options.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inJustDecodeBounds = false;
			// Example: a 1920x1080 image with a 480x480 target yields sample size 3 (see
			// calcSampleSize).
			bm = decodeByteArray(data, calcSampleSize(opts, targetWidth,
					targetHeight));
		}
		return bm;
	}

	public static final Bitmap decodeFile(final String filename) {
		final DisplayMetrics dm = LeApp.getResources().getDisplayMetrics();
		// The target is the screen's pixel width and height, so the image is sampled down only
		// when it exceeds the screen.
		return decodeFile(filename, dm.widthPixels, dm.heightPixels);
	}

	public static final Bitmap decodeFile(final String filename,
			int sampleSize) {
		Bitmap bm = null;
		opts.inSampleSize = sampleSize;
		try {
			bm = BitmapFactory.decodeFile(filename, opts);
		} catch (OutOfMemoryError e) {
			if (sampleSize < 8) {
				bm = decodeFile(filename, sampleSize * 2);
			}
		}
		return bm;
	}

	public static final Bitmap decodeFile(final String filename,
			final int targetWidth, final int targetHeight) {
		Bitmap bm = null;
		// An empty name, a missing file, or a target below 1 returns null without decoding.
		if (!TextUtils.isEmpty(filename) && new File(filename).exists()
				&& targetWidth >= 1 && targetHeight >= 1) {
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, opts);
			opts.inJustDecodeBounds = false;
			bm = decodeFile(filename,
					calcSampleSize(opts, targetWidth, targetHeight));
		}
		return bm;
	}

	public static final Bitmap decodeResource(final Resources res,
			final int resId) {
		Bitmap bm = null;
		// A null Resources returns null; otherwise the resource decodes at full size.
		if (res == null) {
			bm = null;
		} else {
			opts.inSampleSize = 1;
			bm = BitmapFactory.decodeResource(res, resId, opts);
		}
		return bm;
	}

	public static final Bitmap decodeResource(final Resources res,
			final int resId, final int targetWidth, final int targetHeight) {
		Bitmap bm = null;
		if (res != null && targetWidth >= 1 && targetHeight >= 1) {
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, opts);
			opts.inJustDecodeBounds = false;
			// The computed sample size is written straight into opts, and the resource is decoded
			// once with it.
			opts.inSampleSize = calcSampleSize(opts, targetWidth, targetHeight);
			bm = BitmapFactory.decodeResource(res, resId, opts);
		}
		return bm;
	}

	public static final Bitmap decodeStream(final InputStream is) {
		final DisplayMetrics dm = LeApp.getResources().getDisplayMetrics();
		return decodeStream(is, dm.widthPixels, dm.heightPixels);
	}

	public static final Bitmap decodeStream(final InputStream is,
			final int targetWidth, final int targetHeight) {
		return decodeStream(is, null, targetWidth, targetHeight);
	}

	public static final Bitmap decodeStream(final InputStream is,
			final Rect padding, int sampleSize) {
		Bitmap bm = null;
		opts.inSampleSize = sampleSize;
		try {
			bm = BitmapFactory.decodeStream(is, padding, opts);
		} catch (OutOfMemoryError e) {
			if (sampleSize < 8) {
				bm = decodeStream(is, padding, sampleSize * 2);
			}
		}
		return bm;
	}

	public static final Bitmap decodeStream(final InputStream is,
			final Rect padding, final int targetWidth, final int targetHeight) {
		Bitmap bm = null;
		if (is != null && targetWidth >= 1 && targetHeight >= 1) {
			// The stream is buffered so it can be decoded twice, once for bounds and once for
			// pixels, because a general InputStream cannot be rewound. A read failure returns
			// null.
			final byte[] data = readFully(is);
			if (data == null)
				return null;
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new ByteArrayInputStream(data), padding, opts);
			opts.inJustDecodeBounds = false;
			bm = decodeStream(new ByteArrayInputStream(data), padding,
					calcSampleSize(opts, targetWidth, targetHeight));
		}
		return bm;
	}

	private static byte[] readFully(final InputStream is) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 8 KB chunks until end of stream. The caller keeps ownership: the stream is not
		// closed here.
		final byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = is.read(buf)) != -1)
				out.write(buf, 0, n);
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	private static int calcSampleSize(final BitmapFactory.Options options,
			final int targetWidth, final int targetHeight) {
		// Each ratio says how many times larger the source is than the target along that axis. The
		// smaller ratio is taken so neither side falls below the target, then rounded up and
		// clamped to at least 1. Example: 1920x1080 to 480x480 gives wr 4, hr 2.25, ceil(2.25) =
		// 3. BitmapFactory rounds 3 down to the power of two 2, giving 960x540. A failed bounds
		// pass leaves negative sizes, which clamp to 1.
		final double wr = options.outWidth * 1.0 / targetWidth, hr = options.outHeight * 1.0
				/ targetHeight;
		return Math.max(1, (int) Math.ceil(Math.min(wr, hr)));
	}

	public static void free() {

	}

	/**
	 * 从缓存池获取
	 * 
	 * @param url
	 */
	private static final Drawable getCachedDrawable(final String url) {
		// A BitmapDrawable whose bitmap is null or recycled, for example by recycleImageView, is
		// evicted and reported as a miss, so callers never receive it. Other drawable types are
		// returned unchecked.
		if (TextUtils.isEmpty(url)) {
			LogHelper.w(TAG, "getCachedDrawable url is null, return null");
			return null;
		}
		Drawable d = globalDrawableMap.get(url);
		if (d != null) {
			if (d instanceof BitmapDrawable) {
				final Bitmap bm = ((BitmapDrawable) d).getBitmap();
				if (bm == null || bm.isRecycled()) {
					globalDrawableMap.remove(url);
					return null;
				}
			}

			return d;
		}

		return null;
	}

	/**
	 * 获取下载缓存池的数量
	 */
	public static int getCachedDrawableSize() {
		return globalDrawableMap.size();
	}

	/**
	 * 获取缺省的App图标
	 */
	public static Drawable getDefaultAppIcon(final Context context) {
		// Lazily loaded here when initDrawables has not run yet.
		if (mDefaultAppIcon == null) {
			mDefaultAppIcon = context.getResources().getDrawable(
					CommonRes.drawable.default_app_icon);
		}
		return mDefaultAppIcon;
	}

	public static Drawable getDetailContinue() {
		return mDetailContinue;
	}

	public static Drawable getDetailDelete() {
		return mDetailDelete;
	}

	public static Drawable getDetailDownload() {
		return mDetailDownload;
	}

	public static Drawable getDetailFavorite() {
		return mDetailFavorite;
	}

	public static Drawable getDetailFavoriteOff() {
		return mDetailFavoriteOff;
	}

	public static Drawable getDetailInstall() {
		return mDetailInstall;
	}

	public static Drawable getDetailPause() {
		return mDetailPause;
	}

	public static Drawable getDetailPerform() {
		return mDetailPerform;
	}

	public static Drawable getDetailShare() {
		return mDetailShare;
	}

	public static Drawable getDetailUpdate() {
		return mDetailUpdate;
	}

	/**
	 * 从url取得对应的Drawable,如果缓存里有就直接取，否则返回null，并异步加载到缓存
	 * 
	 * @param url
	 * @return Drawable
	 */
	public static final Drawable getDrawable(final String url) {
		if (TextUtils.isEmpty(url)) {
			LogHelper.w(TAG, "getDrawable url is null, return null");
			return null;
		}
		final Drawable cachedDrawable = getCachedDrawable(url);
		if (cachedDrawable != null)
			return cachedDrawable;
		else {
			// One callback is created on first need and reused by every later call. It only fills
			// the cache and updates no view.
			if (mImageCallback == null)
				mImageCallback = new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable drawable, String url) {
						// load and cache the drawable
						if (drawable != null) {
							cacheDrawable(url, drawable);
						}
					}

					@Override
					public void imageCanceled(String url) {

					}
				};
			AsyncImageLoader.loadDrawable(url, mImageCallback);
		}
		// A miss always returns null at once; a later call finds the drawable once the async load
		// has cached it.
		return null;
	}

	public static final Drawable getDrawable(final String url,
			final boolean loadIfMissing) {
		// With loadIfMissing false, only the cache is read and no load starts.
		if (loadIfMissing) {
			return getDrawable(url);
		} else {
			return getCachedDrawable(url);
		}
	}

	public static Drawable getDrawableFromWeakHasMap(final String url) {
		if (TextUtils.isEmpty(url)) {
			LogHelper.w(TAG, "getDrawableFromWeakHasMap url is null, return null");
			return null;
		}
		final WeakReference<Drawable> d = globalDrawableWeakHasMap.get(url);
		if (d == null) {
			return null;
		} else {
			final Drawable cachedDrawable = d.get();
			// A cleared reference or a recycled bitmap removes the entry and counts as a miss.
			if (cachedDrawable != null) {
				if (cachedDrawable instanceof BitmapDrawable
						&& ((BitmapDrawable) cachedDrawable).getBitmap()
								.isRecycled()) {
					globalDrawableWeakHasMap.remove(url);
					return null;
				}
			} else {
				globalDrawableWeakHasMap.remove(url);
				return null;
			}
			return cachedDrawable;
		}
	}

	public static Drawable getListContinue() {
		return mListContinue;
	}

	public static Drawable getListDelete() {
		return mListDelete;
	}

	public static Drawable getListDownload() {
		return mListDownload;
	}

	public static Drawable getListInstall() {
		return mListInstall;
	}

	public static Drawable getListPause() {
		return mListPause;
	}

	public static Drawable getListPerform() {
		return mListPerform;
	}

	public static Drawable getListUninstall() {
		return mListUninstall;
	}

	public static Drawable getListUpdate() {
		return mListUpdate;
	}

	public static Map<String, ArrayList<ImageView>> getRequestDrawableMap() {
		return requestDrawableMap;
	}

	/**
	 * Returns false when there are no Resources. The icon fields then stay null, and the setters
	 * fall back to resource IDs.
	 */
	public static boolean initDrawables(final Context context) {
		final Resources res = context.getResources();
		if (res == null) {
			return false;
		}

		mNoImage = res.getDrawable(CommonRes.drawable.no_image);
		mClickToDisplay = res.getDrawable(CommonRes.drawable.click_to_display);
		mListDelete = res.getDrawable(CommonRes.drawable.list_delete);
		mListPause = res.getDrawable(CommonRes.drawable.list_pause);
		mListContinue = res.getDrawable(CommonRes.drawable.list_continue);
		mListInstall = res.getDrawable(CommonRes.drawable.list_install);
		mListPerform = res.getDrawable(CommonRes.drawable.list_perform);
		mListUpdate = res.getDrawable(CommonRes.drawable.list_update);
		mListDownload = res.getDrawable(CommonRes.drawable.list_download);
		mListUninstall = res.getDrawable(CommonRes.drawable.list_uninstall);

		// The detail delete, pause and continue icons are the very same Drawable objects as the
		// list ones.
		mDetailDelete = mListDelete;
		mDetailPause = mListPause;
		mDetailContinue = mListContinue;
		mDetailInstall = res.getDrawable(CommonRes.drawable.detail_install);
		mDetailPerform = res.getDrawable(CommonRes.drawable.detail_perform);
		mDetailUpdate = res.getDrawable(CommonRes.drawable.detail_update);
		mDetailDownload = res.getDrawable(CommonRes.drawable.detail_download);

		mDetailShare = res
				.getDrawable(CommonRes.drawable.app_detail_bottom_menu_share);
		mDetailFavorite = res
				.getDrawable(CommonRes.drawable.detail_rate_bar_selected);
		mDetailFavoriteOff = res
				.getDrawable(CommonRes.drawable.detail_rate_bar_unselect);
		mDefaultAppIcon = res.getDrawable(CommonRes.drawable.default_app_icon);
		mXiaobianDefaultImage = res
				.getDrawable(CommonRes.drawable.xiao_bian_app_background);

		return true;
	}

	/**
	 * 回收ImageView中显示的Bitmap
	 * 
	 * @param v
	 */
	public static void recycleImageView(ImageView v) {
		// Only BitmapDrawable contents are recycled. A cache entry holding the same bitmap is
		// dropped on its next getCachedDrawable read.
		if (null == v || v.getDrawable() == null) {
			return;
		}
		if (!(v.getDrawable() instanceof BitmapDrawable)) {
			return;
		}
		Bitmap bmp = ((BitmapDrawable) (v.getDrawable())).getBitmap();
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	public static void removeRequestDrawableMap(String url) {
		requestDrawableMap.remove(url);
	}

	public static void setAdDrawable(ImageView v, final String url) {
		if (TextUtils.isEmpty(url)) {
			LogHelper.w(TAG, "setAdDrawable, url is null, return");
			return;
		}
		// The tag is set before anything else so that updateImage, which compares tags, delivers
		// to this view only while it still shows this URL.
		v.setTag(url);

		Drawable cachedDrawable = getCachedDrawable(url);

		if (cachedDrawable != null) {
			if (cachedDrawable != v.getDrawable())
				v.setImageDrawable(cachedDrawable);

			return;
		} else {
			// Holding the map's own monitor (the one Collections.synchronizedMap locks on) makes
			// the check and the put one step, so only the first requester goes on to load.
			synchronized (requestDrawableMap) {
				if (requestDrawableMap.containsKey(url)) {
					LogHelper.w(TAG,
							"The url[" + url + "] is requesting, add to wait queue");
					requestDrawableMap.get(url).add(v);
					v.setImageResource(CommonRes.drawable.default_app_icon_big);
					return;
				}
				final ArrayList<ImageView> list = new ArrayList<ImageView>();
				list.add(v);
				requestDrawableMap.put(url, list);
			}

			// On a local hit, updateImage delivers to this view and to any that queued meanwhile,
			// then clears the entry. Nothing is cached.
			cachedDrawable = AsyncImageLoader.getDrawableFromLocal(url);
			if (cachedDrawable != null) {
				updateImage(url, cachedDrawable, true);
				return;
			}

			v.setImageResource(CommonRes.drawable.default_app_icon_big);
			// The flags mean: animate the swap, but do not store the ad in the strong cache.
			AsyncImageLoader.loadAdDrawable(url, new MyImageCallback(true,
					false));
		}

	}

	public static void setAppIconDrawable(ImageView v, String url) {
		try {
			// The load flag comes from checkLoadImage. When it is off, the preloaded default icon
			// is shown, or the resource if initDrawables has not run. Any exception also falls
			// back to the resource.
			if (LeApp.isLoadImage())
				setDrawable(v, url);
			else if (mDefaultAppIcon != null) {
				v.setImageDrawable(mDefaultAppIcon);
			} else {
				v.setImageResource(CommonRes.drawable.default_app_icon);
			}
		} catch (Exception e) {
			v.setImageResource(CommonRes.drawable.default_app_icon);
		}
	}

	/** The icon of an app row; the row kind picks no other default than the app icon. */
	public static void setAppIconDrawable(ImageView v, String url, int kind) {
		setAppIconDrawable(v, url);
	}

	public static void setAppIconDrawable(final ImageView appIconImage,
			final String url, final boolean setImageDrawableEx) {
		try {
			// The third argument reaches setDrawable as its needAnimation flag.
			if (LeApp.isLoadImage()) {
				setDrawable(appIconImage, url, setImageDrawableEx);
			} else if (mDefaultAppIcon != null) {
				appIconImage.setImageDrawable(mDefaultAppIcon);
			} else {
				appIconImage
						.setImageResource(CommonRes.drawable.default_app_icon);
			}
		} catch (Exception e) {
			appIconImage.setImageResource(CommonRes.drawable.default_app_icon);
		}
	}

	public static void setAppLocIconDrawable(final Context context,
			final ImageView appIconImage, final String packageName) {
		// The returns inside this try also skip the default-icon line at the end. So that line
		// runs only after an async load was started, or after an exception was swallowed.
		try {
			if (appIconImage == null || TextUtils.isEmpty(packageName))
				return;

			// The package is tagged under its own key so it does not clash with the URL tag that
			// setDrawable uses on the same view.
			appIconImage.setTag(R.id.local_app_icon_id, packageName);

			// The "app:" prefix keeps package icons apart from URL keys in the shared cache.
			final String cacheKey = "app:" + packageName;
			Drawable cachedDrawable = getCachedDrawable(cacheKey);
			if (cachedDrawable != null) {
				appIconImage.setImageDrawable(cachedDrawable);
				return;
			} else {
				AsyncImageLoader.loadAppDrawable(context, packageName,
						new AsyncImageLoader.ImageCallback() {

							// Counts down per callback. After the first null result it reloads
							// while the count is 3, 2 and 1, so there are at most three retries.
							int retryCount = 3;

							@Override
							public void imageLoaded(Drawable drawable,
									String url) {
								if (drawable == null) {
									if (retryCount-- > 0) {
										AsyncImageLoader.loadAppDrawable(
												context, url, this);
									}
								} else {
									// Here url carries the package name. The icon is set only if
									// the view still shows that package, since list rows get
									// reused. It is cached either way.
									if (url != null
											&& url.equals(appIconImage
													.getTag(R.id.local_app_icon_id))) {
										appIconImage.setImageDrawable(drawable);
									}
									// load and cache the drawable
									ImageUtil.cacheDrawable(cacheKey, drawable);
								}
							}

							@Override
							public void imageCanceled(final String url) {

							}
						});
			}
		} catch (Exception e) {

		}
		// 加载完成前先显示默认图标
		appIconImage.setImageDrawable(getDefaultAppIcon(context));
	}

	public static void setDefaultAppIcon(ImageView v) {
		// Uses the preloaded icon when initDrawables has run, else decodes the resource.
		if (mDefaultAppIcon != null) {
			v.setImageDrawable(mDefaultAppIcon);
		} else {
			v.setImageResource(CommonRes.drawable.default_app_icon);
		}
	}

	public static void setDefaultDrawable(ImageView v) {
		setDefaultAppIcon(v);
	}

	/**
	 * 设置默认的Drawable
	 * 
	 * @param v
	 * @param url
	 *            (判断使用默认图标用)
	 */
	public static void setDefaultDrawable(final ImageView v, final String url) {
		// Shows the cached drawable for url when there is one and it is not already shown.
		// Otherwise the default app icon is set.
		final Drawable cachedDrawable = getCachedDrawable(url);
		if (cachedDrawable != null && v.getDrawable() != cachedDrawable)
			v.setImageDrawable(cachedDrawable);
		else
			setDefaultDrawable(v);
	}

	public static void setDefaultXiaobianImage(ImageView imageView) {
		if (mXiaobianDefaultImage != null) {
			imageView.setImageDrawable(mXiaobianDefaultImage);
		} else {
			imageView
					.setImageResource(CommonRes.drawable.xiao_bian_app_background);
		}
	}

	public static void setDrawable(final ImageView v, final String url) {
		setDrawable(v, url, true);
	}

	/**
	 * 设置图片
	 * 
	 * @param v
	 * @param mode
	 *            0:设置空背景 其他：先显示默认大图标
	 */
	public static final void setDrawable(final ImageView v, final String url,
			final int mode) {
		setDrawable(v, url, mode, true);
	}

	/**
	 * 设置图片
	 * 
	 * @param v
	 * @param mode
	 *            0:设置空背景 其他：先显示默认大图标
	 */
	public static void setDrawable(final ImageView v, final String url,
			final int mode, boolean setImageDrawableEx) {
		// Mode 0 sets a bitmap-less BitmapDrawable as the background and leaves the image
		// untouched. Any other mode shows the big default icon as a placeholder before the load
		// starts.
		if (mode == 0) {
			v.setBackgroundDrawable(new BitmapDrawable(v.getResources()));
		} else {
			v.setImageResource(CommonRes.drawable.default_app_icon_big);
		}
		setDrawable(v, url, setImageDrawableEx);
	}

	/**
	 * 设置图片
	 * 
	 * @param v
	 * @param url
	 */
	public static void setDrawable(final ImageView v, final String url,
			final boolean needAnimation) {
		// For an empty url, the view is taken out of the wait list of the URL it was last tagged
		// with, so a pending load no longer holds or updates it. The tag is then cleared to url.
		if (TextUtils.isEmpty(url)) { // url为空不作处理
			LogHelper.w(TAG,
					"setDrawable url is null, return: v.url=" + (v.getTag()));

			Object o = v.getTag();
			if (o == null || !(o instanceof String)) {
				v.setTag(url);
				return;
			}
			final String requestUrl = (String) o;
			if (requestDrawableMap.containsKey(requestUrl)) {
				requestDrawableMap.get(requestUrl).remove(v);
			}
			v.setTag(url);
			return;
		}

		// Setting the tag first means a reused view that asks for a new URL is skipped when an
		// older load finishes.
		v.setTag(url);

		final Drawable cachedDrawable = getCachedDrawable(url);
		if (cachedDrawable != null) {
			if (cachedDrawable != v.getDrawable())
				v.setImageDrawable(cachedDrawable);

			return;
		} else {
			synchronized (requestDrawableMap) {
				if (requestDrawableMap.containsKey(url)) {
					LogHelper.w(TAG,
							"The url[" + url + "] is requesting, add to wait queue");
					requestDrawableMap.get(url).add(v);
					return;
				}
				// Holds the first requester; later requesters for the same URL are appended while
				// the load runs.
				final ArrayList<ImageView> list = new ArrayList<ImageView>(5);
				list.add(v);
				requestDrawableMap.put(url, list);
			}

			// needAnimation picks setDrawableEx over a plain set on delivery, and true enables
			// caching in the strong cache.
			AsyncImageLoader.loadDrawable(v, url, new MyImageCallback(
					needAnimation, true));
		}
	}

	/**
	 * 设置Drawable，有动画效果
	 * 
	 * @param v
	 * @param d
	 */
	public static void setDrawableEx(ImageView v, Drawable d) {
		Drawable preD = v.getDrawable();
		// The image is set directly when nothing is shown yet, when the new one is the default
		// icon, or when icon animation is not allowed.
		if (preD == null || d == getDefaultAppIcon(v.getContext())
				|| !LeAppStoreUtil.isAllowIconAnimation()) {
			v.setImageDrawable(d);
		} else {
			// MyTransitionDrawable reports its target layer's hash. So setting d again while a
			// fade to d is running, or after it, compares equal and changes nothing. Non-bitmap
			// drawables replace the old image without a fade.
			if (d.hashCode() != preD.hashCode()) {
				if (d instanceof BitmapDrawable) {
					Drawable[] array = new Drawable[2];
					array[0] = preD;
					array[1] = d;
					MyTransitionDrawable transD = new MyTransitionDrawable(array);
					v.setImageDrawable(transD);
					// Cross-fades from the old image to the new one over 450 ms.
					transD.startTransition(450);
				} else {
					v.setImageDrawable(d);
				}
			}
		}
	}

	/**
	 * 设置大图图片
	 * 
	 * @param view
	 * @param url
	 */
	public static void setFullScreenDrawable(final View view, final String url) {
		// Nothing is loaded or shown while image loading is switched off.
		if (LeApp.isLoadImage()) {
			ImageUtil.setFullSnapDrawableFromHttp(view, url);
		}
	}

	/**
	 * 从http加载大图
	 * 
	 * @param view
	 * @param url
	 */
	public static void setFullSnapDrawableFromHttp(final View view,
			final String url) {
		if (TextUtils.isEmpty(url)) {
			LogHelper.w(TAG, "setFullSnapDrawableFromHttp url is null, return");
			return;
		}
		view.setTag(url);
		// The callback looks up the image and loading views inside view, and fills them only if
		// view is still tagged with this URL. It caches the drawable weakly even when the view has
		// moved on. On a weak-cache hit it is invoked directly on the caller's thread.
		final AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(final Drawable drawable, final String url) {
				if (drawable == null || TextUtils.isEmpty(url))
					return;
				if (url.equals(view.getTag())) {
					final ImageView fullScreenImage = (ImageView) view
							.findViewById(CommonRes.id.full_screen_image);
					final View loadingView = view
							.findViewById(CommonRes.id.page_loading);
					fullScreenImage.setImageDrawable(drawable);
					fullScreenImage.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}
				// load and cache the drawable
				cacheDrawableToWeakHasMap(url, drawable);
			}

			@Override
			public void imageCanceled(final String url) {

			}
		};

		final Drawable cachedDrawable = getDrawableFromWeakHasMap(url);
		if (cachedDrawable != null) {
			callback.imageLoaded(cachedDrawable, url);
		} else {
			AsyncImageLoader.loadDrawable(url, callback);
		}
	}

	/**
	 * 设置图片快照 (从网络加载)
	 * 
	 * @param imageView
	 * @param url
	 */
	public static void setSnapDrawableFromHttp(final ImageView imageView,
			final String url) {
		if (TextUtils.isEmpty(url)) {
			LogHelper.w(TAG, "setSnapDrawableFromHttp url is null, return");
			return;
		}
		imageView.setTag(url);
		// Snapshots are not put in either cache, so each call starts its own load. The drawable is
		// shown only if the view is still tagged with this URL.
		AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable drawable, String url) {
				if (drawable != null && url.equals(imageView.getTag())) {
					if (drawable != imageView.getDrawable())
						imageView.setImageDrawable(drawable);
				}
			}

			@Override
			public void imageCanceled(final String url) {

			}
		});
	}

	/**
	 * 设置图片快照 (允许加载图片时从网络加载)
	 * 
	 * @param imageView
	 * @param url
	 */
	public static void setSnapShotDrawable(final ImageView imageView,
			final String url) {
		// With loading on, no_image is the placeholder until the snapshot arrives. With loading
		// off, click_to_display is shown and nothing is loaded.
		if (LeApp.isLoadImage()) {
			if (mNoImage != null) {
				imageView.setImageDrawable(mNoImage);
			} else {
				imageView.setImageResource(CommonRes.drawable.no_image);
			}
			setSnapDrawableFromHttp(imageView, url);
		} else {
			if (mClickToDisplay != null) {
				imageView.setImageDrawable(mClickToDisplay);
			} else {
				imageView
						.setImageResource(CommonRes.drawable.click_to_display);
			}
		}
	}

	private static void updateImage(final String url, final Drawable drawable,
			final boolean setImageDrawableEx) {
		// Removing the entry first means the next request for this URL starts a new load. Views
		// whose tag changed while waiting are skipped.
		final ArrayList<ImageView> list = requestDrawableMap.remove(url);
		if (list != null) {
			for (ImageView v : list) {
				if (url.equals(v.getTag())) {
					if (setImageDrawableEx)
						setDrawableEx(v, drawable);
					else
						v.setImageDrawable(drawable);
				}
			}
		}

	}

	private static Drawable mClickToDisplay;

	private static Drawable mDefaultAppIcon;

	private static Drawable mDetailContinue;

	private static Drawable mDetailDelete;

	private static Drawable mDetailDownload;

	private static Drawable mDetailFavorite;

	private static Drawable mDetailFavoriteOff;

	private static Drawable mDetailInstall;

	private static Drawable mDetailPause;

	private static Drawable mDetailPerform;

	private static Drawable mDetailShare;

	private static Drawable mDetailUpdate;

	private static Drawable mListContinue;

	private static Drawable mListDelete;

	private static Drawable mListDownload;

	private static Drawable mListInstall;

	private static Drawable mListPause;

	private static Drawable mListPerform;

	private static Drawable mListUninstall;

	private static Drawable mListUpdate;

	private static Drawable mNoImage;
	
	private static Drawable mXiaobianDefaultImage;

	/**
	 * A two-layer cross-fade whose hashCode is that of its target layer, layers[1], which
	 * setDrawableEx uses to spot a repeat. setBounds passes the bounds to every layer so both
	 * images fill the same rectangle during the fade.
	 */
	static class MyTransitionDrawable extends TransitionDrawable {
		private int hashCode = 0;

		public MyTransitionDrawable(final Drawable[] layers) {
			super(layers);
			this.setCrossFadeEnabled(true);

			hashCode = layers[1].hashCode();
		}

		@Override
		public int hashCode() {
			return hashCode;
		}

		@Override
		public void setBounds(final int left, final int top, final int right,
				final int bottom) {
			super.setBounds(left, top, right, bottom);

			for (int i = 0; i < super.getNumberOfLayers(); i++)
				super.getDrawable(i).setBounds(left, top, right, bottom);
		}
	}

	/**
	 * Shared by every getDrawable miss; created on first use there.
	 */
	static AsyncImageLoader.ImageCallback mImageCallback = null;

	/**
	 * Created per request by setDrawable and setAdDrawable. needAnimation chooses setDrawableEx on
	 * delivery, needCache chooses whether the strong cache keeps the result, and retryCnt counts
	 * failed loads for this URL.
	 */
	private static class MyImageCallback implements
			AsyncImageLoader.ImageCallback {

		private boolean needAnimation = false;
		private boolean needCache = false;
		private int retryCnt = 0;

		public MyImageCallback(boolean needAnimation, boolean needCache) {
			this.needAnimation = needAnimation;
			this.needCache = needCache;
		}

		@Override
		public void imageCanceled(String url) {
			// A cancel drops the whole wait list. The views keep their placeholder, and the next
			// request for the URL starts over.
			if (!TextUtils.isEmpty(url)) {
				LogHelper.d(TAG, "image task cancel: " + url);

				// 通知失败，并从请求队列中移除
				requestDrawableMap.remove(url);
			}
		}

		@Override
		public void imageLoaded(final Drawable drawable, final String url) {
			if (TextUtils.isEmpty(url)) {
				return;
			}

			boolean hasWaitingView = false;

			if (drawable == null) {
				LogHelper.d(TAG, "get image fail from " + url + " at retryCnt:"
						+ retryCnt);
				ArrayList<ImageView> arrayList = requestDrawableMap.get(url);
				if (arrayList != null) {
					// 仍有等待该url的ImageView时重试
					if (retryCnt++ < 3) {
						for (ImageView img : arrayList) {
							if (url.equals(img.getTag())) {
								hasWaitingView = true;
								break;
							}
						}
					}

					if (hasWaitingView) {
						// The retry reuses this callback, so retryCnt and the flags carry over.
						AsyncImageLoader.loadDrawable(url, this);
					} else {
						requestDrawableMap.remove(url);
					}
				}
			} else {
				// load and cache the drawable
				if (needCache) {
					cacheDrawable(url, drawable);
				}

				updateImage(url, drawable, needAnimation);
			}

		}
	}

}
