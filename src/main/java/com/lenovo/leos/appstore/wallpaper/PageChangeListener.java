package com.lenovo.leos.appstore.wallpaper;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.Tracer;

/**
 * Follows the wallpaper store's tabs: the page tracking moves to the selected tab, which then
 * loads.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final WallPaperContainer container;

    PageChangeListener(WallPaperContainer container) {
        this.container = container;
    }

    @Override
    public void onPageSelected(int position) {
        Tracer.pausePage();
        WallPaperContainer.currPosition = position;
        container.setCurrPageName(position);
        Tracer.resumePage();
        View page = container.mPageList.get(position);
        if (page instanceof IViewLazyLoad) {
            LeHandler.getInstance().post(new LazyLoadTask(container, (IViewLazyLoad) page));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
