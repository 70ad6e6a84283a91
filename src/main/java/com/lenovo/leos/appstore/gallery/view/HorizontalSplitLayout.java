/*
 * Lays out its children side by side as equal-width columns of one shared height, with no gaps
 * between them. The column count is the larger of the number of children found at inflation and a
 * fixed count set from outside, so a row with fewer children than the fixed count leaves empty
 * space at its right end. Measuring gives each child an exact width and height, and layout then
 * places the children left to right.
 */
package com.lenovo.leos.appstore.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.leos.appstore.gallery.R;

public class HorizontalSplitLayout extends LinearLayout {
    int height = 0; // 图片显示的高度
    /**
     * Set only in onFinishInflate, so children added after inflation are not counted.
     */
    int mChildrenCount = 1;
    int mFixedCount = 1;
    int mColumn = 1;

    public HorizontalSplitLayout(Context context) {
        super(context);
        height = context.getResources().getDimensionPixelSize(R.dimen.item_height); // 高度
        this.setClickable(false);
    }

    public HorizontalSplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        height = context.getResources().getDimensionPixelSize(R.dimen.item_height); // 高度
        this.setClickable(false);
    }

    private void checkColumn() {
        // With 3 children and a fixed count of 4, mColumn is 4 and each child gets a quarter of
        // the width.
        mColumn = mChildrenCount > mFixedCount ? mChildrenCount : mFixedCount;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        mChildrenCount = getChildCount();
        checkColumn();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mColumn > 0) {
            int width = r - l;
            int imageWidth = (int) (width / (float) mColumn);
            int left = 0;
            int right = imageWidth + left;
            // Pixels lost to truncation go one each to the leftmost columns: a width of 100 over 3
            // columns gives imageWidth 33 and extend 1, so the children span 0–34, 34–67 and
            // 67–100.
            int extend = width - mColumn * imageWidth;

            if (extend > 0) {
                right++;
                extend--;
            }

            for (int i = 0; i < mColumn; i++) {
                View childView = this.getChildAt(i);
                if (childView != null) {
                    childView.layout(left, 0, right, b - t);
                    left = right;
                    right += imageWidth;
                    if (extend > 0) {
                        right++;
                        extend--;
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass measures the children normally; the loop below then re-measures the first
        // mColumn children with exact sizes and forces the row's own height to height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mColumn > 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int imageWidth = widthSize / mColumn;
            int imageHeight = height;
            int imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            int imageHeightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);

            for (int i = 0; i < mColumn; i++) {
                View childView = this.getChildAt(i);
                if (childView != null) {
                    childView.measure(imageWidthSpec, imageHeightSpec);
                }
            }
            setMeasuredDimension(widthSize, height);
        }
    }

    public void setFixedColumn(int count) {
        mFixedCount = count;
        checkColumn();
    }

    public void setViewHeight(int height) {
        // Only stored here; the new value is used at the next measure pass.
        this.height = height;
    }

}
