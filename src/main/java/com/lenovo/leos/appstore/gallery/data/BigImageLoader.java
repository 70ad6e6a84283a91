/*
 * Decodes full-size images one per run on a single background looper thread shared by all
 * instances. push stacks an entry and remembers its ImageView by path. startLoad waits until the
 * static handler exists, then posts this runnable to the front of that thread's queue. Each run
 * pops the newest entry, decodes it unless cancelled or already cached, stores it in the
 * Path-keyed DataManager cache, and reports the path and view to the listener on the background
 * thread.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.lenovo.leos.appstore.utils.DecodeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

public class BigImageLoader implements Runnable {
    LoadListener mLoadListener;

    public interface LoadListener {
        public void onImageLoaded(Path path, ImageView view);
    }

    private Stack<LoadBigImageEntry> pathStack = new Stack<LoadBigImageEntry>();
    /**
     * Looked up by path when reporting, so a later push for the same path replaces the view that
     * gets notified.
     */
    private Map<Path,ImageView> viewMap = Collections.synchronizedMap(new HashMap<Path, ImageView>()); 
    static Handler handler = null;
    /**
     * Released once the looper thread has built handler; startLoad blocks on it so it never posts
     * to a null handler.
     */
    private static final CountDownLatch handlerReady = new CountDownLatch(1);
    private boolean isCancelled;
    private final static int DEFAULT_TARGETSIZE = 480; 
    static{
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    }  
                };
                handlerReady.countDown();
                Looper.loop();
            }
        }).start();
    }

    private int mTargetWidth = 0;
    private int mTargetHeight = 0;
    /**
     * A zero width falls back to 480 and leaves the height at 0, which makes run use the
     * width-only decode.
     */
    public BigImageLoader(int targetWidth,int targetHeight){
        if(targetWidth == 0){//确保有一个宽度值
            mTargetWidth = DEFAULT_TARGETSIZE;
        }else{
            mTargetWidth = targetWidth; 
            mTargetHeight = targetHeight;
        }
    }
    
    public void cancel(){
        isCancelled = true;
    }
    
    public void push(LoadBigImageEntry entry,ImageView view){
        pathStack.push(entry);
        viewMap.put(entry.getPath(), view);
    }
    @Override
    public void run() {  
        if (!pathStack.isEmpty()) {  
            // Stack order means the most recently pushed image is decoded first. Each run handles
            // one entry, so each push needs its own startLoad.
            LoadBigImageEntry entry = pathStack.pop();
            Path path = entry.getPath();
            int rotation = entry.getRotation();
            // A cached image is reported without decoding, even when cancelled.
            if (DataManager.getInstance().existInCache(path)) {
                if (mLoadListener != null) {
                    ImageView view = viewMap.get(path);
                    mLoadListener.onImageLoaded(path, view);
                }
            }else{
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;  
    
                Bitmap bitmap = null;
                if(!isCancelled){
                    if(mTargetHeight == 0){
                        bitmap = DecodeUtils.decode(path.getFilePath(), newOpts, mTargetWidth);
                    }else{
                        bitmap = DecodeUtils.decodeMargin(path.getFilePath(), newOpts, mTargetWidth,mTargetHeight,rotation);
                    }
                    if (bitmap != null) {  
                        DataManager.getInstance().putInCache(path, bitmap);
                        if(mLoadListener != null){
                            ImageView view = viewMap.get(path);
                            mLoadListener.onImageLoaded(path,view);
                        }
                    }
                }
            }
        }  
    }
    
    public void setLoadLisitener(LoadListener listener){
        mLoadListener = listener;
    }
    
    /**
     * Resets the cancel flag; if interrupted while waiting, it restores the interrupt status and
     * posts nothing.
     */
    public void startLoad(){
        isCancelled = false;
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        handler.postAtFrontOfQueue(this);
    }
}
