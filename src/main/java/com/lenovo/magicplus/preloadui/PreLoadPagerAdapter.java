package com.lenovo.magicplus.preloadui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages are prebuilt views taken from the given list, used as is; position i always maps to list
 * item i.
 */
class PreLoadPagerAdapter extends PagerAdapter {
    
    final PreLoadMain preLoadMain;
    final ArrayList views;
    PreLoadPagerAdapter(PreLoadMain preLoadMain2, ArrayList socialmediaDesc) {
        preLoadMain = preLoadMain2;
        views = socialmediaDesc;
    }

    /**
     * Removes the view by its position, so the list must keep its order while the pager shows it.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) views.get(position));
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewGroup) container).addView((View) views.get(position));
        // The page view itself is the key object, so isViewFromObject can compare the two
        // directly.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    /**
     * Returns null and restoreState does nothing, so the adapter keeps no state when the pager is
     * recreated.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

}
