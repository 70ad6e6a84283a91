/*
 * Loads image and video thumbnails off the calling thread and caches them by imageUrl. loadBitmap
 * returns a cached bitmap at once if its weak reference still holds one. Otherwise it queues a
 * task on a 15-thread pool and returns null, and the callback later receives the bitmap through a
 * Handler bound to the caller's thread. The cache map is guarded by locking on itself, and
 * loadImageFromUrl is synchronized on the loader, so thumbnail fetches run one at a time.
 */
package com.lenovo.cleanmanager.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

    public interface ImageCallback {
        public void imageLoaded(Bitmap imageBitmap, String imageUrl);
    }
    private String TAG="cmlog";
    /**
     * Weak references let the garbage collector drop cached bitmaps. An entry whose bitmap is gone
     * stays in the map and simply triggers a fresh load.
     */
    HashMap<String, WeakReference<Bitmap>> imageCache = null;
    int mFlag = 999;
    private ExecutorService executorService = Executors.newFixedThreadPool(15);

    public AsyncImageLoader() {
        imageCache = new HashMap<String, WeakReference<Bitmap>>();
    }

    public void recycleBitmap() {
    }

    public Bitmap loadBitmap(final Context context, final String imageUrl , final String type , final int id ,
            final ImageCallback callback) {
    	
        synchronized (imageCache) {
            if (imageCache.containsKey(imageUrl)) {
                WeakReference<Bitmap> softReference = imageCache.get(imageUrl);
                Bitmap bitmap = softReference.get();
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        
        // new Handler() binds to the Looper of the thread that calls loadBitmap, so that thread
        // must have a Looper, and imageLoaded runs on it.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                callback.imageLoaded((Bitmap) message.obj, imageUrl);
            }
        };
        
        Thread runnable = new Thread() {
            @Override
            public void run() {
            	Bitmap bitmap=null;
            	if(mFlag==999) {
            	  bitmap = loadImageFromUrl(context, imageUrl , type , id );
                }
                // A null or recycled bitmap is neither cached nor delivered, so the callback never
                // fires for that request.
                if( bitmap == null || bitmap.isRecycled()) return;
                synchronized (imageCache) {
                    imageCache.put(imageUrl, new WeakReference<Bitmap>(bitmap));
                }
                Message message = handler.obtainMessage(0, bitmap);
                handler.sendMessage(message);
            }
        };
        
        try {
            executorService.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * imageUrl only gates the fetch; the thumbnail is looked up by id. It is a MICRO_KIND video
     * thumbnail when type is "video" and an image thumbnail otherwise. A null imageUrl returns
     * null, and a null type with a non-null imageUrl throws.
     */
    public synchronized Bitmap loadImageFromUrl(Context context, String imageUrl , String type , int id ) {
        BitmapFactory.Options options;
        Bitmap bitmap=null;
        if (imageUrl != null) {
        	if(type.equals( "video" )) {
        		bitmap=MediaStore.Video.Thumbnails.getThumbnail( context.getContentResolver() , id , MediaStore.Video.Thumbnails.MICRO_KIND , null);
        	} else {
                options = new BitmapFactory.Options();
                options.inDither = false;
                options.inScaled = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap=MediaStore.Images.Thumbnails.getThumbnail( context.getContentResolver() , id , MediaStore.Images.Thumbnails.MICRO_KIND, options);
        	}
        }
        return bitmap;
    }
}
