/*
 * Wraps another PagerAdapter so that a ViewPager can page endlessly. It reports Integer.MAX_VALUE
 * pages and folds a position larger than the wrapped count back onto a real page with modulo.
 * Lifecycle, view matching and saved state are passed straight to the wrapped adapter.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.lenovo.leos.appstore.utils.LogHelper;

public class LoopPagerAdapter extends PagerAdapter {

    private static final String TAG = "LoopViewPager";
    private PagerAdapter adapter;

    public LoopPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Folds the position onto a real page: with 5 real pages, position 12 maps to 12 % 5 = 2.
        // An empty wrapped adapter makes the modulo divide by zero and throw ArithmeticException.
        if (position > adapter.getCount()) {
            int virtualPosition = position % getRealCount();
            LogHelper.d(TAG, "destroyItem: real position: " + position + " virtual position: " + virtualPosition);
            adapter.destroyItem(container, virtualPosition, object);
        }
    }

    @Override
    public void finishUpdate(View container) {
        adapter.finishUpdate(container);
    }

    @Override
    public int getCount() {
        // infinite
        return Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        if (position > adapter.getCount()) {
            int virtualPosition = position % getRealCount();
            LogHelper.d(TAG, "instantiateItem: real position: " + position + " virtual position: " + virtualPosition);
            return adapter.instantiateItem(container, virtualPosition);
        } else {
            return null;
        }
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // Delegating works because instantiateItem returns the wrapped adapter's own objects.
        return adapter.isViewFromObject(container, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        adapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void startUpdate(View container) {
        adapter.startUpdate(container);
    }

}
