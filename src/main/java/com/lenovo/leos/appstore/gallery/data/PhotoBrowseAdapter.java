/*
 * Pages through full-size local images in a ViewPager using at most three recycled ImageViews,
 * which are kept as the container's children in position order. instantiateItem returns an
 * existing child whose position tag matches the request. Otherwise it moves the child at the far
 * end to the side being approached and rebinds it. destroyItem does nothing, so views stay
 * attached between calls. Binding uses a cached bitmap when DataManager has one; otherwise it
 * queues the view with BigImageLoader, whose callback is posted through mHandler and applied by
 * updatePathLoad.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lenovo.leos.appstore.gallery.R;
import com.lenovo.leos.appstore.gallery.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowseAdapter extends PagerAdapter implements BigImageLoader.LoadListener{    
    private static final int MSG_LOAD_BITMAP_DONE = 0;
    private static final int IMAGEVIEW_COUNT = 3;
    private List<LocalImage> mLocalImageList = null;
    private Context mContext;
    private BigImageLoader mBigImageLoader;
    LayoutInflater mInflater;
    /**
     * Views created so far, capped at IMAGEVIEW_COUNT; once it is full, instantiateItem recycles
     * container children instead of inflating new ones.
     */
    private List<ImageView> mListViews = new ArrayList<ImageView>(IMAGEVIEW_COUNT);
    private int targetWidth = 0;
    private int targetHeight = 0;
    
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_LOAD_BITMAP_DONE:
				updatePathLoad((ObjBinder)msg.obj);
				break;
			}
		};
	};
    
	public PhotoBrowseAdapter(Context context, List<LocalImage> localImages) {
        mContext = context;
        mLocalImageList = localImages;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initImageSize();
    }
	
	/**
	 * A cache hit is shown at once. On a miss, the view is paired with its entry in the loader,
	 * and updatePathLoad sets the bitmap when the load callback arrives.
	 */
	private void bindBitmap(ImageView imageView,LoadBigImageEntry entry){
		Bitmap bm = DataManager.getInstance().getBitmap(entry.getPath());
        if(bm != null){
        	imageView.setImageBitmap(bm);
        }else{
        	mBigImageLoader.push(entry, imageView);
        	mBigImageLoader.startLoad();
        }
	}
	
	private void initImageSize(){
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Resources resources = mContext.getResources();
        int mHeaderHeight = resources.getDimensionPixelSize(R.dimen.header_height);
        int mStatusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height);
        // The target size is the full display width by the display height less the header and
        // status bar heights, e.g. 1280 - 96 - 48 = 1136 on a 1280-pixel-high display.
        targetHeight = windowManager.getDefaultDisplay().getHeight();
        targetWidth = windowManager.getDefaultDisplay().getWidth();
        targetHeight = targetHeight - mHeaderHeight - mStatusBarHeight;
        mBigImageLoader = new BigImageLoader(targetWidth,targetHeight);
        mBigImageLoader.setLoadLisitener(this);
        Log.i("alex","pb.targetHeight="+targetHeight+",targetWidth=" + targetWidth);
	}
	
	/**
	 * Reads the bitmap back from the DataManager cache by path; nothing is set when the bitmap is
	 * absent or the binder is incomplete.
	 */
	final void updatePathLoad(ObjBinder obj) {
		if(obj != null && obj.path != null && obj.view != null) {
			Bitmap bitmap = DataManager.getInstance().getBitmap(obj.path);
			if(bitmap != null){
				obj.view.setImageBitmap(bitmap);
			}
		}
	}
    
    /**
     * Cancels and drops the loader and empties the image list. The list was stored by the
     * constructor without copying, so the caller's list is emptied too. Afterwards getCount
     * returns 0.
     */
    public void clear() {
        if(mBigImageLoader != null) {
            mBigImageLoader.cancel();
            mBigImageLoader = null;
        }
        if(mLocalImageList != null) {
            mLocalImageList.clear();
            mLocalImageList = null;
        }
    }
    
    /**
     * Views are never removed here, which lets instantiateItem find them again among the
     * container's children.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public void finishUpdate(View container) {}

    @Override
    public int getCount() {        
        return mLocalImageList == null ? 0 : mLocalImageList.size();
    }
    
    public LocalImage getLocalImage(int position){
		if(mLocalImageList != null && position >= 0 && position < mLocalImageList.size()){
			return mLocalImageList.get(position);
		}
		return null;
	}
    
    @Override
    public Object instantiateItem(final View container, final int position) {
    	if (container instanceof ViewGroup) {
    		ViewGroup cv = (ViewGroup)container;
    		ImageView view = null;
    		boolean addFirst = false;
    		int currentItem = -1;
    		if(cv instanceof ViewPager){
    			ViewPager vp = (ViewPager)cv;
    			currentItem = vp.getCurrentItem();
    		}
    		LocalImage localImage = mLocalImageList.get(position);
			String filePath = localImage.getFilePath();
			// The image's path key is switched to the big-image type before it serves as the
			// loader key.
			localImage.getPath().setKeyType(Path.PathType.BIGIMAGE);
			Path key = localImage.getPath();
    		if(mListViews.size() < IMAGEVIEW_COUNT){
    			view = (ImageView)mInflater.inflate(R.layout.photo_browse_item,null);
    			mListViews.add(view);
    			// While the pool is filling, a page before the current item is inserted at index
    			// 0, so children stay in position order.
    			if(position < currentItem){
    				addFirst = true;
    			}
    		}else{
    			View firstView = cv.getChildAt(0);
    			// Children 0, 2 and 1 are checked, in that order, for a position tag equal to the
    			// request; a match is returned without rebinding.
    			if(((Integer)firstView.getTag(R.id.photo_view)).intValue() == position){
    				return firstView;
    			}
    			View lastView = cv.getChildAt(2);
    			if(((Integer)lastView.getTag(R.id.photo_view)).intValue() == position){
    				return lastView;
    			}
    			View middleView = cv.getChildAt(1);
    			if(((Integer)middleView.getTag(R.id.photo_view)).intValue() == position){
    				return middleView;
    			}
    			// When no child matched but the requested position is the current item, the middle
    			// child is returned as it is.
    			if(currentItem > position){
    				//previous
    				view = (ImageView)cv.getChildAt(cv.getChildCount() - 1);
    				addFirst = true;
    			}else if(currentItem < position){
    				//next
    				view = (ImageView)cv.getChildAt(0);
    			}else{
    				//the current is position.
    				return middleView;
    			}
    			if(view != null){
    				cv.removeView(view);
    			}
    		}
	        if(view != null){
	            // The untyped tag holds the file path, and the photo_view tag holds the page
	            // position that the later tag checks read back.
	            view.setTag(filePath);
	            view.setTag(R.id.photo_view, position);
		        bindBitmap(view,new LoadBigImageEntry(key, localImage.getRotation()));
		        if(addFirst){
			        cv.addView(view,0);
		        }else{
		        	cv.addView(view);
		        }
	        }
	        return view;
    	}else{
    		return container;
    	}
    }
    
    /**
     * Rebinds each pooled view to the image at its position tag. A view whose position now lies
     * past the end of a shrunken list is detached. When at least three images remain, it takes the
     * position just before the first child's and is inserted at the front. Example: the list drops
     * from 5 to 4 with views at 2, 3 and 4; the view at 4 is removed, the first child is at 2, and
     * the view becomes position 1 at index 0.
     */
    public void invalidateViews(ViewPager container){
    	for(ImageView view:mListViews){
    		int position = ((Integer)view.getTag(R.id.photo_view)).intValue();
    		int max = mLocalImageList.size();
    		if(position >=0 && position < max){
    			LocalImage localImage = mLocalImageList.get(position);
    			Path key = localImage.getPath();
    			bindBitmap(view,new LoadBigImageEntry(key, localImage.getRotation()));
    		}else if(position >= max){
    			container.removeView(view);
    			if(max >= IMAGEVIEW_COUNT){
    				View firstView = container.getChildAt(0);
    				int firstPosition = ((Integer)firstView.getTag(R.id.photo_view)).intValue();
    				firstPosition--;
    				view.setTag(R.id.photo_view,firstPosition);
    				LocalImage localImage = mLocalImageList.get(firstPosition);
    				container.addView(view,0);
    				view.setTag(localImage.getFilePath());
    				Path key = localImage.getPath();
    				bindBitmap(view,new LoadBigImageEntry(key, localImage.getRotation()));
    			}
    		}
    	}
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {        
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {        
        return null;
    }

    @Override
    public void startUpdate(View container) {}
    
    @Override
	public void onImageLoaded(Path path,ImageView view) {
		Message msg = mHandler.obtainMessage(MSG_LOAD_BITMAP_DONE);
		ObjBinder obj = new ObjBinder();
		obj.path = path;
		obj.view = view;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	static class ObjBinder{
		Path path;
		ImageView view;

		private ObjBinder() {}
	}
    
    public void remove(int index){
    	Log.i("alex","remove index:" + index);
    }
}
