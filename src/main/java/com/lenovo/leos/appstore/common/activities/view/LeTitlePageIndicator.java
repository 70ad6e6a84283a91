/*
 * Draws a row of page titles for a ViewPager in a window of equal-width slots, with clipped parts
 * of the titles just outside the window, a footer line, and a highlight bar that slides under the
 * selected title. The pager's callbacks update mCurrentPage and mOffsetX. Each onDraw first sizes
 * the window (calcShowItem), then moves it to keep the current page inside (calcStartIndex), then
 * lays out slots with getBounds and paints them in onDrawFixed. A tap is mapped through the same
 * slots back to a page index and sent to the pager, and a tap on the selected title goes to an
 * optional center-item listener. Nothing is drawn until setViewPager binds a pager, which also
 * makes this view the pager's page-change listener and passes each event on to the listener given
 * to setOnPageChangeListener.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lenovo.leos.appstore.common.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public class LeTitlePageIndicator extends View implements PageIndicator {
    /**
     * Interface for a callback when the center item has been clicked.
     */
    public interface OnCenterItemClickListener {
        /**
         * Callback when the center item has been clicked.
         *
         * @param position
         *            Position of the current center item.
         */
        void onCenterItemClick(int position);
    }

    /**
     * Value of mActivePointerId while no gesture is being tracked; ACTION_UP and ACTION_CANCEL
     * reset the id to it.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Page whose title is highlighted. It changes when a scroll settles (onPageScrolled with zero
     * pixel offset), on onPageSelected while idle, in setCurrentItem, and on state restore.
     */
    private int mCurrentPage = 0;
    private final Paint mPaintText = new Paint();
    /**
     * Fill for the small "new" dots drawn beside titles listed in newTabIndexes.
     */
    private final Paint newTabIndicatorPaint = new Paint();
    /* mPaintFooterLine 底线颜色 */
    private final Paint mPaintFooterLine = new Paint();
    /* mPaintFooterIndicator 底部横长条颜色设置 */
    private final Paint mPaintFooterIndicator = new Paint();
    private ViewPager mViewPager;
    /**
     * Receives every pager callback after this view has handled it, because setViewPager takes the
     * pager's single listener slot.
     */
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Last pager scroll state; onPageSelected acts only when this is idle.
     */
    private int mScrollState;
    private TitleProvider mTitleProvider;

    /**
     * Pointer id and last x are kept only to tell a drag from a tap; the indicator does not scroll
     * with the finger.
     */
    private int mActivePointerId = INVALID_POINTER;
    private float mLastMotionX = -1;
    private int mTouchSlop;

    /**
     * Page seen by the previous calcStartIndex call, or -1 before the first call, which tells it
     * to center the window on the current page.
     */
    private int mOldSelectedPage = -1;
    /* new tab的圆点索引 */
    private List<Integer> newTabIndexes = new ArrayList<Integer>();

    private float mFooterLineHeight; // 底线的高度
    private float mFooterIndicatorPadding; // 底线与横长条的间距
    private IndicatorStyle mFooterIndicatorStyle; // 底部横长条样式
    private float mFooterIndicatorHeight; // 底部横长条高度
    private float mTopPadding; // 设置文字到view的上边距
    private float mTitlePadding; // 文字之间的间距
    private float mClipPadding; // view的内边距
    private float mFooterPadding;
    private int mColorSelected;
    private int mColorText;
    private boolean mBoldText;
    private float mIndicatorTextPadding; // 高亮背景与文字距离边的距离
    /**
     * Number of slots in the window. It starts at 1, and calcShowItem sets it from the page count
     * only while it is still 1.
     */
    private int mShowItemCount;
    private int mMaxShowItemCount = 5;
    /**
     * Page index shown in the first slot, clamped by calcStartIndex to at most count -
     * mShowItemCount.
     */
    private int mShowStartIndex;
    /**
     * Fraction of a slot the pager is dragged past mCurrentPage: positive (0..1) toward the next
     * page, negative (-1..0) toward the previous one, 0 when settled.
     */
    private float mOffsetX = 0;
    private OnCenterItemClickListener mCenterItemClickListener;
    /**
     * Set once a move exceeds mTouchSlop; while it is true, lifting the finger does not count as a
     * tap.
     */
    private boolean mIsDragging;

    public LeTitlePageIndicator(Context context) {
        this(context, null);
    }

    public LeTitlePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiTitlePageIndicatorStyle);
    }

    /**
     * Each look value is first read from resources as a default, then replaced by the matching
     * styled attribute when the layout or style sets one.
     */
    public LeTitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShowItemCount = 1;
        mShowStartIndex = 0;

        Resources res = getResources();

        // default style
        int footerColor = res.getColor(R.color.default_title_indicator_footer_color);
        float footerLineHeight = res
                .getDimension(R.dimen.default_title_indicator_footer_line_height);
        int footerIndicatorStyle = res.getInteger(R.integer.default_title_indicator_footer_indicator_style);
        float footerIndicatorHeight = res
                .getDimension(R.dimen.default_title_indicator_footer_indicator_height);
        float footerIndicatorUnderlinePadding = res
                .getDimension(R.dimen.default_title_indicator_footer_indicator_underline_padding);
        float footerPadding = res
                .getDimension(R.dimen.default_title_indicator_footer_padding);
        int selectedColor = res
                .getColor(R.color.default_title_indicator_selected_color);
        boolean selectedBold = res
                .getBoolean(R.bool.default_title_indicator_selected_bold);
        int textColor = res.getColor(R.color.default_title_indicator_text_color);
        float textSize = res.getDimension(R.dimen.default_title_indicator_text_size);
        float titlePadding = res
                .getDimension(R.dimen.default_title_indicator_title_padding);
        float clipPadding = res
                .getDimension(R.dimen.default_title_indicator_clip_padding);
        float topPadding = res
                .getDimension(R.dimen.default_title_indicator_top_padding);
        float indicatorTextPadding = res
                .getDimension(R.dimen.default_title_indicator_text_padding);

        // The defStyle attribute and the Widget_TitlePageIndicator style give values for
        // attributes that the layout leaves unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitlePageIndicator,
                defStyle, R.style.Widget_TitlePageIndicator);

        // Retrieve styles attributes
        mClipPadding = a.getDimension(R.styleable.TitlePageIndicator_clipPadding, clipPadding);
        mTopPadding = a.getDimension(R.styleable.TitlePageIndicator_topPadding, topPadding);
        mTitlePadding = a.getDimension(R.styleable.TitlePageIndicator_titlePadding, titlePadding);
        mColorSelected = a.getColor(R.styleable.TitlePageIndicator_selectedColor, selectedColor);
        mColorText = a.getColor(R.styleable.TitlePageIndicator_textColor, textColor);
        mBoldText = a.getBoolean(R.styleable.TitlePageIndicator_selectedBold, selectedBold);
        mFooterLineHeight = a.getDimension(R.styleable.TitlePageIndicator_footerLineHeight, footerLineHeight);
        mFooterIndicatorStyle = IndicatorStyle.fromValue(a.getInteger(R.styleable.TitlePageIndicator_footerIndicatorStyle, footerIndicatorStyle));
        mFooterIndicatorHeight = a.getDimension(R.styleable.TitlePageIndicator_footerIndicatorHeight, footerIndicatorHeight);
        mFooterIndicatorPadding = a.getDimension(R.styleable.TitlePageIndicator_footerIndicatorUnderlinePadding, footerIndicatorUnderlinePadding);
        mFooterPadding = a.getDimension(R.styleable.TitlePageIndicator_footerPadding, footerPadding);
        mIndicatorTextPadding = a.getDimension(R.styleable.TitlePageIndicator_indicatorTextPadding, indicatorTextPadding);
        // A layout can cap the number of visible titles through indicatorMaxItems; the field's
        // default of 5 applies otherwise.
        mMaxShowItemCount = a.getInteger(R.styleable.TitlePageIndicator_indicatorMaxItems, mMaxShowItemCount);

        float textSize2 = a.getDimension(R.styleable.TitlePageIndicator_textSize, textSize);
        footerColor = a.getColor(R.styleable.TitlePageIndicator_footerColor, footerColor);
        mPaintText.setTextSize(textSize2);

        mPaintText.setAntiAlias(true);
        mPaintText.setTextAlign(Align.CENTER);
        mPaintText.setAlpha(255);

        newTabIndicatorPaint.setColor(getResources().getColor(
                R.color.new_tab_indicator_color));

        mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterLine.setStrokeWidth(mFooterLineHeight);
        mPaintFooterLine.setColor(footerColor);

        mPaintFooterIndicator.setStyle(Paint.Style.FILL_AND_STROKE);
        // The highlight bar is drawn 3 px thicker than the footer line, so it shows over the line
        // when both are drawn at nearly the same y.
        mPaintFooterIndicator.setStrokeWidth(mFooterLineHeight + 3);
        mPaintFooterIndicator.setColor(mColorSelected);
        mPaintFooterIndicator.setAlpha(255);
        mFooterIndicatorPadding = -4;

        a.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging slop, not the plain touch slop, sets how far a finger must move before a
        // touch counts as a drag.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    private void calcShowItem() {
        // Runs only while the slot count is 1. With a max of 5, 8 pages give 5 slots, 3 pages give
        // 3, and 0 pages keep 1 so it is tried again on the next draw.
        if (mShowItemCount == 1) {
            int count = getCount();
            if (count > mMaxShowItemCount) {
                mShowItemCount = mMaxShowItemCount;
            } else if (count > 0) {
                mShowItemCount = count;
            } else {
                mShowItemCount = 1;
            }
        }
    }

    /**
     * 绘制底线
     *
     * @param canvas
     * @param startX
     * @param stopX
     * @param y
     */
    private void drawFootIndicator(Canvas canvas, float startX, float stopX, float y) {
        canvas.drawLine(startX, y, stopX, y, mPaintFooterLine);
    }

    /**
     * 绘制底部横长条
     *
     * @param canvas
     * @param startX
     * @param stopX
     * @param y
     */
    private void drawIndicator(Canvas canvas, float startX, float stopX, float y) {
        canvas.drawLine(startX, y, stopX, y, mPaintFooterIndicator);
    }

    /**
     * Builds one RectF per slot from the current width, height, slot count and start index;
     * onDrawFixed and getTouchIndex both use it, so drawing and hit testing agree.
     */
    private List<RectF> getBounds() {
        List<RectF> rectFs = new ArrayList<RectF>();
        int count = getCount();
        if (count == 0) {
            return rectFs;
        }

        float left = 0;

        float width = getWidth();
        float height = getHeight();

        float textHeight = mPaintText.descent() - mPaintText.ascent();
        // calc text top
        float top = (height - textHeight) / 2;
        // calc text bottom
        float bottom = textHeight + top * 7 / 12;
        float averWidth = 0;

        // When pages outnumber slots, half a slot's width is kept free for clipped neighbors. For
        // example, width 1000 with 5 slots gives slots 1000 / 5.5 ≈ 181.8 wide.
        if (count - mShowItemCount > 0) {
            averWidth = width / (mShowItemCount + 0.5f);
        } else {
            averWidth = width / mShowItemCount;
        }
        // The free half slot goes to the right at the start, to the left at the end (left = 90.9
        // in the example), and is split between both sides in between (left = 45.5).
        if (count - mShowItemCount <= 0 || mShowStartIndex == 0) {
            left = 0;
        } else if (mShowStartIndex == count - mShowItemCount) {
            left = averWidth / 2;
        } else {
            left = averWidth / 4;
        }
        while (rectFs.size() < mShowItemCount) {

            RectF bounds = new RectF();
            bounds.left = left;
            bounds.right = left + averWidth;
            bounds.top = top;
            bounds.bottom = bottom;
            rectFs.add(bounds);
            left = bounds.right;
        }
        return rectFs;
    }

    private int getCount() {
        // Returns 0 when no pager or adapter is bound, which makes drawing and touch handling do
        // nothing.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter()
                .getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mViewPager == null) {
            return;
        }
        // The order matters: calcStartIndex uses the slot count that calcShowItem sets, and
        // getBounds in onDrawFixed uses both values.
        calcShowItem();
        calcStartIndex();
        onDrawFixed(canvas);
    }

    /**
     * Paints, in order, the clipped previous title, the titles in the window with their dots, the
     * clipped next title, the footer line, and the highlight bar. The bar's width blends the
     * selected title's width with the width of the neighbor being dragged toward.
     */
    public void onDrawFixed(Canvas canvas) {
        int count = getCount();
        int shadowIndex;
        List<RectF> bounds = getBounds();
        int rectFsSize = bounds.size();
        if (rectFsSize == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        RectF rect = bounds.get(0);
        float x = rect.left;
        shadowIndex = mShowStartIndex - 1;
        // A page exists before the window and the first slot starts more than 10 px in, so the
        // free space on the left shows the end of the previous title.
        if (x > 10 && shadowIndex >= 0) {
            mPaintText.setFakeBoldText(false);
            mPaintText.setColor(mColorText);
            mPaintText.setTextAlign(Align.LEFT);

            String title = mTitleProvider.getTitle(shadowIndex);
            if (!TextUtils.isEmpty(title)) {
                // Keeps the second half of the title, with the middle character of an odd length
                // dropped; "Games" becomes "es". The left mask is then drawn over the space up to
                // the first slot.
                title = title.substring((title.length() + 1) / 2);
                canvas.drawText(title, 1, rect.bottom + mTopPadding, mPaintText);
                Drawable mask = getResources().getDrawable(
                        R.drawable.title_page_indicator_mask_left);
                mask.setBounds(0, 0, (int) rect.left, getHeight());
                mask.draw(canvas);
            }
        }

        // Compute showing offset Width
        float showingCenterPageWidth = 0, toCompPageWidth = 0;
        // Slot of the current page. get() needs calcStartIndex to have kept mCurrentPage inside
        // the window.
        int centerIndex = mCurrentPage - mShowStartIndex;
        RectF centerShowingPageRectF = bounds.get(centerIndex);
        showingCenterPageWidth = centerShowingPageRectF.width();

        // Neighbor slot in the drag direction, clamped to the window. Its width is the fallback
        // bar target when the current title is empty.
        int toCompPageIndex = centerIndex;
        if (mOffsetX > 0) {
            toCompPageIndex++;
        } else {
            toCompPageIndex--;
        }
        if (toCompPageIndex < 0) {
            toCompPageIndex = 0;
        } else if (toCompPageIndex >= rectFsSize) {
            toCompPageIndex = bounds.size() - 1;
        }
        RectF toCompOffsetRectF = bounds.get(toCompPageIndex);
        toCompPageWidth = toCompOffsetRectF.width();

        // Draws each slot's title centered in its slot. The loop stops early when the window
        // reaches past the last page.
        for (int index = 0; index < rectFsSize; index++) {
            rect = bounds.get(index);
            int currentPage = shadowIndex = mShowStartIndex + index;
            if (currentPage >= count) {
                break;
            }
            if (shadowIndex == mCurrentPage) {
                mPaintText.setColor(mColorSelected);
                mPaintText.setFakeBoldText(mBoldText);
            } else {
                mPaintText.setColor(mColorText);
                mPaintText.setFakeBoldText(false);
            }

            mPaintText.setTextAlign(Align.CENTER);

            String currentTitle = mTitleProvider.getTitle(shadowIndex);
            if (!TextUtils.isEmpty(currentTitle)) {
                canvas.drawText(currentTitle, (rect.left + rect.right) / 2,
                        rect.bottom + mTopPadding, mPaintText);
                if (shadowIndex == mCurrentPage) {
                    float textWidth = mPaintText.measureText(currentTitle);
                    // The bar hugs the selected title plus mIndicatorTextPadding on each side, but
                    // is never wider than its slot.
                    showingCenterPageWidth = Math.min(textWidth + (mIndicatorTextPadding * 2),
                            rect.width());

                    // Compute offset Page
                    int toCompOffsetPageIndex = shadowIndex;
                    if (mOffsetX > 0) {
                        toCompOffsetPageIndex++;
                    } else {
                        toCompOffsetPageIndex--;
                    }
                    if (toCompOffsetPageIndex < 0) {
                        toCompOffsetPageIndex = 0;
                    } else if (toCompOffsetPageIndex >= count) {
                        toCompOffsetPageIndex = count - 1;
                    }
                    String offsetTitle = mTitleProvider.getTitle(toCompOffsetPageIndex);
                    float offsetWidth = mPaintText.measureText(offsetTitle);
                    toCompPageWidth = Math.min(offsetWidth + (mIndicatorTextPadding * 2),
                            toCompOffsetRectF.width());
                }
            }

            // 显示New圆点
            if(newTabIndexes.contains(Integer.valueOf(shadowIndex))) {
                float textWith = mPaintText.measureText(currentTitle);
                canvas.drawCircle(rect.left
                        + (rect.width() - textWith) / 2 - 16, getHeight() >> 1,
                        8, newTabIndicatorPaint);
            }
        }
        // After the loop, rect still holds the last slot visited. The right side shows part of the
        // next title only if there is more than 10 px of free space and a page exists after the
        // window.
        shadowIndex = count - 1;
        if (rect.right < width - 10 && mShowStartIndex + rectFsSize <= shadowIndex) {
            mPaintText.setFakeBoldText(false);
            mPaintText.setColor(mColorText);
            mPaintText.setTextAlign(Align.RIGHT);

            if (shadowIndex >= 0) {
                String title = mTitleProvider.getTitle(mShowStartIndex + rectFsSize);
                if (!TextUtils.isEmpty(title)) {
                    // Keeps the first half of the title, rounded down: "Games" becomes "Ga". The
                    // text is right-aligned at width - 1 and then covered by the right mask from
                    // the last slot to the edge.
                    title = title.substring(0, title.length() / 2);
                    canvas.drawText(title, width - 1, rect.bottom + mTopPadding, mPaintText);
                    Drawable mask = getResources().getDrawable(
                            R.drawable.title_page_indicator_mask_right);
                    mask.setBounds((int) rect.right, 0, width, getHeight());
                    mask.draw(canvas);
                    // 显示New圆点
                    if(newTabIndexes.contains(Integer.valueOf(mShowStartIndex + rectFsSize))) {
                        // The dot goes 16 px left of the clipped fragment, so it stays next to the
                        // visible text.
                        canvas.drawCircle(width - mPaintText.measureText(title) - 16, getHeight() / 2F,
                                8, newTabIndicatorPaint);
                    }
                }
            }
        }

        // 底部底线
        float footLineY = height - mFooterLineHeight / 2.0f;
        drawFootIndicator(canvas, 0, width, footLineY);
        // 底部横长条
        // 当前PageRectF下标的索引
        if (centerIndex >= 0 && centerIndex < rectFsSize && width > 0) {
            int currentPage = centerIndex;
            RectF centerPageRectF = bounds.get(currentPage);
            // The bar is shifted by mOffsetX slot widths and its width blends between the two
            // widths by |mOffsetX|. For example, a slot at left 100 and 200 wide, widths 120 and
            // 80, offset 0.5: width = 120 - 40·0.5 = 100, shift 100, bar from 250 to 350.
            float startIndicatorLineX = centerPageRectF.width() * mOffsetX;
            float startX = centerPageRectF.left
                    + startIndicatorLineX
                    + ((centerPageRectF.width() - (showingCenterPageWidth + (toCompPageWidth - showingCenterPageWidth) * Math.abs(mOffsetX))) / 2);
            float endX = centerPageRectF.right
                    + startIndicatorLineX
                    - ((centerPageRectF.width() - (showingCenterPageWidth + (toCompPageWidth - showingCenterPageWidth) * Math.abs(mOffsetX))) / 2);
            drawIndicator(canvas, startX, endX, footLineY - 1);
        }
    }

    /**
     * The width is always the size in the spec. The height is the exact size when given, otherwise
     * text height + footer line + footer padding + top padding, plus the indicator height unless
     * the style is None.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth;
        float measuredHeight;

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (specHeightMode == MeasureSpec.EXACTLY) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            measuredHeight = (mPaintText.descent() - mPaintText.ascent()) + mFooterLineHeight + mFooterPadding + mTopPadding;
            // A null style, which fromValue returns for an unknown number, is not None, so it also
            // adds the indicator height.
            if (mFooterIndicatorStyle != IndicatorStyle.None) {
                measuredHeight += mFooterIndicatorHeight;
            }
        }
        setMeasuredDimension(measuredWidth, (int) measuredHeight);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored so onPageSelected can tell a settled selection from one that happens during a
        // scroll.
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A positive pixel offset means a drag is in progress. position is the left page of the
        // pair, so when it is below mCurrentPage the drag goes backward. For example, current 3,
        // position 2, offset 0.75 gives mOffsetX = -0.25.
        if (positionOffsetPixels > 0) {
            if (mCurrentPage > position) {
                mOffsetX = positionOffset - 1;
            } else {
                mOffsetX = positionOffset;
            }

            int Width = getWidth();
            int Height = getHeight();
            // Only the bottom strip, one footer line plus 3 px high, is redrawn while dragging,
            // because only the bar moves.
            invalidate(0, (int) (Height - mFooterLineHeight - 3), Width, Height);
        } else {
            // At zero offset the pager rests on position. This is where mCurrentPage follows a
            // finger swipe, and a full redraw lets calcStartIndex move the window.
            mCurrentPage = position;
            mOffsetX = 0;
            invalidate();
        }

        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is running, the settle branch of onPageScrolled updates the page instead,
        // so this only handles selections made while idle.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mOffsetX = 0;
            invalidate();
        }

        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the current page is restored. The window is set up again on the next draw.
        LeSavedState savedState = (LeSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mCurrentPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        LeSavedState savedState = new LeSavedState(superState);
        savedState.currentPage = mCurrentPage;
        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The View base class gets the event first, and if it consumes it, none of the handling
        // below runs.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if (getCount() == 0) {
            return false;
        }

        final int action = ev.getAction();

        switch (action & MotionEventCompat.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
            mLastMotionX = ev.getX();
            break;

        case MotionEvent.ACTION_MOVE: {
            final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
            final float x = MotionEventCompat.getX(ev, activePointerIndex);
            final float deltaX = x - mLastMotionX;
            mLastMotionX = x;

            // Crossing the paging slop once marks the whole gesture as a drag until the finger
            // lifts.
            if (!mIsDragging && Math.abs(deltaX) > mTouchSlop) {
                mIsDragging = true;
            }

            break;
        }

        case MotionEvent.ACTION_POINTER_DOWN: {
            final int index = MotionEventCompat.getActionIndex(ev);
            mLastMotionX = MotionEventCompat.getX(ev, index);
            mActivePointerId = MotionEventCompat.getPointerId(ev, index);
            break;
        }

        case MotionEvent.ACTION_POINTER_UP:
            final int pointerIndex = MotionEventCompat.getActionIndex(ev);
            final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
            if (pointerId == mActivePointerId) {
                // When the tracked finger lifts, tracking moves to the other of the first two
                // pointers, and the last x is re-read from that pointer.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            }
            mLastMotionX = MotionEventCompat.getX(ev,
                    MotionEventCompat.findPointerIndex(ev, mActivePointerId));
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only a lift without a drag counts as a tap. A cancel just clears the tracking state.
            if (!mIsDragging && (action & MotionEventCompat.ACTION_MASK) == MotionEvent.ACTION_UP) {
                int index = getTouchIndex(ev.getX());
                // -1 and size become the pages just outside the window. setCurrentItem ignores
                // them if they are outside the adapter. A tap on the current title or -2 reaches
                // the center-item callback.
                if (index > -2) {
                    index += mShowStartIndex;
                    if (mCurrentPage != index) {
                        setCurrentItem(index);
                    } else if (mCenterItemClickListener != null) {
                        mCenterItemClickListener.onCenterItemClick(mCurrentPage);
                    }
                    // The drag flag is already false on this path, and the pointer id stays until
                    // the next ACTION_DOWN sets it again.
                    break;
                } else if (mCenterItemClickListener != null) {
                    mCenterItemClickListener.onCenterItemClick(mCurrentPage);
                }
            }
            mIsDragging = false;
            mActivePointerId = INVALID_POINTER;
            break;
        }

        // Every event is consumed while pages exist, so the view receives the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }

    /**
     * Maps an x position to a window-relative slot: -1 left of the first slot, the slot count
     * right of the last slot, the slot index inside one, or -2 when x lands exactly on a slot
     * edge, because the checks use strict comparisons.
     */
    private int getTouchIndex(float touchX) {
        int touchIndex = -1;
        List<RectF> bounds = getBounds();
        int size = bounds.size();
        // touch point left of the shown items
        if (size == 0 || touchX < bounds.get(0).left) {
            return touchIndex;
        }
        // touch point right of the shown items: the partly shown next item
        if (touchX > bounds.get(size - 1).right) {
            return size;
        }

        for (int index = size - 1; index >= 0; index--) {
            if (touchX > bounds.get(index).left && touchX < bounds.get(index).right) {
                return index;
            }
        }
        return -2;
    }

    /**
     * 重新计算开始索引
     */
    public void calcStartIndex() {
        // With 5 slots, half is 2 and mid is 3. On the first call, page 0 gives start -2, which is
        // clamped to 0. Moving forward to page 4 gives 4 - 0 > 3, so start becomes 1. Moving back
        // only shifts the window when the page comes within 2 slots of its start.
        int count = getCount();
        int half = mShowItemCount / 2;
        int mid = (mShowItemCount + 1) / 2;
        int maxStartIndex = count - mShowItemCount;
        // 初始化页码的时候设置为初始位置
        if (mOldSelectedPage == -1) {
            mShowStartIndex = mCurrentPage - half;
            mOldSelectedPage = mCurrentPage;
        } else {
            if (mOldSelectedPage != mCurrentPage) {
                // 当页码回滑到显示begin index的时候，重新计算begin index
                if (mOldSelectedPage > mCurrentPage) {
                    while (mCurrentPage - mShowStartIndex < half) {
                        mShowStartIndex--;
                    }
                } else {
                    // 正在滑屏的时候
                    while (mCurrentPage - mShowStartIndex > mid) {
                        mShowStartIndex++;
                    }
                }
                mOldSelectedPage = mCurrentPage;
            }
        }
        // The clamp keeps the window inside the page range after the first call and after any
        // move.
        if (mShowStartIndex < 0) {
            mShowStartIndex = 0;
        } else if (mShowStartIndex > maxStartIndex) {
            mShowStartIndex = maxStartIndex;
        }
    }

    public void setClipPadding(float clipPadding) {
        mClipPadding = clipPadding;
        invalidate();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Throws if no pager is bound, and ignores pages outside the adapter. Only adjacent pages
     * scroll smoothly; a jump of two or more is made at once.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        if (item >= 0 && item < getCount()) {
            int delta = item - mCurrentPage;
            if (delta <= 1 && delta >= -1) {
                mViewPager.setCurrentItem(item, smoothScroll);
            } else {
                mViewPager.setCurrentItem(item, false);
            }
            // Set here at once, without waiting for pager callbacks, so the highlight moves on the
            // same redraw.
            mCurrentPage = item;
            invalidate();
        }
    }

    /**
     * Recolors both the footer line and the highlight bar, which replaces the selected color the
     * constructor gave the bar.
     */
    public void setFooterColor(int footerColor) {
        mPaintFooterLine.setColor(footerColor);

        mPaintFooterIndicator.setColor(footerColor);
        invalidate();
    }

    /**
     * Set the height of the footer indicator.
     *
     * @param footerIndicatorHeight
     */
    public void setFooterIndicatorHeight(float footerIndicatorHeight) {
        mFooterIndicatorHeight = footerIndicatorHeight;
        invalidate();
    }

    /**
     * Set the padding between the footer indicator and the footer line.
     *
     * @param footerPadding
     */
    public void setFooterIndicatorPadding(float footerPadding) {
        // The value goes to mFooterPadding, which onMeasure adds to the wrap height. invalidate
        // alone does not measure again, so the height changes on the next layout.
        mFooterPadding = footerPadding;
        invalidate();
    }

    /**
     * Set {@link IndicatorStyle} to use.
     *
     * @param indicatorStyle
     */
    public void setFooterIndicatorStyle(IndicatorStyle indicatorStyle) {
        mFooterIndicatorStyle = indicatorStyle;
        invalidate();
    }

    /**
     * Set the height of the footer line.
     *
     * @param footerLineHeight
     */
    public void setFooterLineHeight(float footerLineHeight) {
        mFooterLineHeight = footerLineHeight;
        // Only the footer line paint gets the new stroke width. The bar paint keeps the width set
        // in the constructor.
        mPaintFooterLine.setStrokeWidth(mFooterLineHeight);
        invalidate();
    }

    /**
     * Set the ViewPager.OnPageChangeListener for communication between page change and page scroll events.
     *
     * @param listener
     *            the ViewPager.OnPageChangeListener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Set true to bold the text of selected item.
     *
     * @param selectedBold
     */
    public void setSelectedBold(boolean selectedBold) {
        mBoldText = selectedBold;
        invalidate();
    }

    /**
     * Set color of the selected text.
     *
     * @param selectedColor
     */
    public void setSelectedColor(int selectedColor) {
        mColorSelected = selectedColor;
        invalidate();
    }

    /**
     * Set color of the text.
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        // Sets the color of unselected titles. onDrawFixed sets the paint color again for each
        // title, so mColorText is what takes effect.
        mPaintText.setColor(textColor);
        mColorText = textColor;
        invalidate();
    }

    /**
     * Set the text size.
     *
     * @param textSize
     *            in pixels
     */
    public void setTextSize(float textSize) {
        mPaintText.setTextSize(textSize);
        invalidate();
    }

    public void setTitlePadding(float titlePadding) {
        mTitlePadding = titlePadding;
        invalidate();
    }

    public void setTopPadding(float topPadding) {
        mTopPadding = topPadding;
        invalidate();
    }

    /**
     * Set the {@link Typeface} to be applied to the text.
     *
     * @param typeface
     */
    public void setTypeface(Typeface typeface) {
        mPaintText.setTypeface(typeface);
        invalidate();
    }

    /**
     * The adapter must implement TitleProvider, because titles are read from it by page index.
     */
    public void setViewPager(ViewPager view) {
        PagerAdapter pagerAdapter = view.getAdapter();
        if (pagerAdapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (!(pagerAdapter instanceof TitleProvider)) {
            throw new IllegalStateException(
                    "ViewPager adapter must implement TitleProvider to be used with TitlePageIndicator.");
        }
        mViewPager = view;
        // This view becomes the pager's page-change listener, in place of any listener set
        // earlier. Other code should use setOnPageChangeListener to get the events passed on.
        mViewPager.setOnPageChangeListener(this);
        mTitleProvider = (TitleProvider) pagerAdapter;
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        // mCurrentPage is set first, so setCurrentItem below sees a delta of 0 and moves the pager
        // without animation.
        mCurrentPage = initialPosition;
        setViewPager(view);
        setCurrentItem(initialPosition, false);
    }

    /**
     * 设置同时最大显示的item项数
     *
     * @param max
     */
    public void setMaxShowItemCount(int max) {
        // Does not redraw, and takes effect only while the slot count is still 1, because
        // calcShowItem fixes it once it grows.
        mMaxShowItemCount = max;
    }

    /**
     * 返回底线的颜色
     *
     * @return
     */
    public int getFooterColor() {
        return mPaintFooterLine.getColor();
    }

    /**
     * 获取view 的内边距
     *
     * @return
     */
    public float getClipPadding() {
        return mClipPadding;
    }

    /**
     * 获取底部横长条高度
     *
     * @return
     */
    public float getFooterIndicatorHeight() {
        return mFooterIndicatorHeight;
    }

    /**
     * 获取底线和横长条的间距
     *
     * @return
     */
    public float getFooterIndicatorPadding() {
        return mFooterPadding;
    }

    /**
     * 返回底部横长条样式
     *
     * @return
     */
    public IndicatorStyle getFooterIndicatorStyle() {
        return mFooterIndicatorStyle;
    }

    /**
     * 返回底线的高度
     *
     * @return
     */
    public float getFooterLineHeight() {
        return mFooterLineHeight;
    }

    /**
     * 返回定义的最大显示item项数数
     *
     * @return
     */
    public int getMaxShowItemCount() {
        return mMaxShowItemCount;
    }

    /**
     * 返回选中的颜色
     *
     * @return
     */
    public int getSelectedColor() {
        return mColorSelected;
    }

    /**
     * 返回文字的颜色
     *
     * @return
     */
    public int getTextColor() {
        return mColorText;
    }

    /**
     * Return the title text size in pixels.
     *
     * @return
     */
    public float getTextSize() {
        return mPaintText.getTextSize();
    }

    /**
     * Return the padding between two tab titles in pixels.
     *
     * @return
     */
    public float getTitlePadding() {
        return mTitlePadding;
    }

    /**
     * Return the padding between the text and the top of the view in pixels.
     *
     * @return
     */
    public float getTopPadding() {
        return mTopPadding;
    }

    /**
     * Return the {@link Typeface} applied to the text.
     *
     * @return the {@link Typeface}
     */
    public Typeface getTypeface() {
        return mPaintText.getTypeface();
    }

    /**
     * Return true if the text of selected item is bold.
     *
     * @return
     */
    public boolean isSelectedBold() {
        return mBoldText;
    }

    /**
     * 重绘indicator
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * set new tab index, which should be show a dot.
     *
     * @param newTabIndexes
     */
    public void setNewTabIndex(List<Integer> newTabIndexes) {
        // The given indexes are copied into this view's own list; a null or empty list clears all
        // dots.
        this.newTabIndexes.clear();
        if (newTabIndexes != null && newTabIndexes.size() > 0) {
            this.newTabIndexes.addAll(newTabIndexes);
        }
        invalidate();
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        mCenterItemClickListener = listener;
    }


    /**
     *
     * Enumeration to select position of the footer indicator
     *
     */
    public static enum IndicatorStyle {
        None(0), Triangle(1), Underline(2);

        /**
         * Returns null when no constant has the given number.
         */
        public static IndicatorStyle fromValue(int value) {
            for (IndicatorStyle indicatorStyle : IndicatorStyle.values()) {
                if (indicatorStyle.value == value) {
                    return indicatorStyle;
                }
            }
            return null;
        }

        private final int value;

        private IndicatorStyle(int value) {
            this.value = value;
        }

    }

    /**
     * Saved state holding the superclass state plus the current page. writeToParcel and the Parcel
     * constructor must read and write in the same order.
     */
    static class LeSavedState extends BaseSavedState {
        private LeSavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        public LeSavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<LeSavedState> CREATOR = new Parcelable.Creator<LeSavedState>() {
            @Override
            public LeSavedState createFromParcel(Parcel in) {
                return new LeSavedState(in);
            }

            @Override
            public LeSavedState[] newArray(int size) {
                return new LeSavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The superclass state is written first, and the private constructor reads it back in
            // that order through super(in) before reading currentPage.
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        private int currentPage;
    }
}
