/*
 * A static image loader. View-bound and unbound requests post MSG_LOAD_IMAGE_ASYNC to a
 * main-looper handler. For a view-bound request the handler cancels that ImageView's previous
 * task, then submits a worker that reads the cache, falls back to HTTP, and posts
 * MSG_LOAD_IMAGE_RESULT so ImageCallback.imageLoaded runs on the main thread. The pool depends on
 * the network: 7 threads normally and 2 on 2G. Ad images use a one-thread pool on 2G, and app
 * icons have their own single thread. Successful non-nine-patch downloads are written back to the
 * cache.
 */
package com.lenovo.leos.appstore.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.utils.CacheManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.net.HttpReturn;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class AsyncImageLoader 
{
	private static final int MSG_LOAD_IMAGE_ASYNC = 1;
	private static final int MSG_LOAD_IMAGE_RESULT = 0;
	private static final int MSG_LOAD_IMAGE_CANCEL = 2;
    private static final String TAG = "AsyncImageLoader";
    private static final ExecutorService executorService = Executors.newFixedThreadPool(7);
	private static final ExecutorService executorServiceFor2GAd = Executors.newFixedThreadPool(1);
	private static final ExecutorService executorServiceFor2G = Executors.newFixedThreadPool(2);
	private static final ExecutorService executorServiceForApp = Executors.newFixedThreadPool(1);
	/**
	 * Maps each ImageView to its latest task. Every path in this class that touches it runs on the
	 * main looper, and the map has no locking.
	 */
	static final Map<ImageView, FutureAndCallback> mImageTask = new HashMap<ImageView, FutureAndCallback>();

	static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Task bookkeeping runs here on the main thread, whatever thread called loadDrawable.
			case MSG_LOAD_IMAGE_ASYNC: {
				MessageObject messageObject = (MessageObject) msg.obj;
				excuteLoadAsync(messageObject.getView(),
						messageObject.getImageUrl(),
						messageObject.getCallback(), messageObject.getRect());
				break;
			}
			case MSG_LOAD_IMAGE_CANCEL: {
				MessageObject messageObject = (MessageObject) msg.obj;
				if (messageObject.getCallback() != null) {
					messageObject.getCallback().imageCanceled(
							messageObject.getImageUrl());
				}
				break;
			}
			// Sent even when loading failed, so imageLoaded can receive a null drawable.
			case MSG_LOAD_IMAGE_RESULT: {
				MessageObject messageObject = (MessageObject) msg.obj;
				if (messageObject.getCallback() != null) {
					messageObject.getCallback().imageLoaded(
							messageObject.getDrawable(),
							messageObject.getImageUrl());
				}
				break;
			}
			default:
				break;
			}
		}
	};

    private AsyncImageLoader() 
    {
    }
    
    /**
     * cancel(false) does not interrupt a running worker, and isCancelled is true only if the task
     * had not yet completed. So imageCanceled is sent only for a task that was cancelled before
     * completion; the result message of an already-finished task still reaches its callback.
     */
    private static void cancelImageTask(ImageView imageView)
	{
    	try {
			if (mImageTask.containsKey(imageView)) {
				FutureAndCallback task = mImageTask.remove(imageView);
				if (task != null) {
					task.future.cancel(false);
					if (task.future.isCancelled()) {
						Message msgCan = handler.obtainMessage(
								MSG_LOAD_IMAGE_CANCEL);
						msgCan.obj = new MessageObject(imageView, task.callback,
								task.imageUrl, null);
						handler.sendMessage(msgCan);
					}
				}
			}
		} catch(Exception e) {
			LogHelper.e(TAG, "cancelImageTask", e);
		}
	}
    
    /**
     * The FutureAndCallback only exists after submit, so the worker reads it through the
     * one-element taskHolder. Its posted cleanup removes the map entry only if that entry is still
     * this task, so a newer request for the same view keeps its entry.
     */
    static FutureAndCallback doExcuteLoadAsync(final ImageView imageView,
			final String imageUrl, final ImageCallback imageCallback,
			final Rect rect) 
	{
		// The network type is checked once, when the task is submitted.
		ExecutorService es = Tool.is2GNetWork() ? executorServiceFor2G
				: executorService;
		final FutureAndCallback[] taskHolder = new FutureAndCallback[1];
		Runnable captureTask = new Runnable() {
			@Override
			public void run() {
				// 先读本地缓存，没有再从网络获取
				Drawable drawable = getDrawableFromLocal(imageUrl, rect);
				if (drawable == null) {
					drawable = getDrawableWithHttp(imageUrl, rect);
				}
				// The result is posted even when the drawable is null or when cancel(false) came
				// too late to stop the worker.
				Message msgBack = handler.obtainMessage(MSG_LOAD_IMAGE_RESULT);
				msgBack.obj = new MessageObject(imageCallback, imageUrl, drawable);
				handler.sendMessage(msgBack);
				if (imageView != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mImageTask.get(imageView) == taskHolder[0]) {
								mImageTask.remove(imageView);
							}
						}
					});
				}
			}
		};
		Future result = es.submit(captureTask);
		taskHolder[0] = new FutureAndCallback(result, imageCallback, imageUrl);
		return taskHolder[0];
	}
    
    static void excuteLoadAsync(final ImageView imageView,
			final String imageUrl, final ImageCallback imageCallback,
			final Rect rect) 
	{
		// A null view means no earlier task is cancelled and the new one is not tracked; unbound
		// loadDrawable requests arrive here because that MessageObject constructor leaves the view
		// null.
		if (imageView == null) {
			doExcuteLoadAsync(null, imageUrl, imageCallback, rect);
			return;
		}
		cancelImageTask(imageView);
		FutureAndCallback task = doExcuteLoadAsync(imageView,
				imageUrl, imageCallback, rect);
		pushImageTask(imageView, task);
	}
    
	public static Drawable getDrawableFromLocal(String imageUrl) {
		return getDrawableFromLocal(imageUrl, null);
	}

	/**
	 * Returns null when the cache has no bytes or an empty array. With a rect the bytes are
	 * decoded to its size; without one, createDrawable handles nine-patch data as well.
	 */
	public static Drawable getDrawableFromLocal(String imageUrl, Rect rect) {
		Drawable drawable = null;
		byte[] bytes = CacheManager.readCacheData(imageUrl);
		if (bytes != null && bytes.length > 0) {
			LogHelper.d(TAG, "Get Cached image Bytes:" + bytes.length + " for " + imageUrl);
			if(rect != null) {
				drawable = ImageUtil.createDrawable(bytes, rect.width(), rect.height());
			}
			else 
			{
				/**
				 * *点九解码处理
				 */
				drawable = ImageUtil.createDrawable(bytes); 	
			}
			if (drawable instanceof NinePatchDrawable) {
				LogHelper.i(TAG, "ninePatch cache image:" + imageUrl);
			}
		}
		return drawable;
	}

	/**
	 * Tries the network only when a connection is reported; any exception gives null.
	 */
	public static Drawable getDrawableWithHttp(String imageUrl, Rect rect) {
		Drawable drawable = null;
		try {
			if (Tool.isConnection(LeApp.getContext()))			
				drawable = loadImageFromUrl(LeApp.getContext(), imageUrl, rect);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return drawable;
	}    
	
    /**
     * 小编推广，2g不优先下载图片
     * @param imageUrl
     * @param imageCallback
     */
    public static void loadAdDrawable(final String imageUrl, final ImageCallback imageCallback) {
    	// No ImageView is tracked here, so ad loads cannot be cancelled; on 2G they queue on a
    	// single thread.
    	ExecutorService targetES = null;
    	if(Tool.is2GNetWork()){
    		targetES = executorServiceFor2GAd;
    	}else{
    		targetES = executorService;
    	}
		
		targetES.submit(new Runnable() {
			public void run() {
				Drawable drawable = getDrawableFromLocal(imageUrl);
				if (drawable == null) {
					drawable = getDrawableWithHttp(imageUrl, null);
				}

				// As with loadDrawable, imageLoaded runs on the UI thread: it sets the waiting views' images.
				Message msgBack = handler.obtainMessage(MSG_LOAD_IMAGE_RESULT);
				msgBack.obj = new MessageObject(imageCallback, imageUrl, drawable);
				handler.sendMessage(msgBack);
			}
		});
	}

    /**
     * 获取第三方App图标
     * @param context
     * @param packageName
     * @param imageCallback
     */
    public static void loadAppDrawable(final Context context, final String packageName, final ImageCallback imageCallback) {
		Runnable r = new AsyncImageLoader$5(context, packageName, imageCallback);
		executorServiceForApp.submit(r);
	}

	public static void loadDrawable(final ImageView imageView, final String imageUrl,
			final ImageCallback imageCallback) {
		loadDrawable(imageView, imageUrl, imageCallback, null);
	}

	/**
	 * 从本地缓存或者服务器获取小编图片
	 * 
	 * @param imageView
	 * @param imageUrl
	 * @param imageCallback
	 * @param rect
	 */
	public static void loadDrawable(final ImageView imageView, final String imageUrl,
			final ImageCallback imageCallback, final Rect rect) {
		// Always goes through the handler, so even a call made on the main thread starts its work
		// on a later looper turn.
		MessageObject messageObject = new MessageObject(imageView,
				imageCallback, imageUrl, rect);
		Message msg = handler.obtainMessage(MSG_LOAD_IMAGE_ASYNC);
		msg.obj = messageObject;
		handler.sendMessage(msg);
	}

	/**
	 * 小编图片加载，不绑定ImageView
	 * @param imageUrl
	 *            请求地址
	 * @param imageCallback
	 *            回调接口
	 */
	public static void loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		loadDrawable(imageUrl, imageCallback, null);
	}

	/**
	 * 小编图片加载，不绑定ImageView
	 * @param imageUrl
	 * @param imageCallback
	 * @param rect
	 */
	public static void loadDrawable(final String imageUrl, final ImageCallback imageCallback,
			final Rect rect) {
		
		MessageObject messageObject = new MessageObject(imageCallback, imageUrl, rect);
		Message msg = handler.obtainMessage(MSG_LOAD_IMAGE_ASYNC);
		msg.obj = messageObject;
		handler.sendMessage(msg);
	}

	/**
	 * A null or empty package name gives null, and so does a failed lookup such as an uninstalled
	 * package, which is logged.
	 */
	static Drawable loadImageFromApp(Context context,
			String packageName) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
				drawable = info.loadIcon(pm);
			} catch (Exception e) {
				LogHelper.d(TAG, "loadImageFromApp", e);
			}
		}
		return drawable;
	}

	/**
	 * 从服务器获取图片，并写入本地缓存
	 * @param context
	 * @param imageUrl
	 * @param rect 不为空时按其尺寸解码
	 * @return
	 */
    private static Drawable loadImageFromUrl(Context context, final String imageUrl, Rect rect) {
    	// Only an HTTP 200 reply is decoded. With a rect the bytes are decoded to its size;
    	// otherwise they are decoded at full size.
    	Drawable drawable = null;
    	if(!TextUtils.isEmpty(imageUrl)) {
			try {
				HttpReturn hr = AmsSession.execute(context,imageUrl);
				if(hr.code == 200) {
					if (rect != null) {
						byte[] bytes = hr.bytes;
						Bitmap bitmap = ImageUtil.decodeByteArray(bytes, rect.width(), rect.height());
						drawable = ImageUtil.createDrawable(bitmap); 
					}else{
						byte[] bytes = hr.bytes;
						Bitmap bitmap = ImageUtil.decodeByteArray(bytes);
						drawable = ImageUtil.createDrawable(bitmap); 
					}

					// Nine-patch results are not cached. Any other non-null drawable has its raw
					// response bytes written to the cache on the 7-thread pool, even on 2G.
					if (NinePatchDrawable.class.isInstance(drawable)) {
						LogHelper.i(TAG, "ninePatch image:" + imageUrl);
					} else if (drawable != null) {
						Runnable write = new AsyncImageLoader$4(imageUrl, hr.bytes);
						executorService.execute(write);
					}
				}
			} catch (Exception e) {
			    LogHelper.d( TAG , "loadImageFromUrl" , e);
			}
		}
		return drawable;
	}

	private static void pushImageTask(ImageView imageView,
			FutureAndCallback future) {
		mImageTask.put(imageView, future);
	}

    /**
     * Only a BitmapDrawable is saved, and the instanceof check also rules out null; the bitmap is
     * written through CacheManager's bitmap overload.
     */
    public static void saveDrawableToLocal(String imageUrl, Drawable drawable) 
    {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            CacheManager.writeCacheData(imageUrl, bitmap);
        }
    }

	/**
	 * LeApp.isLoadImage decides between loading the URL and showing the default image; exceptions
	 * are printed and otherwise ignored.
	 */
	public static void setXiaoBianDrawable(ImageView imageView, String imageUrl) {
		try {
			if (LeApp.isLoadImage()) {
				ImageUtil.setDrawable(imageView, imageUrl);
			} else {
				ImageUtil.setDefaultXiaobianImage(imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * *图片加载回调接口
	 */
	public interface ImageCallback {
		void imageCanceled(String imageUrl);

	    void imageLoaded(Drawable drawable, String imageUrl);
	}
	
	public interface ImageDataCallback {
        void imageDataLoaded(byte[] bytes, String imageUrl);
    }
	
	/**
	 * Keeps the callback and the URL next to the Future, so cancelImageTask can report
	 * imageCanceled for the right URL.
	 */
	static class FutureAndCallback 
	{
		private Future future;
		private ImageCallback callback;
		private String imageUrl;

		private FutureAndCallback(Future<?> future,
				ImageCallback callback, String imageUrl) 
		{
			super();
			this.future = future;
			this.callback = callback;
			this.imageUrl = imageUrl;
		}
	}

	/**
	 * Carries a request to the handler (view, callback, URL, rect) or a result back (callback,
	 * URL, drawable); fields that a constructor does not set stay null.
	 */
	static class MessageObject 
	{
		ImageView view;
		ImageCallback callback;
		String imageUrl;
		Drawable drawable = null;
		Rect rect = null;

		public MessageObject(ImageView view, ImageCallback callback,
				String imageUrl, Rect rect) {
			super();
			this.view = view;
			this.callback = callback;
			this.imageUrl = imageUrl;
			this.drawable = null;
			this.rect = rect;
		}

		public MessageObject(ImageCallback callback, String url, Rect rect) {
			super();
			this.callback = callback;
			this.imageUrl = url;
			this.drawable = null;
			this.rect = rect;
		}

		public MessageObject(ImageCallback callback, String imageUrl,
				Drawable drawable) {
			super();
			this.view = null;
			this.callback = callback;
			this.imageUrl = imageUrl;
			this.drawable = drawable;
			this.rect = null;
		}

		public ImageCallback getCallback() {
			return callback;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public Rect getRect() {
			return rect;
		}

		public ImageView getView() {
			return view;
		}
	}
}
