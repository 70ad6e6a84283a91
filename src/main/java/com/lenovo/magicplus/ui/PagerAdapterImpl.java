/*
 * Pages a fixed list of prebuilt views in a ViewPager, using each view itself as its page key.
 * Pages are attached to the container in instantiateItem and removed in destroyItem. The update
 * and state hooks do nothing, so no paging state is saved or restored.
 */
package com.lenovo.magicplus.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.magicplus.util.Logger;

import java.util.ArrayList;

class PagerAdapterImpl extends PagerAdapter {
        final Main activity;

        /**
         * views must hold View objects in page order. Its size is the page count, so a list of 3
         * gives positions 0 to 2.
         */
        PagerAdapterImpl(Main activity, ArrayList views) {
            this.activity = activity;
            this.views = views;
        }

        final ArrayList views;

        @Override
        public void destroyItem(View view, int position, Object vobj) {
            ((ViewGroup) view).removeView((View) views.get(position));
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            final View item = (View) views.get(position);

            try {
                // A view can have only one parent, so it is detached from any previous container
                // before it is added here.
                ViewGroup vp = (ViewGroup) item.getParent();

                if (vp != null) {
                    vp.removeView(item);
                }

                ((ViewGroup) view).addView(item);
            } catch (Exception e) {
                // A failure is only logged, and the view is still returned as the page key.
                Logger.errorWithThrowable(Main.TAG, "instantiateItem", e);
            }
            return (View) views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object vobj) {
            // This works because instantiateItem returns the page view itself as the key.
            return view.equals(vobj);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }
    }
