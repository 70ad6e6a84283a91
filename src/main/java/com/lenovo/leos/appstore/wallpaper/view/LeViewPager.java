/*
 * ViewPager whose constructors both run init, which puts a 1dp gap between pages and fills that
 * gap with the pager_devider colour resource.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.lenovo.leos.appstore.wallpaper.R;

public class LeViewPager extends ViewPager {

    public LeViewPager(Context context) {
        super(context);
        init();
    }

    public LeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setPageMargin(getResources().getDimensionPixelSize(R.dimen.dimen_1dp));
        setPageMarginDrawable(R.color.pager_devider);
    }
}
