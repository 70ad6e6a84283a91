/*
 * Feeds a ListView of wallpaper categories laid out two per row, where each cell is an icon with a
 * name and a tap opens the container screen for that category. getView maps row n to list indices
 * 2n and 2n+1 and hands each half of the row to initView, which either hides a cell past the end
 * or binds it. New categories arrive through addData. A Handler appends them on the main thread
 * and then asks the list to redraw. A shared touch listener dims a pressed icon as feedback.
 */
package com.lenovo.leos.appstore.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.TextView;

import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaperContainer;
import com.lenovo.leos.appstore.wallpaper.WallPaperType;
import com.lenovo.leos.appstore.wallpaper.data.ImageCenter;
import com.lenovo.leos.appstore.wallpaper.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class WallPaperCategoryListAdapter extends BaseAdapter {
    
    Context					mContext;
    /**
     * This is the adapter's own copy of the categories, and only the constructor and the handler
     * append to it, so later changes to a caller's list are not seen here. The constructor needs a
     * non-null list.
     */
    final List<WallPaperType>		wallPaperTypeList		= new ArrayList<WallPaperType>();
    private LayoutInflater	inflater;
    private Drawable		defaultDrawable;

    /**
     * Dims the icon to alpha 80 on press and restores 255 on release or cancel. Returning false
     * leaves the event to the view, so its click listener still fires.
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
    private final static int    PUSH_LIST    		 = 1;
    
    public WallPaperCategoryListAdapter(Context context, List<WallPaperType> list) {
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.defaultDrawable = mContext.getResources().getDrawable(R.drawable.img_default);
        wallPaperTypeList.addAll(list);
    }
    
    private void initView(int index, View parentView) {
        
        // Indices past the end are skipped. With an odd count, the right cell of the last row is
        // hidden.
        if (index >= wallPaperTypeList.size()) {
            parentView.setVisibility(View.INVISIBLE);
            return;
        }
        
        parentView.setVisibility(View.VISIBLE);
        final WallPaperType wallPaperType = wallPaperTypeList.get(index);
        ImageView imageView = null;
        TextView textView = null;
        // The same initializer serves both halves of a row, and the container's id decides which
        // icon and name children get bound.
        if (parentView.getId() == R.id.left) {
            imageView = (ImageView) parentView.findViewById(R.id.leftIcon);
            textView = (TextView) parentView.findViewById(R.id.leftName);
        } else {
            imageView = (ImageView) parentView.findViewById(R.id.rightIcon);
            textView = (TextView) parentView.findViewById(R.id.rightName);
        }
        Rect queueBounds = Tools.getWallPaperIconRect(mContext);
        // The icon height and the bounds handed to ImageCenter come from the same rectangle, so
        // the image is sized to the slot it loads into.
        imageView.getLayoutParams().height = queueBounds.height();
        ImageCenter.setDrawable(imageView, wallPaperType.getIconAdr(), defaultDrawable, queueBounds);
        textView.setText(wallPaperType.getName());
        textView.setVisibility(View.VISIBLE);
        
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WallPaperContainer.class);
                intent.putExtra("wallPaperType", wallPaperType);
                mContext.startActivity(intent);
            }
        });
        imageView.setOnTouchListener(onTouchListener);
    }
    

    /**
     * The handler is bound to the main looper, so list changes and notifyDataSetChanged run on the
     * UI thread whichever thread posted the message.
     */
    private Handler adapterHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {                        
                case REFRESH: {
                    notifyDataSetChanged();
                    break;
                }
                case PUSH_LIST: {
                    List<WallPaperType> newList = (List<WallPaperType>)msg.obj;                    
                    wallPaperTypeList.addAll(newList);
                    notifyDataSetChanged();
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
    
    /**
     * A null list is ignored; otherwise the append is deferred to the handler rather than done
     * here.
     */
    public void addData(List<WallPaperType> dataList) {
        if(dataList!=null)
        sendMessage(PUSH_LIST, dataList);
    }
    
    // Two categories are shown per row
    @Override
    public int getCount() {
        int count = 0;
        if (!wallPaperTypeList.isEmpty()) {
            int dataSize = wallPaperTypeList.size();
            int verticalCount = 2;
            int horizontalCount = dataSize >> 1;
            // This is the number of rows rounded up: 5 categories give 5 >> 1 = 2 full rows plus 5
            // % 2 = 1 partial row, so 3 rows.
            count = horizontalCount + dataSize % verticalCount;
        }
        return count;
    }

    @Override
    public Object getItem(int index) {
        return wallPaperTypeList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }
    
    @Override
    public View getView(int position, View parentView, ViewGroup parent) {

        if (parentView == null) {
            parentView = inflater.inflate(R.layout.list_item_double, null);

        }

        // Row 3 binds indices 6 and 7. Both cells are rebound every time, so a recycled row never
        // keeps the previous row's categories.
        final int leftIndex = position << 1;

        initView(leftIndex, parentView.findViewById(R.id.left));
        int rightIndex = leftIndex + 1;
        initView(rightIndex, parentView.findViewById(R.id.right));
        return parentView;
    }
}
