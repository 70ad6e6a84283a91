/*
 * Caches decoded bitmaps in one process-wide LRU map of soft references, copies images to local
 * files, and binds images to ImageViews off the UI thread. The setDrawable overloads funnel into
 * the six-argument form. That form serves a cache hit at once, queues the view behind a request
 * already running for the same key in ImageUtil's shared request map, or registers a new request
 * and posts a loader task to a background handler. The task decodes local paths, optionally
 * scaling and center-cropping them, then falls back to AsyncImageLoader's local lookup or network
 * load. Results reach the main thread through handeImageLoaded, where the callback caches the
 * bitmap and updates every waiting view whose tag still matches. saveImageFromUrl copies an
 * existing cache file when it is larger than 1024 bytes, and otherwise downloads with a bounded
 * number of tries.
 */
package com.lenovo.leos.appstore.wallpaper.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.image.AsyncImageLoader;
import com.lenovo.leos.appstore.image.AsyncImageLoader.ImageCallback;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.CacheLRU;
import com.lenovo.leos.appstore.utils.CacheManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.net.HttpReturn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class ImageCenter {

	static final int RETRY_COUNT_MAX = 2;
	static final String TAG = "ImageCenter";

	/**
	 * Wrapped with Collections.synchronizedMap because it is read and written from both the main
	 * thread and background loader threads. Soft references let the collector reclaim bitmaps
	 * under memory pressure, so a present key can still yield a null bitmap.
	 */
	private static final Map<String, SoftReference<Bitmap>> globalBitmapMap = Collections.synchronizedMap(new CacheLRU<String, SoftReference<Bitmap>>(10, 40));
	
	private ImageCenter() {}
	
    /**
     * 缓存图片，使用pool为1的接口
     * @param url 图片地址
     * @param bm 图片资源
     */
    public static final void cacheBitmap(String url, Bitmap bm) {
        cacheBitmapToPool(url, bm, 1);
    }
    
    /**
     * Every call lands in the single shared map, whatever pool value is passed.
     */
    public static final void cacheBitmapToPool(String key, Bitmap bm, int pool) {
        cacheBitmapToPoolNo1(key, bm);
    }
    
    public static final void cacheBitmapToPoolNo1(String url, Bitmap bm) {
        SoftReference<Bitmap> refer = new SoftReference<Bitmap>(bm);
        globalBitmapMap.put(url, refer);
    }
    
    /**
     * Returns null for a missing key, a cleared soft reference, or a recycled bitmap. Recycled
     * entries are also removed, so later lookups miss directly instead of handing out an unusable
     * bitmap.
     */
    public static Bitmap getBitemapInPoolNo1(String url) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> bitmapRef = globalBitmapMap.get(url);
        if(bitmapRef != null) {
            bitmap = bitmapRef.get();
            if(bitmap != null && bitmap.isRecycled()) {
                globalBitmapMap.remove(url);
                bitmap = null;
            }
        }
        return bitmap;
    }
    
    public static Bitmap getBitmapFromCache(String url) {
        return getBitemapInPoolNo1(url);
    }
    
    /**
     * Builds the same key as setDrawable, so sized and unsized images of one URL are cached
     * separately. For example, "a.jpg" with a 200x100 rect looks up "a.jpg#200x100".
     */
    public static final Bitmap getBitmapFromCache(final String url, Rect size) {
        Bitmap bitmap = null;
        String urlKey = url;
        if (size != null) {
            urlKey += "#" + size.width() + "x" + size.height();
        }
        bitmap = getBitemapInPoolNo1(urlKey);
        return bitmap;
    }
    /**
     * Posts to the main handler because the callback updates ImageViews, which Android only allows
     * on the UI thread. The loader task calls this from its background handler.
     */
    static void handeImageLoaded(final ImageCallback callback, final Drawable d,
			final String url) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				callback.imageLoaded(d, url);
			}

		};
		LeApp.getMainHandler().post(r);
	}
    
    /**
     * Returns null for an empty URL, the target path on success, and "" when copying or
     * downloading fails. httpTries caps how many network requests are made through the recursion
     * below.
     */
    static String saveImageFromUrl(String url, String path, int httpTries) {
        String filepath = null;
                
        if (!TextUtils.isEmpty(url)){
            filepath = "";
            int code = 0;
            byte[] bytes = null;
            Context context = LeApp.getApplicationContext();
            
            String cacheFileName = CacheManager.getImgFileName(url);
            File cacheFile = new File(cacheFileName);
            // A cached file of 1024 bytes or less is treated as unusable and skipped in favour of
            // the network.
            if (cacheFile.exists() && cacheFile.length() > 1024) { 
                File jpgFile = new File(path);
                FileInputStream fin = null;
                FileOutputStream fos = null;
                try {
                    int len = 4096;
                    byte[] buffer = new byte[len];
                    // Internal-storage paths are opened through AppUtil in world-readable mode;
                    // other paths are created and written directly.
                    if (AppUtil.isInternalStoragePath(path)) {
                        fos = AppUtil.openStreamForInternalFile(context, path, Context.MODE_WORLD_READABLE);
                    } else {
                        jpgFile.createNewFile();
                        fos = new FileOutputStream(jpgFile);
                    }
                    fin = new FileInputStream(cacheFile);
                    while ((len = fin.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    filepath = path;
                } catch (FileNotFoundException e) {
                    LogHelper.w(TAG, "", e);
                } catch (IOException e) {
                    LogHelper.w(TAG, "", e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Once a usable cache file exists, this returns whether or not the copy succeeded.
                // The network is not tried in that case.
                return filepath;
            }
            
            if (httpTries > 0) {
                HttpReturn ret = AmsSession.execute(context, url);
                code = ret.code;
                // Only an HTTP 200 response supplies bytes; any other code leaves bytes null and
                // takes the retry branch.
                if (HttpURLConnection.HTTP_OK == code) {
                    bytes = ret.bytes;
                }
                
                FileOutputStream fos = null;
                try {
                    // Bodies shorter than 10 bytes count as failed downloads.
                    if (bytes != null && bytes.length >= 10) {
                        File jpgFile = new File(path);
                        if (AppUtil.isInternalStoragePath(path)) {
                            fos = AppUtil.openStreamForInternalFile(LeApp.getApplicationContext(), path, Context.MODE_WORLD_READABLE);
                        } else {
                            jpgFile.createNewFile();
                            fos = new FileOutputStream(jpgFile);
                        }
                        fos.write(bytes);
                        fos.flush();
                        filepath = path;
                    } else {
                        // Retries with one fewer try. With httpTries 2, at most two requests are
                        // made; the call reached with 0 skips the network and returns "".
                        filepath = saveImageFromUrl(url, path, httpTries-1);
                    }
                } catch (FileNotFoundException e1) {
                    LogHelper.w(TAG, "", e1);
                } catch (IOException e) {
                    LogHelper.w(TAG, "", e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return filepath;
    }
        
	
	 /**
	  * Shorthand overloads: no default drawable, no size, pool 0 (which caches), and two HTTP
	  * retries.
	  */
	 public static final void setDrawable(ImageView iv, final String url) {
	        setDrawable(iv, url, null, null, 0);
	    }
	    
	    public static final void setDrawable(ImageView iv, final String url, Drawable defaultDrawable) {
	        setDrawable(iv, url, defaultDrawable, null, 0);
	    }

	    public static final void setDrawable(ImageView iv, final String url, Drawable defaultDrawable, Rect size) {
	        setDrawable(iv, url, defaultDrawable, size, 0);
	    }
	    
	    public static final void setDrawable(ImageView iv, final String url, Drawable defaultDrawable, Rect size, int pool) {
	        setDrawable(iv, url, defaultDrawable, size, pool, 2);
	    }
	    
	    /**
	     * Entry point for all overloads. Exits quietly on a null view or an empty URL.
	     */
	    public static final void setDrawable(ImageView iv, final String url, Drawable defaultDrawable, final Rect size, final int pool, final int httpTries) {
	        if(iv == null || TextUtils.isEmpty(url)) {
	            return;
	        }
	        // The tag holds the raw URL, not the size-suffixed key. The callback compares against
	        // it to skip views that were rebound to another URL while loading.
	        iv.setTag(url);
	        String urlKey = url;
	        if (size != null) {
	            urlKey += "#" + size.width() + "x" + size.height();
	        }
	        
	        final String imgUrlKey = urlKey;
	        
	        // On a cache hit the bitmap is shown directly, and the default drawable is never set.
	        Bitmap cachedBmp = getBitmapFromCache(imgUrlKey);
	        if (cachedBmp != null && !cachedBmp.isRecycled()) {
	            iv.setImageBitmap(cachedBmp);
	            return;
	        }
	        
	        final ImageCallback callback = new ImageCallback() {
	            
	            // Lives in the callback instance, which retries by passing itself back to the
	            // loader, so the count is shared across all attempts of this request.
	            int remainHttpTries = httpTries;
	            
	            @Override
	            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	                // 执行失败则重试，重试次数用完后退出
	                if (imageDrawable == null) {
	                    // A null drawable means the load failed. With httpTries 2, the initial
	                    // load plus up to two retries are made. After that the key is dropped, and
	                    // queued views keep whatever they last showed.
	                    boolean canRetry = remainHttpTries>0;
	                    if (canRetry) {
                            LogHelper.e(TAG, "retry " + remainHttpTries
                                    + " to set setDrawable for " + imageUrl);
	                        remainHttpTries--;
	                        AsyncImageLoader.loadDrawable(imageUrl, this, size);
	                    } else {
	                        // 同一个url请求失败多次，则认为image请求已经结束
	                        ImageUtil.removeRequestDrawableMap(imgUrlKey);
	                    }
	                } else {
	                    if (imageDrawable instanceof BitmapDrawable) {
	                        Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
	                        // A negative pool skips caching, though waiting views are still
	                        // updated.
	                        if (pool >= 0) {
	                            cacheBitmap(imgUrlKey, bitmap);
                            }
	                    }
	                    // 该url已请求结束，更新等待队列中的ImageView
	                    ArrayList<ImageView> imageList = ImageUtil.getRequestDrawableMap().remove(
	                            imgUrlKey);
	                    if (imageList != null) {
	                        for (ImageView image : imageList) {
	                            // The drawable is compared by reference to avoid resetting a view
	                            // that already shows this exact drawable.
	                            if (imageUrl.equals(image.getTag())
	                                    && imageDrawable != image.getDrawable()) {
	                                image.setImageDrawable(imageDrawable);
	                            }
	                        }
	                    }
	                }
	            }

	            @Override
	            public void imageCanceled(String imageUrl) {
	            }
	        };
	        
	        // 显示默认图标，它可能被替换成真实图片返回
	        if (defaultDrawable != null) {
	            iv.setImageDrawable(defaultDrawable);
	        }

	        // If the key is present but mapped to null, control falls through and the entry is
	        // replaced by a new request below.
	        if (ImageUtil.getRequestDrawableMap().containsKey(imgUrlKey)) {
	            // the url is already being requested: hold iv in its wait list
	            LogHelper.d(TAG, "The url[" + imgUrlKey + "] is requesting, add to wait queue");
	            ArrayList<ImageView> waitList = ImageUtil.getRequestDrawableMap()
	                    .get(imgUrlKey);
	            if (waitList != null) {
	                if (!waitList.contains(iv)) {
	                    waitList.add(iv);
	                }
	                return;
	            }
	        }
	        
	        // The view is registered before posting the task, so concurrent calls for the same key
	        // find the entry and queue instead of loading twice.
	        ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	        imageList.add(iv);
	        ImageUtil.getRequestDrawableMap().put(imgUrlKey, imageList);

	        final Runnable onInsertRunnable = new Runnable() {
	            public void run() {
	                try {
                        Drawable d = null;
                        // Anything without an http or https scheme is decoded as a local file
                        // path.
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (size == null) {
                                Bitmap origin = ImageUtil.decodeFile(url);
                                d = new BitmapDrawable(LeApp.getResources(), origin);
                            } else {
                                // Scales by the larger ratio so the image covers the target, then
                                // crops the centre. For a 400x200 bitmap and a 100x100 size: scale
                                // is 0.5, trueW 200 > 100 gives x = (400-200)>>1 = 100 and width
                                // 200, and trueH 100 is not > 100 so y = 0 and height = 200. The
                                // 200x200 crop scaled by 0.5 yields 100x100.
                                Bitmap bitmap = ImageUtil.decodeFile(url, size.width(), size.height());
                                int bitmapWidth = bitmap.getWidth();
                                int bitmapHeight = bitmap.getHeight();
                                float scalew = (float)size.width() / bitmap.getWidth();
                                float scaleh = (float)size.height() / bitmap.getHeight();
                                float scale = scalew > scaleh ? scalew : scaleh;
                                int trueW = (int)(scale * bitmapWidth + 0.5);
                                int trueH = (int)(scale * bitmapHeight + 0.5);
                                int x = 0;
                                int y = 0;
                                int width = 0;
                                int height = 0;
                                // crop horizontally and vertically to center the scaled image
                                if (trueW > size.width()) {
                                    x = (int)(bitmapWidth - size.width() / scale) >> 1;
                                    width = (int)(size.width() / scale);
                                    // Keeps the crop window inside the bitmap. The shift is
                                    // applied after the int cast, and rounding can push x+width
                                    // past the edge.
                                    if (x + width > bitmapWidth) {
                                        x = x - (x + width - bitmapWidth);
                                    }
                                    if (x < 0) {
                                        x = 0;
                                    }
                                } else {
                                    x = 0;
                                    width = bitmapWidth;
                                }
                                if (trueH > size.height()) {
                                    y = (int)(bitmapHeight - size.height() / scale) >> 1;
                                    height = (int)(size.height() / scale);
                                    if (y + height > bitmapHeight) {
                                        y = y - (y + height - bitmapHeight);
                                    }
                                    if (y < 0) {
                                        y = 0;
                                    }
                                } else {
                                    y = 0;
                                    height = bitmapHeight;
                                }
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
                                d = new BitmapDrawable(LeApp.getResources(), resizeBmp);
                                // createBitmap can return the source itself, so the source is
                                // recycled only when a new bitmap was produced.
                                if (resizeBmp != bitmap) {
                                    bitmap.recycle();
                                }
                            }
                        }
                        
                        // Only http and https urls reach here with d still null. The loader's local copy is
                        // tried before the network.
                        if (d == null) {
                            d = AsyncImageLoader.getDrawableFromLocal(url, size);
                        }
                        
                        // Even a locally decoded result goes through handeImageLoaded, so the
                        // callback and the view updates always run on the main thread.
                        if (d != null) {
                            handeImageLoaded(callback, d, url);
                        } else if (url.startsWith("http://") || url.startsWith("https://")) {
                            AsyncImageLoader.loadDrawable(url, callback, size);
                        } else {
                            // Dropping the entry lets later requests for this key start over
                            // rather than queue behind a request that will never finish.
                            ImageUtil.getRequestDrawableMap().remove(imgUrlKey);
                        }
	                } catch (Exception e) {
	                    // Any exception ends only this request.
	                    ImageUtil.getRequestDrawableMap().remove(imgUrlKey);
	                    LogHelper.e(TAG, "decodeFile", e);
	                } catch (OutOfMemoryError e) {
	                    // Clears every pending request, not just this one. Callbacks for other
	                    // keys then find no wait list, so their queued views are not updated.
	                    ImageUtil.getRequestDrawableMap().clear();
	                    LogHelper.e(TAG, "OutOfMemoryError", e);
	                }
	            }
	        };
	        // 加载图片非阻塞UI
	        LeApp.getBusiness0Handler().post(onInsertRunnable);
	    }
	}
