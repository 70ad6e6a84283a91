/*
 * Draws a row of page dots and marks the current one. Dot views are pooled: setting a page count
 * adds views only when the count exceeds the pool, hides the surplus, and resets the selection to
 * the first page. setCurrentPage then swaps the selected and unselected images over the visible
 * dots.
 */
package com.lenovo.leos.appstore.activities.view.newtopad;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.leos.appstore.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends LinearLayout{
    /**
     * Number of dot views created so far; it only grows.
     */
    private int mImageViewNum = 0;
    private int mPageCount;
    private List<ImageView> mImageViews;
    private static final int DEFAULT_INIT_IMAGEVIEW_NUM = 10;
    private ImageView getNewImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, five on each side of every dot.
        layoutParams.setMargins(5, 0, 5, 0);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    private void initView() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        mImageViews = new ArrayList<>();
        // Starts with ten dots showing until the real count is set.
        setTotalPageNum(DEFAULT_INIT_IMAGEVIEW_NUM);
    }

    public PageIndicatorView(Context context) {
        super(context);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setCurrentPage(int position) {
        for (int i = 0; i < mPageCount; i++) {
            // A position outside 0 to mPageCount - 1 leaves every dot unselected.
            mImageViews.get(i).setImageResource(position == i ? R.drawable.indicate_select : R.drawable.indicate_un);
        }
    }

    public void setTotalPageNum(int totalNum) {
        mPageCount = totalNum;
        // Example: with 10 pooled dots, a count of 12 adds 2 views and the pool becomes 12; a
        // count of 3 adds none, shows 3 and hides 7.
        if (mPageCount > mImageViewNum) {
            for (int i = 0; i < mPageCount - mImageViewNum; i++) {
                ImageView imageView = getNewImageView();
                mImageViews.add(imageView);
                addView(imageView);
            }
            mImageViewNum = mPageCount;
        }
        for (int i = 0; i < mImageViewNum; i++) {
            mImageViews.get(i).setVisibility(i < mPageCount ? View.VISIBLE : View.GONE);
        }
        // Any change of count moves the selection back to the first dot.
        setCurrentPage(0);
    }


}
