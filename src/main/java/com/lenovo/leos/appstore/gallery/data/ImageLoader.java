/*
 * Decodes thumbnails on one background looper thread shared by all instances, choosing the next
 * image by what is on screen. addPath queues an entry and maps its list position to the queue
 * index. startLoad posts this runnable; each run picks one index with getDecodeIndex, decodes it
 * into the String-keyed DataManager cache and calls the listener with the path. Failed decodes are
 * remembered and retried only when nothing else is pending. cancel wipes the queue, maps and
 * failure lists and stops notifications until resume or startLoad.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.lenovo.leos.appstore.gallery.util.Log;
import com.lenovo.leos.appstore.utils.DecodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLoader implements Runnable {
    private static final String TAG = "ImageLoader";

    private static final long waitTime = 1000;// 初始化handler是异步的，在此每次等待1秒

    ImageLoadListener mLoadListener;

    private boolean isCancel = false;

    public interface ImageLoadListener {
        public void onImageLoaded(String path);
    }

    private final static int DEFAULT_TARGETSIZE = 190;
    /**
     * Means "no entry" both for a position with nothing queued and for "nothing left to decode".
     */
    private final static int INVALIDATE_INDEX = -1;
    /**
     * Minimum span of positions scanned forward from the first visible one.
     */
    private static final int DEFAULT_PAGE_COUNT = 30;

    static Handler handler = null;

    private int mTargetWidth = 0;
    private int mTargetHeight = 0;

    private int firstVisible = 0; // 当前可见列表第一个item

    /**
     * Items per list row; setFirstVisible multiplies a row index by it.
     */
    private int step = 0;

    public ImageLoader(int targetWidth, int targetHeight, int step) {
        this.mTargetWidth = targetWidth;
        this.mTargetHeight = targetHeight;
        this.step = step;
    }

    /**
     * Entries in the order added. The list only shrinks on cancel, so the indexes stored in
     * intArray stay valid.
     */
    List<LoadImageEntry> pathQueue = new ArrayList<LoadImageEntry>();
    /**
     * booleanArray marks positions already queued; intArray maps a position to its index in
     * pathQueue.
     */
    SparseBooleanArray booleanArray = new SparseBooleanArray();
    SparseIntArray intArray = new SparseIntArray();

    /**
     * Paths that failed to decode, oldest first; failMap gives each path's queue index for the
     * retry.
     */
    List<String> loadFailList = new ArrayList<String>();
    Map<String, Integer> failMap = new HashMap<String, Integer>();

    static {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                };
                Looper.loop();
            }
        }).start();
    }

    /**
     * A zero width or height falls back to a single 190 target size. A decoded bitmap is cached
     * even after cancel, but the listener is told only when not cancelled. A null result records
     * the path and its index under the lock.
     */
    private void decode(int index, String path, int rotation) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = null;

        if (mTargetHeight == 0 || mTargetWidth == 0) {
            bitmap = DecodeUtils.decode(path, newOpts, DEFAULT_TARGETSIZE);
        } else {
            bitmap = DecodeUtils.decode(path, newOpts, mTargetWidth,
                    mTargetHeight, rotation);
        }
        if (bitmap != null) {
            DataManager.getInstance().putInCache(path, bitmap);
            if (!isCancel && mLoadListener != null) {
                mLoadListener.onImageLoaded(path);
            }
        } else {
            synchronized (this) {
                loadFailList.add(path);
                failMap.put(path, index);
            }
        }
    }

    /**
     * Called from run while holding the lock. It tries the positions forward from firstVisible,
     * then backward from firstVisible - 1, and finally the oldest failed path.
     */
    private int getDecodeIndex() {
        int decodeIndex = INVALIDATE_INDEX;

        int length = pathQueue.size();
        int first = this.firstVisible;
        Log.i("paul", "getDecodeIndex() first=" + first);
        boolean isNotFound = true;
        // Scans forward from the first visible position. Positions missing from intArray are
        // skipped.
        int end = Math.max(length, first + DEFAULT_PAGE_COUNT);
        for (int index = first; index < end; index++) {
            int myIndex = intArray.get(index, INVALIDATE_INDEX);
            if (myIndex == INVALIDATE_INDEX) {
                continue;
            }
            LoadImageEntry entry = pathQueue.get(myIndex);
            String path = entry.getFilePath();
            if (!DataManager.getInstance().existInCache(path)) {
                if (!loadFailList.contains(path)) {
                    isNotFound = false;
                    decodeIndex = myIndex;
                    break;
                }
            } else {
                // A position that is already cached is reported again during the forward scan and
                // the scan moves on; the backward scan reports nothing.
                mLoadListener.onImageLoaded(path);
            }
        }

        if (isNotFound) {
            for (int index = first - 1; index >= 0; index--) {
                int myIndex = intArray.get(index, INVALIDATE_INDEX);
                if (myIndex == INVALIDATE_INDEX) {
                    continue;
                }
                LoadImageEntry entry = pathQueue.get(myIndex);
                String path = entry.getFilePath();
                if (!DataManager.getInstance().existInCache(path)) {
                    if (!loadFailList.contains(path)) {
                        isNotFound = false;
                        decodeIndex = myIndex;
                        break;
                    }
                }
            }
        }

        if (isNotFound) {
            // 重试最早加载失败的图片
            if (loadFailList.size() > 0) {
                // Removing the path from both structures means a retry that fails again goes to
                // the end of the failure list.
                String path = loadFailList.remove(0);
                decodeIndex = failMap.remove(path);
            }
        }

        return decodeIndex;
    }

    /**
     * A position that was queued before is ignored, even with a different path, until cancel
     * clears the maps.
     */
    public synchronized void addPath(LoadImageEntry entry, int position) {
        if (!booleanArray.get(position)) {
            pathQueue.add(entry);
            int index = pathQueue.size() - 1;
            booleanArray.append(position, true);
            intArray.append(position, index);
        } else {
            Log.w("paul", "added position=" + position);
        }
    }

    public synchronized void cancel() {
        pathQueue.clear();
        booleanArray.clear();
        loadFailList.clear();
        failMap.clear();
        intArray.clear();
        isCancel = true;
    }

    public void resume() {
        isCancel = false;
    }

    @Override
    public void run() {
        // Handles one image per run. The selection is locked against addPath and cancel, while the
        // decode runs outside the lock so those calls are not held up by it.
        if (!pathQueue.isEmpty()) {
            String path = null;

            int rotation = 0;
            int decodeIndex = 0;
            synchronized (this) {
                try {
                    decodeIndex = getDecodeIndex();
                    // When nothing is selectable the run ends here; an exception during selection
                    // is logged and leaves path null, so nothing is decoded.
                    if (decodeIndex == INVALIDATE_INDEX) {
                        return;
                    }

                    LoadImageEntry entry = pathQueue.get(decodeIndex);
                    path = entry.getFilePath();
                    rotation = entry.getRotation();
                } catch (Exception e) {
                    Log.i(TAG, "ImageLoader load path exception", e);
                }
            }

            if (!TextUtils.isEmpty(path)) {
                // The cache is checked again after the lock is released; if the image is present,
                // the path is reported without decoding.
                if (DataManager.getInstance().existInCache(path)) {
                    mLoadListener.onImageLoaded(path);
                } else {
                    if (!isCancel) {
                        decode(decodeIndex, path, rotation);
                    }
                }
            }
        }
    }

    /**
     * With step 2, row 3 becomes position 6; with step 0 or 1 the value is used unchanged.
     */
    public void setFirstVisible(int first) {
        if (step > 1) {
            this.firstVisible = step * first;
        } else {
            this.firstVisible = first;
        }
    }

    public void setLoadLisitener(ImageLoadListener listener) {
        mLoadListener = listener;
    }

    /**
     * Polls every waitTime until the static handler is set, then clears the cancel flag and posts
     * this to the back of the looper's queue. Each call posts one run, which decodes at most one
     * image.
     */
    public void startLoad() {
        while (handler == null) {
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isCancel = false;
        handler.post(this);
    }
}
