/*
 * Row of dot images marking the selected page among a set number of pages. Dots are created on
 * demand and never removed: a smaller count hides the surplus with GONE, and a larger one creates
 * only the missing dots.
 */
package com.lenovo.leos.appstore.activities.view.newfeatured;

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

public class PageIndicatorView extends LinearLayout {

    // view
    private List<ImageView> mImageViews;

    // data
    private int mImageViewNum = 0;
    private int mPageCount;
    private static final int DEFAULT_INIT_IMAGEVIEW_NUM = 10;

    public PageIndicatorView(Context context) {
        super(context);
        initView();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private ImageView getNewImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Five pixels of spacing on each side of every dot.
        params.setMargins(5, 0, 5, 0);
        imageView.setLayoutParams(params);

        return imageView;
    }

    private void initView(){
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        mImageViews = new ArrayList<ImageView>();

        // Creates ten dots up front, all visible with the first selected until a real count is
        // set; later counts up to ten need no new views.
        setTotalPageNum(DEFAULT_INIT_IMAGEVIEW_NUM);
    }

    public void setCurrentPage(int currentPage) {
        // Only the first mPageCount dots are touched; an index outside that range leaves every
        // visible dot unselected.
        for (int index = 0; index < mPageCount; ++index) {
            mImageViews.get(index).setImageResource(
                    currentPage == index ? R.drawable.indicate_select : R.drawable.indicate_un);
        }
    }

    public void setTotalPageNum(int pageCount) {
        this.mPageCount = pageCount;

        // Example: with 10 dots made, a count of 4 adds none and shows dots 0-3; a count of 12
        // adds 2 and sets mImageViewNum to 12.
        if (mPageCount > mImageViewNum) {
            for (int index = 0; index < mPageCount - mImageViewNum; ++index) {
                ImageView newImageView = getNewImageView();
                mImageViews.add(newImageView);
                addView(newImageView);
            }
            mImageViewNum = mPageCount;
        }

        for (int index = 0; index < mImageViewNum; ++index) {
            mImageViews.get(index).setVisibility(index < mPageCount ? View.VISIBLE :  View.GONE);
        }

        // Any new count resets the selection to the first dot.
        setCurrentPage(0);
    }
}
