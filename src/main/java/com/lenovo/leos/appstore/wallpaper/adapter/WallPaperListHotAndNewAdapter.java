/*
 * Feeds a ListView of wallpaper thumbnails, three per row, cycling through four row layouts so the
 * grid looks irregular. getView picks a layout by position % 4 and hands the row's three image
 * views to initView. initView either shows a cached icon at once, or shows a placeholder and parks
 * the view in a weak-reference wait set. When notifyImageLoad is called, the main-thread Handler
 * reloads every parked view from the URL kept in its tag and then empties the set. Tapping a
 * thumbnail records the referer and opens the browse screen at that wallpaper's index. addData
 * appends more wallpapers through the same Handler.
 */
package com.lenovo.leos.appstore.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaper;
import com.lenovo.leos.appstore.wallpaper.activities.WallPaperBrowseActivity;
import com.lenovo.leos.appstore.wallpaper.data.ImageCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class WallPaperListHotAndNewAdapter extends BaseAdapter {
    
    private static final String TAG = "WallPaperListHotAndNewAdapter";
	Context mContext;
	final ArrayList<WallPaper> wallPaperList = new ArrayList<WallPaper>();
	private LayoutInflater inflater;
	private Drawable defaultDrawable;
	/**
	 * Path passed in at construction and set as the app referer just before the browse screen
	 * opens.
	 */
	String referer;
    private static final int rowNum = 4;
    private static final int columnNum = 3;
    
    /**
     * Gives pressed feedback by dimming the icon to alpha 80 and restoring 255 on release or
     * cancel. Returning false keeps click handling working.
     */
    private View.OnTouchListener	onTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                
                if (view instanceof ImageView) {
                    ((ImageView)view).setAlpha(80);
                }
                view.invalidate();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if (view instanceof ImageView) {
                    ((ImageView)view).setAlpha(255);
                }
                view.invalidate();
            }
            return false;
        }
    };
    
    
    private final static int    REFRESH 		 		 = 0;
    private final static int    PUSH_LIST    		     = 1;
    private final static int    NOTIFT_LOAD_IMAGE        = 2;
    
    public WallPaperListHotAndNewAdapter(Context context, List<WallPaper> list, String path) {
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.defaultDrawable = mContext.getResources().getDrawable(R.drawable.img_default);
        wallPaperList.addAll(list);
        referer = path;
    }
    
    // Image views still waiting for their icon to be loaded
    final HashSet<WeakReference<ImageView>> waitLoadImageViewSet = new HashSet<WeakReference<ImageView>>();
    
    /**
     * Stores the URL in the view's tag for the later reload, then adds the view unless the set
     * already holds a reference to this same instance. The references are weak, so the set does
     * not keep discarded rows alive.
     */
    private void addImageViewToWaitset(ImageView view, String url) {
        if (view == null) {
            return;
        }
        view.setTag(url);
        Iterator<WeakReference<ImageView>> it = waitLoadImageViewSet.iterator();
        while (it.hasNext()) {
            WeakReference<ImageView> wr = it.next();
            if (wr != null && wr.get() == view) {
                return;
            }
        }
        
        waitLoadImageViewSet.add(new WeakReference<ImageView>(view));
    }
    
    private void initView(final int index, ImageView imageView) {

		// A cell past the end of the list is blanked and removed from the wait set, so a later
		// image notification cannot paint a stale icon into a recycled row.
		if (index >= wallPaperList.size()) {
			imageView.setImageDrawable(null);
			imageView.setOnClickListener(null);
			imageView.setTag(null);
			Iterator<WeakReference<ImageView>> it = waitLoadImageViewSet.iterator();
			while (it.hasNext()) {
				WeakReference<ImageView> wr = it.next();
				if (wr != null && wr.get() == imageView) {
					it.remove();
				}
			}
			return;
		}
		LogHelper.d(TAG, "initView realPosition:" + index);
		final WallPaper wallPaper = wallPaperList.get(index);
		if (wallPaper == null) {
			return;
		}
		imageView.setWillNotCacheDrawing(true);
		String iconURL = wallPaper.getIcon();
		Bitmap bitmap = ImageCenter.getBitmapFromCache(iconURL, null);
		// A recycled bitmap cannot be drawn, so it is treated like a cache miss.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setTag(iconURL);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(defaultDrawable);
			addImageViewToWaitset(imageView, iconURL);
		}
        imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LeApp.setReferer(referer);
                
                
                
                Intent intent = new Intent(mContext, WallPaperBrowseActivity.class);
                // The browse screen receives the full list plus the tapped index, so it can page
                // from this wallpaper to its neighbours.
                intent.putExtra("browse_position", index);
                intent.putParcelableArrayListExtra("browse_uri_list", wallPaperList);
                mContext.startActivity(intent);
                
            }
        });
        
        imageView.setOnTouchListener(onTouchListener);
	}

	/**
	 * The handler runs on the main looper, so list appends and view reloads happen on the UI
	 * thread.
	 */
	private Handler adapterHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case REFRESH:
				notifyDataSetChanged();
				break;
			case PUSH_LIST: {
				List<WallPaper> newList = (List<WallPaper>) msg.obj;
				wallPaperList.addAll(newList);
				notifyDataSetChanged();
				break;
			}
			case NOTIFT_LOAD_IMAGE: {
			    Iterator<WeakReference<ImageView>> it = waitLoadImageViewSet.iterator();
			    while(it.hasNext()) {
			        WeakReference<ImageView> wr = it.next();
			        if(wr!=null) {
			            ImageView iv = wr.get();
			            if(iv!=null) {
			                String url = (String) iv.getTag();
			                // The URL comes from the tag set when the view was parked, and every
			                // bind rewrites that tag, so the view gets the icon of the wallpaper
			                // it currently shows.
			                ImageCenter.setDrawable(iv, url,null,null);
			            }
			        }
			    }
			    // The set is cleared after one pass, so each view waits for exactly one
			    // notification and must be parked again by a later bind.
			    waitLoadImageViewSet.clear();
			    break;
			}
			}
		}
	};

	private void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		adapterHandler.sendMessage(msg);
	}

	public void addData(List<WallPaper> dataList) {
	    if(dataList!=null)
        sendMessage(PUSH_LIST, dataList);
	}

	@Override
	public int getCount() {
		int dataSize = 0;
		int size = 0;
		if (!wallPaperList.isEmpty()) {
			dataSize = wallPaperList.size();
			// Rows are the wallpaper count divided by three, rounded up: 7 wallpapers give (7 + 2)
			// / 3 = 3 rows, with one wallpaper in the last. Up to three wallpapers make one row.
			if (dataSize <= columnNum) {
			    size = 1;
			} else {
			    size = (dataSize + columnNum - 1) / columnNum;
			}
		}
		return size;
	}

	@Override
	public Object getItem(int index) {
		return wallPaperList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override  
    public int getViewTypeCount() {  
        // Four view types keep a separate recycle pool for each row layout, so a convertView
        // handed back always matches the layout chosen for its position.
        return rowNum;  
    }  
      
    @Override  
    public int getItemViewType(int position) {  
        return position % getViewTypeCount();  
    } 

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LogHelper.d(TAG, "getView position:" + position);
        View intiView = convertView;
        if (intiView == null) {
            // Types 1 and 3 share the second layout, so position 5 (type 1) and position 7 (type
            // 3) both use it. Every layout is expected to hold the three first_row image views.
            int type = position % rowNum;
            if (type == 0) {
                intiView = inflater.inflate(R.layout.list_item_irregular_one, null);
            } else if (type == 1) {
                intiView = inflater.inflate(R.layout.list_item_irregular_two, null);
            } else if (type == 2) {
                intiView = inflater.inflate(R.layout.list_item_irregular_three, null);
            } else if (type == 3) {
                intiView = inflater.inflate(R.layout.list_item_irregular_two, null);
            }
        }
        if (intiView != null) {

            // For example, row 2 uses wallpapers 6, 7 and 8. Cells past the end of the list are
            // cleared.
            final int offset = position * columnNum;

            initView(offset, (ImageView)intiView.findViewById(R.id.first_row_first));
            int index = offset + 1;
            initView(index, (ImageView)intiView.findViewById(R.id.first_row_second));
            index += 1;
            initView(index, (ImageView)intiView.findViewById(R.id.first_row_third));
        }
        return intiView;
    }

    public void notifyImageLoad() {
        // Posts to the handler instead of touching views directly, so this may be called from any
        // thread while the reload happens on the UI thread.
        adapterHandler.obtainMessage(NOTIFT_LOAD_IMAGE).sendToTarget();
    }
}
