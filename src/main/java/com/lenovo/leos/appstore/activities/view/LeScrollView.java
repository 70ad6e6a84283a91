package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LeScrollView extends ScrollView {
    /**
     * Last y accepted by scrollTo or reached by any scroll, including touch scrolling.
     */
    private int lastY = 0;
    private boolean firstEnter = true;

    public LeScrollView(Context context) {
        super(context);
    }

    public LeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface ScrollViewListener {
        void onScrollChanged(LeScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener = null;

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * The next scroll that gets past the checks resets to the top.
     */
    public void setFirstEnter() {
        firstEnter = true;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        lastY = y;
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // A downward jump of more than 200 px from the last accepted y is dropped. For example,
        // with lastY 0, y 250 is ignored and y 150 is applied. Upward jumps of any size pass.
        if (y - lastY > 200) {
            return;
        }
        // Scrolling to the y already accepted does nothing.
        if (y - lastY == 0) {
            return;
        }
        // The first scroll after construction or setFirstEnter goes to the top instead, and lastY
        // is not set to the requested y.
        if (firstEnter) {
            firstEnter = false;
            super.scrollTo(0, 0);
            return;
        } else {
            lastY = y;
            if (y - lastY >= 200) {
                return;
            }
            super.scrollTo(x, y);
        }
    }

    public void setCanScroll() {
    }
}
