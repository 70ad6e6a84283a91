/*
 * Pager adapter that serves a fixed list of prebuilt views to PreLoadMain's ViewPager, using each
 * view itself as its page key. instantiateItem adds the view at a position to the container and
 * returns it, isViewFromObject matches by equality, and destroyItem removes that view again.
 */
package com.lenovo.magicplus.preloadui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

class PreLoadPagerAdapter extends PagerAdapter {
    
    final PreLoadMain preLoadMain;
    /**
     * Raw list whose elements must all be View instances, since every access casts to View; its
     * size is the page count.
     */
    final ArrayList views;
    PreLoadPagerAdapter(PreLoadMain preLoadMain, ArrayList views) {
        this.preLoadMain = preLoadMain;
        this.views = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) views.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewGroup) container).addView((View) views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No state is saved and restoreState ignores its input, so nothing about the pages passes
        // through the saved-state path.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

}
