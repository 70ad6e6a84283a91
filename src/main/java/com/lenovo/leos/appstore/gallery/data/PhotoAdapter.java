/*
 * Shows an album's local images as a grid of list rows, three PhotoImageView cells per row, with
 * an optional trailing add cell that opens the album's add-tutor intent. getView maps row n to
 * image indexes 3n to 3n+2 and fills each cell through setLocalImage. setLocalImage queues
 * uncached thumbnail paths in pathLoad, and getView then hands those paths to the ImageLoader.
 * When the loader reports a path, onImageLoaded posts it to mHandler, so updateImage runs on the
 * handler's thread and refreshes the cell tagged with that path. Every row holder ever created
 * stays in mHolderList, which updateImage and invalidateEditModel scan to reach live cells.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lenovo.leos.appstore.gallery.R;
import com.lenovo.leos.appstore.gallery.util.Log;
import com.lenovo.leos.appstore.gallery.view.HorizontalSplitLayout;
import com.lenovo.leos.appstore.gallery.view.PhotoImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PhotoAdapter extends ImageObjectAdapter implements ImageLoader.ImageLoadListener{
	/**
	 * Cells per row: getCount divides the cell total by it, and getView multiplies the row
	 * position by it to get the row's first image index.
	 */
	private static final int COLUMN_COUNT = 3;
	private static final int HEIGHT_MAX_COUNT = 4;
	private static final int MSG_LOAD_BITMAP_DONE = 0;
	Context mContext;	
	Album mAlbum;
	LayoutInflater mInflater;
	ImageLoader mImageLoader;
	/**
	 * Thumbnail entries gathered for the row being bound; each getView clears it, and
	 * loadImageByPath then hands its entries to the loader.
	 */
	private List<LoadImageEntry> pathLoad = new ArrayList<LoadImageEntry>();
	/**
	 * Holders of every row view inflated so far, in creation order; nothing removes entries, so
	 * recycled rows stay reachable for updateImage and invalidateEditModel.
	 */
	private List<PhotoViewHolder> mHolderList = new ArrayList<PhotoViewHolder>();
	private int iconWidth = 0;
	private int iconHeight = 0;
	/**
	 * The cell most recently bound as the add cell; updateImage makes it visible again once the
	 * other cells have loaded.
	 */
	PhotoImageView tutorView;
	
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that creates the adapter; onImageLoaded relies on this to move loader callbacks there before
	 * any view is touched.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_LOAD_BITMAP_DONE:
				updateImage((String)msg.obj);
				break;
			}
		};
	};
	
	public PhotoAdapter(Context context, Album album){
		this.mContext = context;
		this.mAlbum = album;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}
	
	private void init(){
		WindowManager mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);	
		Resources resources = mContext.getResources();
		int mListViewMargin = resources.getDimensionPixelSize(R.dimen.list_view_item_margin);
		// Cell width is the display width less both side margins, split three ways, minus 2
		// pixels; height is that width less a quarter. Example: width 720 and margin 12 give
		// (720-24)/3-2 = 230 and 230-57 = 173.
		iconWidth = (mWindowManager.getDefaultDisplay().getWidth() - mListViewMargin * 2) / COLUMN_COUNT - 2;
		iconHeight = iconWidth - iconWidth/4;
		Log.i("alex","PhotoAdapter.iconwidth=" + iconWidth + ",iconHeight=" + iconHeight);
		mImageLoader = new ImageLoader(iconWidth,iconHeight,3);
		mImageLoader.setLoadLisitener(this);
	}
	
	/**
	 * Hands each queued entry to the loader, numbering them consecutively from start, the row's
	 * first image index, and calls startLoad after each one.
	 */
	private void loadImageByPath(int start){
		for(LoadImageEntry loadItem:pathLoad){
			mImageLoader.addPath(loadItem, start++);
			mImageLoader.startLoad();
		}
	}
	
    private void setEditPhotoImageViewModel(PhotoImageView photoImageView, boolean isEditModel) {
        if (photoImageView != null) photoImageView.setEditViewModel(isEditModel);
    }
    
    /**
     * Used for the last row holder: a cell showing the add image is forced out of edit mode, and
     * any other cell follows the adapter's current edit mode.
     */
    private void setEditViewModelCheckAddTutor(PhotoImageView photoImageView) {
        if (photoImageView != null) {
            if (!photoImageView.getAddTutor()) {
                photoImageView.setEditViewModel(isEditViewModel);
            } else {
                photoImageView.setEditViewModel(false);
            }
        }
    }
    
	/**
	 * Three cases decide a cell. A valid index into mImageObjectList shows that image. The index
	 * just past the list shows the add cell when the album has one. Anything else is made
	 * invisible, so a short last row keeps its layout. Example: with 7 images and an add cell, the
	 * third row covers indexes 6, 7 and 8, which become an image, the add cell and a hidden cell.
	 */
	private void setLocalImage(PhotoImageView photoImageView, int position){
		if(mImageObjectList != null && 
				position < mImageObjectList.size() &&
				position >= 0 &&
				mImageObjectList.get(position) != null){
			LocalImage img = (LocalImage) mImageObjectList.get(position);
			String filePath = img.getThumbnailFilePath();
			// Only thumbnails absent from the DataManager cache are queued for loading.
			if(!DataManager.getInstance().existInCache(filePath)){
				pathLoad.add(new LoadImageEntry(filePath,img.getRotation()));
			}
			photoImageView.setAddTutor(false);
			// updateImage matches loaded paths against this tag. The bitmap is cleared so that a
			// recycled cell does not keep the previous image.
			photoImageView.setTag(filePath);
			photoImageView.setBitmap(null);
			photoImageView.setLocalImage(img, mAlbum.getBucketId(), position);
			photoImageView.setVisibility(View.VISIBLE);
		}else if(mAlbum.hasAddTutorPhoto() && 
				position == mImageObjectList.size()){
			Drawable d = mContext.getResources().getDrawable(R.drawable.add);
			Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
			// The add drawable is rescaled only when its size differs from the cell; it is scaled
			// to the cell width and to 4 pixels less than the cell height.
			if(bitmap.getWidth() != iconWidth || 
					bitmap.getHeight() != iconHeight){
				bitmap = Bitmap.createScaledBitmap(bitmap,iconWidth,iconHeight - 4,false);
			}
			photoImageView.setBitmap(bitmap);
			photoImageView.setAddTutor(true);
			photoImageView.setEditModel(false);
			// Clicks open the add-tutor activity only when the adapter is not in edit mode.
			photoImageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!isEditViewModel){
						Intent intent = mAlbum.getAddTutorIntent();
						mContext.startActivity(intent);
					}
				}
			});
			photoImageView.setVisibility(View.VISIBLE);
			// The empty tag marks this cell as the add cell; updateImage checks for it before
			// making tutorView visible.
			photoImageView.setTag("");
			tutorView = photoImageView;
			tutorView.invalidate();
		}else{
			photoImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void clear() {
		mImageLoader.cancel();
	}
    
	@Override
	public int getCount() {
		if(mImageObjectList != null){
	        int totalCount = mImageObjectList.size();
	        if(mAlbum.hasAddTutorPhoto()) {
	            totalCount++;
	        }
	        if(totalCount == 0) {
	            return 0;
	        }
	        if(totalCount > 0 && totalCount < COLUMN_COUNT) {
	            return 1;
	        } else {
	            int count = totalCount / COLUMN_COUNT;
	            if(totalCount % COLUMN_COUNT > 0) {
	                count++;
	            }
	            return count;
	        }
		}else{
			return 0;
		}
	}
    
	/**
	 * Rows carry no item object or stable id: getItem returns null and getItemId returns 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoImageView leftView = null;
		PhotoImageView centerView = null;
		PhotoImageView rightView = null;
		// A new row gets three cells sized to iconHeight, each reporting selection changes to this
		// adapter. Its holder is stored both as the row's tag and in mHolderList.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.album_row_item,null);
			HorizontalSplitLayout hsl = (HorizontalSplitLayout)convertView;
			hsl.setViewHeight(iconHeight);
			hsl.setFixedColumn(COLUMN_COUNT);
			leftView = new PhotoImageView(mContext);
			centerView = new PhotoImageView(mContext);
			rightView = new PhotoImageView(mContext);
			leftView.setViewHeight(iconHeight);
			centerView.setViewHeight(iconHeight);
			rightView.setViewHeight(iconHeight);
			leftView.setEditModel(isEditViewModel);
			centerView.setEditModel(isEditViewModel);
			rightView.setEditModel(isEditViewModel);
			hsl.addView(leftView);
			hsl.addView(centerView);
			hsl.addView(rightView);
            leftView.setOnSelectedChangedListener(this);
            centerView.setOnSelectedChangedListener(this);
            rightView.setOnSelectedChangedListener(this);
			
			PhotoViewHolder holder = new PhotoViewHolder();
			holder.setFirstView(leftView);
			holder.setSecondView(centerView);
			holder.setThirdView(rightView);
			hsl.setTag(holder);
			mHolderList.add(holder);
		}else{
			// A recycled row reuses its holder's cells. reset clears their earlier state before
			// rebinding, and edit mode is applied again because it may have changed since the row
			// was built.
			PhotoViewHolder holder = (PhotoViewHolder) convertView.getTag();
			leftView = holder.getFirstView();
			centerView = holder.getSecondView();
			rightView = holder.getThirdView();
			leftView.reset();
			centerView.reset();
			rightView.reset();
            leftView.setEditModel(isEditViewModel);
            centerView.setEditModel(isEditViewModel);
            rightView.setEditModel(isEditViewModel);
		}
		
		// pathLoad is emptied first, so that only this row's uncached thumbnails go to the loader.
		int start = COLUMN_COUNT * position;
		pathLoad.clear();
        setLocalImage(leftView, start);
        setLocalImage(centerView, start + 1);
        setLocalImage(rightView, start + 2);
		loadImageByPath(start);
		return convertView;
	}
	
	@Override
    protected void invalidateEditModel() {
        if(mHolderList == null || mHolderList.size() == 0) {
            return ;
        }
        int size = mHolderList.size();
        for(int i = 0; i < size -1; i++) {
            PhotoViewHolder item = mHolderList.get(i);
            setEditPhotoImageViewModel(item.getFirstView(), isEditViewModel);
            setEditPhotoImageViewModel(item.getSecondView(), isEditViewModel);
            setEditPhotoImageViewModel(item.getThirdView(), isEditViewModel);
        }
        PhotoViewHolder item = mHolderList.get(size - 1);
        setEditViewModelCheckAddTutor(item.getFirstView());
        setEditViewModelCheckAddTutor(item.getSecondView());
        setEditViewModelCheckAddTutor(item.getThirdView());
    }

    @Override
    public boolean isSelectedAll() {
        // Compares against the image count only, so the add cell never counts toward having
        // everything selected.
        return mImageObjectList.size() == getSelectedCount();
    }

	@Override
	public List<ImageObject> loadData() {
		int count = mAlbum.getCount();
		if(count == 0){
			mAlbum.loadCountSize();
			count = mAlbum.getCount();
		}
		List<ImageObject> objectList = new ArrayList<ImageObject>();
		List<ImageObject> data = mAlbum.getLocalImage(0,count);
		if(data.size() != count){
			mAlbum.loadCountSize();
			count = mAlbum.getCount();
		}
		for(int i=0;i<count && i<data.size();i++){
			objectList.add(data.get(i));
		}
		return objectList;
	}

	@Override
	public void onImageLoaded(String path) {
		// The path is posted rather than applied here, so updateImage touches views only on the
		// handler's thread.
		Message msg = mHandler.obtainMessage(MSG_LOAD_BITMAP_DONE);
		msg.obj = path;
		mHandler.sendMessage(msg);
	}

	@Override
	public List<ImageObject> reLoadData() {
		return null;
	}

	@Override
	public void refreshData() {
		mAlbum.loadCountSize();
		Set<ImageObject> tmpSelectedSet = getSelectedSet();
		Iterator<ImageObject> itor = tmpSelectedSet.iterator();
		String  thumbnailFilePath;
		DataManager dm = DataManager.getInstance();
		ImageObject object;
		while(itor.hasNext()){
			object = itor.next();
			thumbnailFilePath = ((LocalImage)object).getThumbnailFilePath();
			dm.removeBitmap(thumbnailFilePath);
			remove(object);
			mImageObjectList.remove(object);
		}
		if(mImageObjectList.size() == 0){
			String bucketId = mAlbum.getBucketId();
			Intent intent = new Intent("intent.action.remove.album.broadcast");
			intent.putExtra("key.remove.bucket.id", bucketId);
			mContext.sendBroadcast(intent);
		}
		tmpSelectedSet.clear();
	}

	@Override
	public void resume() {
		mImageLoader.resume();
	}

	@Override
	public void setFirstVisible(int firstVisible) {
		super.setFirstVisible(firstVisible);
		if(mImageLoader != null){
			mImageLoader.setFirstVisible(firstVisible);
		}
	}

	public void updateImage(String path){
		// Within each holder, only the first cell whose tag equals the path is refreshed. All
		// holders are scanned because recycled rows and current rows share the list.
		for(PhotoViewHolder holder:mHolderList){
			if(path.equals(holder.firstView.getTag())){
				holder.firstView.updateImage();
			}else if(path.equals(holder.secondView.getTag())){
				holder.secondView.updateImage();
			}else if(path.equals(holder.thirdView.getTag())){
				holder.thirdView.updateImage();
			}
		}
		
		// While the add cell is hidden, it is made visible only after the image cells reached by
		// the scan below have all loaded.
		if(tutorView != null && tutorView.getVisibility() == View.INVISIBLE){
			//judge whether the first screen loaded?
			int totalCount = mImageObjectList.size();
			boolean firstScreenLoaded = true;
			// globalIndex counts the cells visited across holders. Because of the post-increment
			// check, the scan ends after the cell whose index equals the image count, so cells
			// past the add slot are skipped. break abc leaves the whole block as soon as an
			// unloaded cell other than tutorView is found.
			int globalIndex = 0;
			abc: {
				for(PhotoViewHolder holder:mHolderList){
					PhotoImageView item = holder.firstView;
					if(item != null && item != tutorView && !item.isImageLoaded()){
						firstScreenLoaded = false;
						break abc;
					}
					if(globalIndex++ == totalCount){
						break;
					}
					item = holder.secondView;
					if(item != null && item != tutorView && !item.isImageLoaded()){
						firstScreenLoaded = false;
						break abc;
					}
					if(globalIndex++ == totalCount){
						break;
					}
					item = holder.thirdView;
					if(item != null && item != tutorView && !item.isImageLoaded()){
						firstScreenLoaded = false;
						break abc;
					}
					if(globalIndex++ == totalCount){
						break;
					}
				}
			}
			
			// The tag must still be the empty string set for the add cell; a tutorView since
			// rebound to an image carries a path instead and is left as it is.
			Object obj = tutorView.getTag();
			if(firstScreenLoaded && obj instanceof String){
				if(TextUtils.isEmpty((String)obj)){
					tutorView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Holds a row's three cells, so that a recycled row view and updateImage can reach them
	 * without searching the layout.
	 */
	private static class PhotoViewHolder{
		private PhotoImageView firstView;
		private PhotoImageView secondView;
		private PhotoImageView thirdView;
		
		public PhotoImageView getFirstView() {
			return firstView;
		}
		public PhotoImageView getSecondView() {
			return secondView;
		}
		public PhotoImageView getThirdView() {
			return thirdView;
		}
		public void setFirstView(PhotoImageView firstView) {
			this.firstView = firstView;
		}
		public void setSecondView(PhotoImageView secondView) {
			this.secondView = secondView;
		}
		public void setThirdView(PhotoImageView thirdView) {
			this.thirdView = thirdView;
		}
	}
}
