/*
 * Runs the ad gallery's timed carousel and turns each swipe into a one-page move. A handler
 * reposts one runnable every five seconds while auto scroll is on, and each run advances one item
 * with a 900 ms slide. Touching the gallery cancels the pending slide, and lifting the finger or
 * cancelling the gesture schedules it again, so the timer restarts from a full interval after each
 * touch. An optional outer list is told not to intercept touches that start here.
 */
package com.lenovo.leos.appstore.activities.view.newtopad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Gallery;
import android.widget.ListView;

import com.lenovo.leos.appstore.R;

public class NewTopAdGallery extends Gallery {

    /**
     * Delay in milliseconds between automatic slides.
     */
    private static final int SLIDE_DURATION = 5000;
    /**
     * Length in milliseconds of each slide animation.
     */
    private static final int SLIDE_ANIMATION = 900;
    Handler handler = new Handler();
    boolean isAutoScroll = false;
    private ListView listView;
    private Runnable runSlide = null;

    public NewTopAdGallery(Context context) {
        super(context);
        init();
    }

    public NewTopAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewTopAdGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setAnimationDuration(SLIDE_ANIMATION);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.adv_animation);
        setLayoutAnimation(new LayoutAnimationController(anim));

        // Reposts itself only while isAutoScroll is set, so clearing the flag ends the loop after
        // the current run.
        runSlide = new Runnable() {
            @Override
            public void run() {
                slideToNext();
                if (isAutoScroll) {
                    handler.postDelayed(this, SLIDE_DURATION);
                }
            }
        };
    }

    /**
     * Start posts one delayed run; stop removes any pending run of the same runnable.
     */
    private void setSlideRunnable(boolean start) {
        if (start) {
            handler.postDelayed(runSlide, SLIDE_DURATION);
        } else {
            handler.removeCallbacks(runSlide);
        }
    }

    final void slideToNext() {
        // Reuses Gallery's right-arrow key handling to move exactly one item forward with the
        // configured animation.
        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }

    // 每次滑动只翻一页：向右滑显示上一页，否则显示下一页
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Delegating to the key handler and returning false skips Gallery's own velocity-based
        // scroll.
        if (e2.getX() > e1.getX()) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception sees each ACTION_DOWN before any child handles it, so the pending slide is
        // cancelled even when an item takes the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {//如果手指放下自动滚动取消
            if (isAutoScroll) {
                setSlideRunnable(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    // 手指抬起后恢复自动滚动，按下时禁止外层列表拦截事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isAutoScroll) {
                setSlideRunnable(true);
            }
        }
        if (listView != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Keeps an enclosing ListView from taking over a horizontal swipe once a touch has
                // started here.
                listView.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setAutoScroll(boolean isAutoScroll) {
        // Skips only a repeated start while already scrolling, which would queue a second
        // runnable; a stop always removes the pending run.
        if (!this.isAutoScroll || !isAutoScroll) {
            this.isAutoScroll = isAutoScroll;
            setSlideRunnable(this.isAutoScroll);
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }


}
