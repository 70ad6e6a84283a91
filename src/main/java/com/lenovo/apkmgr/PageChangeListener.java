/*
 * Keeps the activity's tab strip in step with the ViewPager by selecting the tab at each newly
 * selected page position.
 */
package com.lenovo.apkmgr;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final ApkManagerMainActivity activity;

    PageChangeListener(ApkManagerMainActivity activity) {
        super();
        this.activity=activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.tabPage.selectTab(position);
    }
}
