/*
 * Keeps a ViewPager used with a LoopPagerAdapter positioned far from index 0, so paging can go on
 * in either direction, and it moves between pages by the shorter way around the loop. Both
 * setAdapter overloads reach setCurrentItem. When the current position is below 10, the first
 * selection is placed at realCount*100 plus the index modulo the count. Later selections add the
 * signed step from calcOffset to the current position.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.leos.appstore.utils.LogHelper;

public class LoopViewPager extends ViewPager {
    private static final String TAG = "LoopViewPager";
    
    public LoopViewPager(Context context) {
        super(context);
    }

    
    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    /**
     * Returns the signed shortest step from start to end on a ring of cnt pages, wrapping when the
     * direct distance is over half the ring. For cnt=5: start=4, end=0 gives offset 4, so it
     * returns 1 and goes forward across the wrap; start=1, end=3 gives offset -2, so it returns 2.
     */
    private int calcOffset(int start, int end, int cnt) {
        LogHelper.d(TAG, "oldIndex: " + start + " newIndex: " + end);
        int offset = start - end;
        int absOffset = Math.abs(offset);
        if (absOffset <= cnt / 2) {
            return -offset;
        }
        if (offset < 0) {
            return -(cnt - absOffset);
        }
        return cnt - absOffset;
    }
    
    /**
     * With 5 real pages this yields 500. Any other adapter type yields 0.
     */
    private int getOffsetAmount() {
        if (getAdapter() instanceof LoopPagerAdapter) {
            LoopPagerAdapter adapter = (LoopPagerAdapter)getAdapter();
            return adapter.getRealCount() * 100;
        } else {
            return 0;
        }
    }
    
    
    
    @Override
    public void setAdapter(PagerAdapter adapter) {
        setAdapter(adapter, 0);
    }


    public void setAdapter(PagerAdapter adapter, int index) {
        LogHelper.d(TAG, "setAdapter: " + adapter);
        super.setAdapter(adapter);
        LogHelper.d(TAG, "after super.setAdapter: " + adapter);
        setCurrentItem(index);
    }


    @Override
    public void setCurrentItem(int item) {
        LogHelper.d(TAG, "LoopViewPager.setCurrentItem: " + item);  
        int targetItem = item;
        int cnt = ((LoopPagerAdapter)getAdapter()).getRealCount();
        int oldItem = getCurrentItem();
        // A position under 10 is treated as the first selection. For cnt=5 and item=7, the target
        // becomes 500 + 2 = 502.
        if (oldItem < 10) {
            // first set item
            targetItem = getOffsetAmount() + targetItem % cnt;
        } else {
            int offset = calcOffset(oldItem % cnt, targetItem % cnt, cnt);
            LogHelper.d(TAG, "offset: " + offset);
            // Selecting the page already shown returns before the super call, so nothing moves.
            if (offset == 0) {
                return;
            }
            targetItem = oldItem + offset;
            // With four pages a step of ±2 is an exact tie, and in that case two arrowScroll calls
            // in that direction are made before the super call.
            if (cnt == 4) {
                if (offset == 2) {
                    arrowScroll(View.FOCUS_RIGHT);
                    arrowScroll(View.FOCUS_RIGHT);
                } else if (offset == -2) {
                    arrowScroll(View.FOCUS_LEFT);
                    arrowScroll(View.FOCUS_LEFT);
                }
            }            
        }
        LogHelper.d(TAG, "ViewPager.setCurrentItem: " + item);  
        super.setCurrentItem(targetItem);        
    }
}
