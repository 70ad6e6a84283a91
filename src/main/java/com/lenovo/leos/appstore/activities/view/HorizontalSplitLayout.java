/*
 * Lays out its children as equal-width columns across its width, using as many columns as the
 * larger of the child count found at inflation and a fixed count (2 unless changed). Every child
 * gets the same fixed height from an application resource, and leftover pixels from integer
 * division go one each to the leftmost columns.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.leos.appstore.application.LeApplication;

/**
 * 水平等分布局 注意：该布局不能直接使用，必须在布局中声明
 * 
 * mColumn：子节点个数与mFixedCount中的较大值; mFixedCount：固定的显示个数
 * 
 */
public class HorizontalSplitLayout extends LinearLayout {
    int mChildrenCount = 1;// 原始有效子节点个数
    int mFixedCount = 2;// 必须显示数量,需要大于0
    int mColumn = 1;// 实际渲染个数
    
    public HorizontalSplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
    }

    /**
     * For example 3 children with a fixed count of 2 gives 3 columns; 1 child gives 2 columns, so
     * that child takes half the width.
     */
    private void checkColumn() {
        mColumn = mChildrenCount > mFixedCount ? mChildrenCount : mFixedCount;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        mChildrenCount = getChildCount();
        checkColumn();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mColumn > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height ignores heightMeasureSpec and always comes from the application's item
            // height resource.
            int height = LeApplication.Res.integer.BestItemHeight;
            
            // Integer division; the pixels it drops are handed out in onLayout.
            int childW = width/mColumn;
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childW,
                    MeasureSpec.EXACTLY);
            int childH = height;
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childH,
                    MeasureSpec.EXACTLY);
   
            for (int i = 0; i < mColumn; i++) {// 只刷指定个数，不会有越界问题
                View child = getChildAt(i);
                if (child != null) {
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }
            
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mColumn > 0) {
            int left = 0;
            int width = r - l;
            int right = left + (int) ((float) width / mColumn);
            int pixelPerColumn = (int) ((float) width / mColumn);// 单个item实际可用宽度，逻辑上是浮点，实际是个整型
            // With width 103 and 4 columns, each column gets 25 and 3 pixels remain, so the widths
            // become 26, 26, 26 and 25.
            int remainder = width - pixelPerColumn * mColumn;

            // 余下的像素逐个分给前面的子节点
            if (remainder > 0) {
                right++;
                remainder--;
            }

            for (int i = 0; i < mColumn; i++) {
                View child = getChildAt(i);
                if (child != null) {
                    child.layout(left, 0, right, (b - t));
                    left = right;
                    right += pixelPerColumn;
                    if (remainder > 0) {
                        right++;
                        remainder--;
                    }
                }
            }
        }
    }

    /**
     * Recomputes the column count from the child count captured at inflation; it does not itself
     * request a new layout pass.
     */
    public void setFixedColumn(int fixedColumn) {
        mFixedCount = fixedColumn;
        checkColumn();
    }
}
