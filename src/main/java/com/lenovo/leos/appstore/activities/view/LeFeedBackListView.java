/*
 * A ListView that, after the normal ListView handling in onSizeChanged, passes each size change on
 * to one optional listener. Passing null to setOnResizeListener stops the callbacks.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LeFeedBackListView extends ListView {

    public LeFeedBackListView(Context context) {
        super(context);
    }

    public LeFeedBackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeFeedBackListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	if (mListener != null) {
    		mListener.onResize(w, h, oldw, oldh);
    	}
    }

    public interface OnResizeListener {
    	public void onResize(int w, int h,  int oldw, int oldh);
    }
    
    /**
     * Holds at most one listener, and a later set call replaces the earlier one.
     */
    private OnResizeListener mListener;
    
    public void setOnResizeListener(OnResizeListener l) {
    	mListener = l;
    }
}
