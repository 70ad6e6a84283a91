/*
 * Displays a single floor list inside a relative layout by wrapping an inflated item layout, which
 * holds a FloorsView, in a TriangleFloorView. setFloorsValue detaches existing children and takes
 * a wrapper from the holder cache or builds a new one. It attaches that wrapper, then forwards
 * binder, holder and value to the FloorsView in that order. The binder and holder setters only
 * store references, so both must be called before setFloorsValue.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lenovo.leos.appstore.R;

import java.util.ArrayList;
import java.util.List;

public class TriangleFloorsView extends RelativeLayout {

    private TriangleFloorViewHolder viewHolder = new TriangleFloorViewHolder();

    private FloorsView.FloorViewHolder floorViewHolder;
    private FloorsView.FloorBinder floorBinder;
	/**
	 * Set by the first setFloorsValue call; after that the method returns at once, so only the
	 * first value is ever bound.
	 */
	private boolean init;

    public TriangleFloorsView(Context context) {
        super(context);
		init = false;
    }

    public TriangleFloorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init = false;
    }

    private TriangleFloorView getTriangleFloorView() {
        TriangleFloorView child = viewHolder.getTriangleFloorView(this);
        if (child == null) {
            child = new TriangleFloorView(getContext());
            View floorContent = createFloorContentView(child);
            // Content inflated with a null root normally has no layout params, so the fill-width,
            // wrap-height default is used.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floorContent.getLayoutParams();
            if (lp == null) {
              	lp = new FrameLayout.LayoutParams(
				  		FrameLayout.LayoutParams.FILL_PARENT, 
						FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            child.addFloorsView(floorContent, lp);
        }
        return child;
    }

    public View createFloorContentView(ViewGroup floorGallery) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.triangle_floors_item, null);
        return view;
    }

    public void setFloorBinder(FloorsView.FloorBinder floorBinder) {
        this.floorBinder = floorBinder;
    }

    public void setFloorViewHolder(FloorsView.FloorViewHolder holder) {
        this.floorViewHolder = holder;
    }

    public void setFloorsValue(Object value) {
  		if (init) {
		 	return;
		}
		init = true;
        // 分离Layout中的所有view
        detachAllViewsFromParent();
        // 重新生成后绑定
        View child = getTriangleFloorView();
        // 重新layout
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // A new wrapper has no params yet; a cached one may keep the params from its earlier
        // attachment.
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // addViewInLayout skips requestLayout, so the invalidate at the end is what asks for a
        // redraw.
        addViewInLayout(child, 0, lp);
        FloorsView floor = ((TriangleFloorView) child).getFloorsView();
        floor.setFloorBinder(floorBinder);
        floor.setFloorViewHolder(floorViewHolder);
        floor.setFloorsValue(value);
        invalidate();
    }


    public static class TriangleFloorViewHolder {

        private List<TriangleFloorView> floorCache = new ArrayList<>();

        public TriangleFloorView getTriangleFloorView(TriangleFloorsView parent) {
            // Removes and returns the oldest cached wrapper so it is not handed out twice; null on
            // an empty cache makes the caller build a new one.
            return floorCache.size() > 0 ? floorCache.remove(0) : null;
        }

        /**
         * Empties the cache, refills it with the parent's children and then detaches them.
         */
        public void recycleFloorView(TriangleFloorsView parent) {
            floorCache.clear();
            for (int i = 0, count = parent.getChildCount(); i < count; i++) {
                View tfv = parent.getChildAt(i);
                // Children of other types are detached too but not cached.
                if (tfv instanceof TriangleFloorView) {
                    floorCache.add((TriangleFloorView) tfv);
                }
            }
            parent.detachAllViewsFromParent();
        }
    }

    public static class TriangleFloorView extends FrameLayout {

        private FloorsView floorsView;

        public TriangleFloorView(Context context) {
            super(context);
            setClickable(true);
            setFocusable(true);
        }


        public void addFloorsView(View view, LayoutParams lp) {
            addView(view, lp);
            // Looked up by id inside the inflated content; getFloorsView returns null before this
            // runs or if the layout lacks that id.
            floorsView = (FloorsView) view.findViewById(R.id.floorsView2);
        }
    
        public FloorsView getFloorsView() {
            return floorsView;
        }


    }

}
