package com.lenovo.leos.appstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The store home's side-menu container (id mv in main): the SettingWindow slides in over the left edge and the
 * content moves right. On the first page a swipe to the right opens it too.
 */
public class AnimationLayout extends FrameLayout {
    private boolean open = false;
    private boolean onFirstPage = true;
    private float downX;

    public AnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFirstPage(boolean onFirstPage) {
        this.onFirstPage = onFirstPage;
    }

    public void toggleSidebar() {
        open = !open;
        View sidebar = findViewById(R.id.setting_window);
        sidebar.setVisibility(open ? View.VISIBLE : View.GONE);
        sidebar.setClickable(open);
        if (open) {
            sidebar.bringToFront();
        }
        findViewById(R.id.main_content).setTranslationX(open ? sidebar.getWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !open && onFirstPage
                && ev.getX() - downX > getWidth() / 4) {
            toggleSidebar();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
