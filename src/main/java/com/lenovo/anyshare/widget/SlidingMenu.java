/*
 * Lays out a menu view behind a full-size host view and slides the host sideways to uncover or
 * cover the menu, following a drag and then animating to one of two rest positions.
 * onInterceptTouchEvent decides when a touch on the host, outside its toggle child, becomes a
 * drag. onTouchEvent moves the host through layoutHost and on release passes the velocity to
 * startAnimation. Frames are handler messages posted every ANIM_INTERVAL; stepAnimation advances
 * the offset and reposts until an end is crossed, where finishOpen or finishClose snaps the host
 * and notifies the listener. For ALLOW_RTL_LANG locales, offsets run negative.
 */
package com.lenovo.anyshare.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lenovo.anyshare.AnimationHandler;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.SlideInterpolator;
import com.lenovo.anyshare.SlideState;
import com.lenovo.anyshare.SlidingMenuListener;

import java.util.Locale;

/**
 * Sliding menu component, current this class can only work in following state
 * - Host view has to cover the whole screen and menu view is behind the it,
 *   otherwise it will only steal down event with out triggering the event logic
 * - Only support horizontal slide all the vertical slide will be discarded.
 * - Not support customised animation like interpolator etc.
 */
@SuppressLint("HandlerLeak")
public class SlidingMenu extends ViewGroup {
    /**
     * Sentinel for layoutHost that puts the host at left 0, the position where menuOpen is true.
     */
    private static final int TOGGLE_MENU = -10001;

    /**
     * Sentinel for layoutHost that shifts the host fully aside: left edge at slideRange, or right
     * edge at hostOffset when mirrored.
     */
    private static final int TOGGLE_HOST = -10002;

    /**
     * Compared case-insensitively with the default locale's language in the constructor. A match
     * mirrors every offset, the shadow and each direction check.
     */
    private static final String ALLOW_RTL_LANG[] = {
    "ar", "iw"
    };
    /**
     * Milliseconds between animation frames.
     */
    private static final long ANIM_INTERVAL = 16;

    /**
     * Durations are in seconds, because updateAnimation divides elapsed milliseconds by 1000. The
     * shorter one is used for flings and forced settles.
     */
    private static final float NOR_SLIDE_DUR = 0.4f;
    private static final float FLY_SLIDE_DUR = 0.3f;

    private Paint shadowPaint;
    private GradientDrawable shadow;
    /**
     * Width in pixels of the gradient strip drawn along the host's edge.
     */
    private final int shadowWidth = 7;

    private final Handler animHandler = new AnimationHandler(this, null);
    private float currentOffset;
    private int startOffset;
    /**
     * A distance added to startOffset in proportion to the interpolated value, not an absolute
     * target position.
     */
    private int targetOffset;
    private float animDuration;
    private long animStartTime;
    /**
     * Frame times advance by ANIM_INTERVAL from the start time, so a late frame does not push back
     * later ones.
     */
    private long animNextTime;
    private SlideInterpolator interpolator;
    private int touchSlop;
    private boolean animating;
    private boolean dragging;
    private View hostView;
    private View toggleView;
    private View menuView;
    /**
     * Width minus hostOffset, set in onLayout. It is how far the host travels between its rest
     * positions and also the menu's laid-out width.
     */
    private int slideRange;
    private int hostOffset;
    private float downX;
    private float downY;
    /**
     * Finger x minus host left at the down event, so during a drag the grabbed point of the host
     * stays under the finger.
     */
    private int touchStartOffset;
    private boolean menuOpen;
    /**
     * Set on a down event that was not intercepted. The first move beyond touchSlop decides, once,
     * whether a drag starts.
     */
    private boolean pendingDrag;
    private final Rect hitRect = new Rect();
    private SlidingMenuListener menuListener;
    private boolean allowSlideLeft;

    private boolean rightToLeft = false;

    /**
     * These three are compared with velocities measured in pixels per velocityUnits milliseconds.
     */
    private final int snapDistance;
    private final int flingThreshold;
    private final int maxFlingSpeed;

    /**
     * Passed to computeCurrentVelocity, so velocities come out in pixels per this many
     * milliseconds.
     */
    private final int velocityUnits;
    private VelocityTracker velocityTracker;

    public SlidingMenu(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest. Example at density 1.5: snapDistance 150,
        // maxFlingSpeed 225, flingThreshold 300 and velocityUnits 1500.
        snapDistance = (int) (100 * density + 0.5f);
        maxFlingSpeed = (int) (150 * density + 0.5f);
        flingThreshold = (int) (200 * density + 0.5f);

        velocityUnits = (int) (1000 * density + 0.5f);

        interpolator = new SlideInterpolator(this, null);
        animDuration = NOR_SLIDE_DUR;

        String lang = Locale.getDefault().getLanguage();
        
        boolean rtl = false;
        for(String i:ALLOW_RTL_LANG){
        	if(i.equalsIgnoreCase(lang)){
        		rtl = true;
        		break;
        	}
        }
        
        if (rtl) {
            rightToLeft = true;
        }

        // The gradient runs from clear to dark toward the host's edge: the left edge normally, the
        // right edge when mirrored.
        if (!rightToLeft) {
            shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                    0x00111111, 0x50111111
            });
        } else {
            shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                    0x50111111, 0x00111111
            });
        }
        shadowPaint = new Paint();

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // The host starts at left 0. With allowSlideLeft false, onInterceptTouchEvent starts no
        // drag from that position.
        menuOpen = true;
        allowSlideLeft = false;

        setAlwaysDrawnWithCacheEnabled(false);
    }

    private void resetDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Used when a slow release leaves the host shifted. Forcing expansion with a negative speed
     * (positive when mirrored) always targets offset 0. Example unmirrored: start 300 gives
     * targetOffset -301, ending at -1 and calling finishOpen. beginDrag stops any running
     * animation, and startAnimation releases the tracker it obtained.
     */
    private void settleFrom(final int startOffset) {
        beginDrag(startOffset);

        float speed = -flingThreshold;

        if (!rightToLeft) {
            startAnimation(startOffset, speed, true);
        } else {
            startAnimation(startOffset, -speed, true);
        }
    }

    /**
     * The only way code outside this class can advance an animation frame.
     */
    public static void runAnimationStep(final SlidingMenu menu) {
        menu.stepAnimation();
    }

    private void startAnimation(final int startOffset, final float initialVelocity,
            final boolean forceExpand) {

        this.startOffset = startOffset;
        currentOffset = startOffset;

        // A fling or forced settle picks the end by the sign of the velocity; otherwise the end
        // nearer the current position wins. The positive threshold test is inclusive and the
        // negative one strict.
        if (forceExpand || (initialVelocity >= flingThreshold) || (initialVelocity < -flingThreshold)) {
            if (!rightToLeft) {
                if (initialVelocity > 0) {
                    // The extra pixel makes the final offset cross the end test in stepAnimation.
                    // Example: slideRange 400 and start 100 give 301, ending at 401, which is at
                    // least 399, so finishClose runs. The other branch gives -101, ending at -1,
                    // below 0, so finishOpen runs.
                    targetOffset = slideRange - startOffset + 1;
                } else {
                    targetOffset = -(startOffset + 1);
                }
            } else {
                if (initialVelocity > 0) {
                    targetOffset = -(startOffset - 1);
                } else {
                    targetOffset = -(slideRange + startOffset + 0);
                }
            }
            animDuration = FLY_SLIDE_DUR;
        } else {
            if (!rightToLeft) {
                // Example: with slideRange 400, start 250 is past 200, so the host continues to
                // 401 and closes; start 150 returns to -1 and opens.
                if (startOffset > slideRange / 2) {
                    targetOffset = slideRange - startOffset + 1;
                } else {
                    targetOffset = -(startOffset + 1);
                }
            } else {
                // Mirrored example: slideRange 400 and start -250 give targetOffset -150, ending
                // at -400, which is at or below -399, so finishClose runs.
                if (startOffset < -slideRange / 2) {
                    targetOffset = -(slideRange + startOffset + 0);
                } else {
                    targetOffset = -(startOffset - 1);
                }
            }
            animDuration = NOR_SLIDE_DUR;
        }

        // Frames use uptimeMillis, the clock sendMessageAtTime expects. The first frame is due one
        // interval after the start.
        animNextTime = animStartTime = SystemClock.uptimeMillis();
        animNextTime += ANIM_INTERVAL;

        animating = true;

        // Clearing pending frame messages keeps a single frame chain running.
        animHandler.removeMessages(1000);
        animHandler.sendMessageAtTime(animHandler.obtainMessage(1000), animNextTime);

        // Ends the drag, so onTouchEvent stops moving the host and the animation takes over.
        resetDrag();
    }

    private void drawShadow(final Canvas canvas, final float transition) {
        Paint shadowPaint = this.shadowPaint;
        // Dims the exposed part of the menu, most strongly (alpha 170) when transition is 1.
        // Example: menu width 400 and host left 100 give transition 0.75 and alpha 127.
        int alpha = (int) (170 * transition);
        if (alpha > 0) {
            int c = Color.argb(alpha, 0, 0, 0);
            shadowPaint.setColor(c);
            if (!rightToLeft) {
                canvas.drawRect(0, 0, hostView.getLeft(), getHeight(), this.shadowPaint);
            } else {
                canvas.drawRect(hostView.getRight(), 0, menuView.getRight(), getHeight(),
                        this.shadowPaint);
            }
        }
    }

    /**
     * Stops any running animation so a touch can grab the host mid-flight, and starts a fresh
     * velocity tracker synced to the host's current left.
     */
    private void beginDrag(final int startOffset) {
        resetDrag();
        dragging = true;
        velocityTracker = VelocityTracker.obtain();
        currentOffset = hostView.getLeft();

        if (animating) {
            animating = false;
            animHandler.removeMessages(1000);
        }
    }

    /**
     * Moves the host horizontally without changing its size, clamped between its two rest
     * positions. Example unmirrored: slideRange 400, left 100 and offset 450 give delta 350,
     * clamped to 300, so left becomes 400. Any negative offset returns the host to 0.
     */
    private void layoutHost(final int offset) {
        if (offset == TOGGLE_MENU) {
            hostView.layout(0, hostView.getTop(), hostView.getWidth(), hostView.getBottom());
            invalidate();
        } else if (offset == TOGGLE_HOST) {
            if (!rightToLeft) {
                hostView.layout(slideRange, hostView.getTop(), slideRange + hostView.getWidth(),
                        hostView.getBottom());
            } else {
                hostView.layout(hostOffset - hostView.getWidth(), hostView.getTop(), hostOffset,
                        hostView.getBottom());
            }

            invalidate();
        } else {
            int left = hostView.getLeft();
            int deltaX = offset - left;
            if (!rightToLeft) {
                if (offset < 0) {
                    deltaX = -left;
                } else if (deltaX > (slideRange - left)) {
                    deltaX = (slideRange - left);
                }
            } else {
                // Mirrored, the host may only move left: positive offsets go back to 0, and
                // anything past -slideRange stops there.
                if (offset > 0) {
                    deltaX = -left;
                } else if (deltaX < (-left - slideRange)) {
                    deltaX = -left - slideRange;
                }
            }
            hostView.layout(hostView.getLeft() + deltaX, hostView.getTop(),
                    hostView.getRight() + deltaX, hostView.getBottom());
            invalidate();
        }
    }

    /**
     * Does nothing once an end was reached or a drag took over. Crossing an end stops the chain
     * without reposting; otherwise the host moves to the truncated offset and the next frame is
     * scheduled.
     */
    private void stepAnimation() {
        if (animating) {
            updateAnimation();

            if (!rightToLeft) {
                if (currentOffset >= slideRange - 1) {
                    animating = false;
                    finishClose();
                } else if (currentOffset < 0) {
                    animating = false;
                    finishOpen();
                } else {
                    layoutHost((int) currentOffset);

                    animNextTime += ANIM_INTERVAL;
                    animHandler.sendMessageAtTime(animHandler.obtainMessage(1000), animNextTime);
                }
            } else {
                // Mirrored end tests: at or below 1 - slideRange is the shifted end, and above 0
                // is the rest at left 0.
                if (currentOffset <= 1 - slideRange) {
                    animating = false;
                    finishClose();
                } else if (currentOffset > 0) {
                    animating = false;
                    finishOpen();
                } else {
                    layoutHost((int) currentOffset);

                    animNextTime += ANIM_INTERVAL;
                    animHandler.sendMessageAtTime(animHandler.obtainMessage(1000), animNextTime);
                }
            }

        }
    }

    /**
     * Snaps the host exactly to the shifted position, since the animation overshoots. The listener
     * hears CLOSE only on a real change.
     */
    private void finishClose() {
        layoutHost(TOGGLE_HOST);
        if (menuOpen) {
            menuOpen = false;
            if (menuListener != null) {
                menuListener.onMenuStateChanged(SlideState.CLOSE);
            }
        }
    }

    /**
     * Snaps the host back to left 0. OPEN is reported only when the state actually changes.
     */
    private void finishOpen() {
        layoutHost(TOGGLE_MENU);

        if (!menuOpen) {
            menuOpen = true;
            if (menuListener != null) {
                menuListener.onMenuStateChanged(SlideState.OPEN);
            }
        }
    }

    private void updateAnimation() {
        long time = SystemClock.uptimeMillis();
        float elapsed = (time - animStartTime) / 1000f;
        float predefinedDuration = animDuration;

        // The fraction is not clamped, so values past 1 reach the interpolator. Example: 0.2 s
        // into a 0.4 s slide gives 0.5.
        float f = (elapsed) / predefinedDuration;
        float value = interpolator.getInterpolation(f);
        currentOffset = startOffset + value * targetOffset;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        // The shadow bounds sit at the origin from onLayout, so the canvas is translated to put
        // the strip just left of the host, or at its right edge when mirrored.
        canvas.save();
        if (!rightToLeft) {
            canvas.translate(hostView.getLeft() - shadowWidth, 0);
        } else {
            canvas.translate(hostView.getRight(), 0);
        }
        shadow.draw(canvas);
        canvas.restore();

        int menuViewWidth = menuView.getWidth();

        // Skipped before the menu has a width, which would otherwise divide by zero.
        if (menuViewWidth != 0) {
            float transition;
            if (!rightToLeft) {
                transition = ((float) (menuViewWidth - hostView.getLeft()) / menuViewWidth);
            } else {
                // Mirrored, host left runs from 0 down to -slideRange, so the value falls from 1
                // at rest to 0 when fully shifted.
                transition = ((float) (hostView.getLeft() + menuViewWidth) / menuViewWidth);
            }
            drawShadow(canvas, transition);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are found by resource name through ResourceHelper, and the toggle is searched
        // inside the host. A missing view fails here, so later code dereferences these fields
        // without checks.
        menuView = findViewById(ResourceHelper.getResourceId(getContext(), "id", "Menu"));
        if (menuView == null) {
            throw new IllegalArgumentException("No menu with the id R.id.Menu found in the layout");
        }

        hostView = findViewById(ResourceHelper.getResourceId(getContext(), "id", "Host"));
        if (hostView == null) {
            throw new IllegalArgumentException("no host with the id R.id.Host found in the layout");
        }

        toggleView = hostView.findViewById(ResourceHelper.getResourceId(getContext(), "id", "Toggle"));
        if (toggleView == null) {
            throw new IllegalArgumentException(
                    "no toggle with the id R.id.Toggle found in the host");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Once a drag has started, every further event is taken.
        if (dragging) {
            return true;
        }

        boolean intercept = false;

        int action = event.getAction();
        int offset = hostView.getLeft();

        float x = event.getX();
        float y = event.getY();

        Rect hitRect = this.hitRect;
        View toggleView = this.toggleView;
        hostView.getHitRect(hitRect);

        // Touches outside the host are left to the children.
        if (!hitRect.contains((int) x, (int) y)) {
            return intercept;
        }

        // The toggle's hit rect is shifted by host left so it is compared in this view's
        // coordinates. Touches on the toggle are never taken, so it keeps its own handling.
        toggleView.getHitRect(hitRect);
        hitRect.offset(offset, 0);

        if (hitRect.contains((int) x, (int) y)) {
            return intercept;
        }

        // With sliding from left 0 disabled, only a shifted host can be dragged.
        if (!allowSlideLeft && menuOpen) {
            return intercept;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchStartOffset = (int) x - offset;

                // A shifted host or a running animation is grabbed at once. When the host rests at
                // left 0, the decision waits for movement.
                if (animating || !menuOpen) {
                    intercept = dragging = true;
                    beginDrag(offset);
                    velocityTracker.addMovement(event);
                } else {
                    intercept = false;

                    this.downX = x;
                    this.downY = y;
                    pendingDrag = true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (pendingDrag) {
                    int absDeltaX = (int) Math.abs(downX - x);
                    int absDeltaY = (int) Math.abs(downY - y);

                    // Example with touchSlop 16: a down at (100, 200) and a move to (130, 210)
                    // exceed the slop horizontally, and moving right starts the drag unmirrored.
                    // Mirrored, a leftward move must also be more horizontal than vertical.
                    if (absDeltaX > touchSlop || absDeltaY > touchSlop) {
                        intercept = false;
                        pendingDrag = false;

                        if (menuOpen) {
                            if ((!rightToLeft && (x - downX > 0)) || (rightToLeft && (x - downX < 0))) {
                                if (rightToLeft) {
                                    if (absDeltaX > absDeltaY) {
                                        intercept = dragging = true;
                                        beginDrag(offset);
                                        velocityTracker.addMovement(event);
                                    }
                                } else {
                                    intercept = dragging = true;
                                    beginDrag(offset);
                                    velocityTracker.addMovement(event);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }

        return intercept;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        // hostOffset is recomputed here with the same rule as in onMeasure.
        final int width = r - l;
        final int height = b - t;

        float value = getContext().getResources().getDimension(
                ResourceHelper.getResourceId(getContext(), "dimen", "sliding_menu_host_offset"));

        // Dimensions below 250 pixels are used as the host offset directly; larger ones are
        // subtracted from the display width. Example: 300 on a 1080-pixel-wide display gives 780.
        if (value < 250) {
            hostOffset = (int) value;
        } else {
            DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
            hostOffset = metric.widthPixels - (int) value;
        }

        slideRange = width - hostOffset;

        // layout menu
        if (!rightToLeft) {
            menuView.layout(0, 0, slideRange, height);
        } else {
            menuView.layout(hostOffset, 0, slideRange + hostOffset, height);
        }

        // layout host
        if (menuOpen) {
            hostView.layout(0, 0, width, height);
        } else {
            if(!rightToLeft){
            	hostView.layout(slideRange, 0, width + slideRange, height);
            }else{
            	hostView.layout(hostOffset - width, 0, hostOffset, height);
            }
        }

        // Only the strip's size is set here; dispatchDraw translates it into place.
        shadow.setBounds(0, 0, shadowWidth, height);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Fixed specs are required because the menu is measured exactly from the spec size.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("FlyInMenu cannot have UNSPECIFIED dimensions");
        }

        View menuView = this.menuView;
        float value = getContext().getResources().getDimension(
                ResourceHelper.getResourceId(getContext(), "dimen", "sliding_menu_host_offset"));
        if (value < 250) {
            hostOffset = (int) value;
        } else {
            DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
            hostOffset = metric.widthPixels - (int) value;
        }
        // The menu gets exactly the width left after hostOffset plus the full height; the host is
        // measured with the parent specs.
        menuView.measure(
                MeasureSpec.makeMeasureSpec(widthSpecSize - hostOffset, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));

        final View hostView = this.hostView;
        measureChild(hostView, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Events are processed only during a drag, and each one is fed to the tracker first.
        if (dragging) {
            final VelocityTracker velocityTracker = this.velocityTracker;
            velocityTracker.addMovement(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    // Moves the host so the point grabbed at the down event stays under the
                    // finger; layoutHost clamps it.
                    layoutHost((int) event.getX() - touchStartOffset);

                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    velocityTracker.computeCurrentVelocity(velocityUnits);

                    final float xVelocity = velocityTracker.getXVelocity();
                    final float yVelocity = velocityTracker.getYVelocity();

                    final boolean negative = (xVelocity < 0);
                    // Direction comes only from the sign of x. Vertical speed is capped at
                    // maxFlingSpeed and combined with x through hypot. Example: vX 300 and vY 400
                    // with cap 225 give 375.
                    final float vX = xVelocity < 0 ? -xVelocity : xVelocity;
                    final float vY = yVelocity < 0 ? -yVelocity : yVelocity;

                    final float velocity = (float) Math.hypot(vX,
                            (vY > maxFlingSpeed ? maxFlingSpeed : vY));
                    final int startOffset = hostView.getLeft();

                    // A slow release while the host is shifted always returns it to left 0.
                    // Otherwise startAnimation flings or snaps to the nearer end.
                    if ((velocity < snapDistance) && !menuOpen) {
                        settleFrom(startOffset);
                    } else {
                        startAnimation(startOffset, negative ? -velocity : velocity, false);
                    }

                    break;
                }
            }
        }

        // Events are consumed while dragging or animating, so they do not reach the default
        // handling.
        if (dragging || animating) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Enables starting a drag while the host rests at left 0.
     */
    public void setAllowSlideLeft(final boolean allowSlideLeft) {
        this.allowSlideLeft = allowSlideLeft;
    }

    public void setOnMenuListener(final SlidingMenuListener listener) {
        menuListener = listener;
    }
}
