package com.lenovo.leos.appstore.wallpaper;

import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;

/**
 * Starts loading a tab of the wallpaper store once it is shown.
 */
class LazyLoadTask implements Runnable {
    final WallPaperContainer container;
    final IViewLazyLoad page;

    LazyLoadTask(WallPaperContainer container, IViewLazyLoad page) {
        this.container = container;
        this.page = page;
    }

    @Override
    public void run() {
        page.initForLoad();
    }
}
