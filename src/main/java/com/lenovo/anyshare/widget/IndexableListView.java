/*
 * Extends ListView with an optional header view drawn over the top rows and an optional
 * fast-scroll overlay. The header is measured in onMeasure and placed in onLayout.
 * updatePinnedHeader then moves it according to a state the adapter reports for the first visible
 * row, and dispatchDraw paints it after the rows when that state makes it visible.
 * setFastScrollEnabled creates or releases a FastScrollOverlay; draw paints it over everything,
 * and onTouchEvent offers it each touch before the gesture detector and normal list handling. The
 * adapter passed to setAdapter must also implement PinnedHeaderAdapter.
 */
package com.lenovo.anyshare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.anyshare.FastScrollOverlay;
import com.lenovo.anyshare.ListGestureListener;
import com.lenovo.anyshare.PinnedHeaderAdapter;

public class IndexableListView extends ListView {
    /**
     * Same object as the list adapter, cast in setAdapter. Once a header view exists,
     * updatePinnedHeader dereferences it with no null check, so an adapter must be set before the
     * header is laid out.
     */
    private PinnedHeaderAdapter pinnedAdapter;
    /**
     * Set by updatePinnedHeader and read by dispatchDraw to decide whether the header is painted
     * this frame.
     */
    private boolean pinnedHeaderVisible;
    private View pinnedHeaderView;
    /**
     * Header size from the last onMeasure, reused by every layout call on the header.
     */
    private int pinnedWidth, pinnedHeight;
    /**
     * Keeps the fast-scroll setting here; isFastScrollEnabled and onTouchEvent read this flag
     * instead of the ListView state.
     */
    private boolean fastScroll = false;
    private FastScrollOverlay fastScrollOverlay = null;
    private GestureDetector gestureDetector = null;

    public IndexableListView(final Context context) {
        super(context);
    }

    public IndexableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run only after super returns, and they reset fastScroll and
        // fastScrollOverlay. So the android fastScrollEnabled attribute (default false) is read
        // again here and applied through the overriding setter.
        fastScroll = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
                "fastScrollEnabled", false);
        setFastScrollEnabled(fastScroll);
    }

    public IndexableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Same re-read as the two-argument constructor: the attribute is applied after field
        // initializers have run.
        fastScroll = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
                "fastScrollEnabled", false);
        setFastScrollEnabled(fastScroll);
    }

    /**
     * Returns null whenever fast scroll is off, since disabling drops the overlay.
     */
    public static FastScrollOverlay getFastScrollOverlay(final IndexableListView list) {
        return list.fastScrollOverlay;
    }

    /**
     * Does nothing until a header view is set. The adapter's state decides placement: 0 hides the
     * header, 1 pins it at the top at full opacity, and 2 moves it with the bottom of the first
     * visible row. Any other value leaves the previous visibility and position unchanged.
     */
    public void updatePinnedHeader(final int firstVisItem) {
        if (pinnedHeaderView == null) {
            return;
        }

        final int state = pinnedAdapter.getPinnedHeaderState(firstVisItem);

        switch (state) {
            case 0: {
                pinnedHeaderVisible = false;
                break;
            }
            case 1: {
                pinnedAdapter.configurePinnedHeader(pinnedHeaderView, firstVisItem, 255);
                // The header is laid out again only when it has moved, so an unchanged header
                // costs no layout call.
                if (pinnedHeaderView.getTop() != 0) {
                    pinnedHeaderView.layout(0, 0, pinnedWidth, pinnedHeight);
                }
                pinnedHeaderVisible = true;
                break;
            }
            case 2: {
                View child = getChildAt(0);
                int bottom = child.getBottom();
                int itemHeight = pinnedHeaderView.getHeight();
                int y;
                int alpha;
                // When the first row's bottom is above the header's height, the header is pushed
                // up and faded by the same share. Example: itemHeight 40 and bottom 30 give y =
                // -10 and alpha 255*30/40 = 191; bottom 0 gives y = -40 and alpha 0.
                if (bottom < itemHeight) {
                    y = (bottom - itemHeight);
                    alpha = 255 * (itemHeight + y) / itemHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }
                pinnedAdapter.configurePinnedHeader(pinnedHeaderView, firstVisItem, alpha);
                if (pinnedHeaderView.getTop() != y) {
                    pinnedHeaderView.layout(0, y, pinnedWidth, pinnedHeight + y);
                }
                pinnedHeaderVisible = true;
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The header is drawn after the rows so it covers them. It is not a real child, so
        // drawChild is called with it directly.
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible) {
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        // The overlay is drawn after the whole list, scrollbars included, so it sits on top.
        super.draw(canvas);

        if (fastScrollOverlay != null) {
            fastScrollOverlay.draw(canvas);
        }
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Always claiming the touch stream means rows never receive touch events directly. Every
        // event reaches this view's onTouchEvent, where the overlay, gesture detector and ListView
        // handling see it.
        return true;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        super.onLayout(changed, l, t, r, b);
        // The header is reset to the top before its state is recomputed, so cases 1 and 2 compare
        // against a fresh position after the list itself was laid out.
        if (pinnedHeaderView != null) {
            pinnedHeaderView.layout(0, 0, pinnedWidth, pinnedHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // The header is measured with the list's own specs, and the result is cached for the
            // layout calls.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedWidth = pinnedHeaderView.getMeasuredWidth();
            pinnedHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fastScrollOverlay != null) {
            fastScrollOverlay.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean result;
        // Events the overlay consumes go nowhere else; otherwise the gesture detector and the
        // ListView both see the same event. The detector is created on the first event the overlay
        // does not take.
        if (!fastScroll || fastScrollOverlay == null || !fastScrollOverlay.onTouchEvent(event)) {
            // Fall back to the normal touch handling
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(getContext(), new ListGestureListener(this));
            }
            gestureDetector.onTouchEvent(event);
            result = super.onTouchEvent(event);
        } else {
            // The fast scroll thumb handled the event
            result = true;
        }
        return result;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException if the adapter does not implement PinnedHeaderAdapter. The
        // adapter is forwarded only to an overlay that already exists.
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
        if (fastScrollOverlay != null) {
            fastScrollOverlay.setAdapter(adapter);
        }
    }

    @Override
    public final void setFastScrollEnabled(final boolean enabled) {
        fastScroll = enabled;
        // Repeated enables reuse the existing overlay. Disabling releases it, and a later enable
        // creates a new one.
        if (fastScroll) {
            if (fastScrollOverlay == null) {
                fastScrollOverlay = new FastScrollOverlay(getContext(), this);
            }
        } else {
            if (fastScrollOverlay != null) {
                fastScrollOverlay.release();
                fastScrollOverlay = null;
            }
        }
    }

    public void setPinnedHeaderView(final View v) {
        // Passing null turns updatePinnedHeader into a no-op. The layout request triggers
        // onMeasure and onLayout, which size and place the new header.
        pinnedHeaderView = v;

        // Disable vertical fading when the pinned header is present
        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }

        requestLayout();
    }
}
