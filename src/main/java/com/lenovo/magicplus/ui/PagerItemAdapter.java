/*
 * Feeds a ViewPager from a prebuilt list of page views. The key object of each page is the view
 * itself, so instantiateItem adds the list entry to the container and destroyItem removes that
 * same entry. No paging state is saved or restored.
 */
package com.lenovo.magicplus.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lenovo.magicplus.util.Logger;

import java.util.ArrayList;

class PagerItemAdapter extends PagerAdapter {
	
	final RelMain main;
	final ArrayList data;
	
	PagerItemAdapter(RelMain main, ArrayList data) {
		this.main = main;
		this.data = data;
	}

	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) this.data.get(position));
	}

	public void finishUpdate(View container) {
	}

	public int getCount() {
		return this.data.size();
	}

	public Object instantiateItem(View container, int position) {
		View view = (View) this.data.get(position);
		try {
			ViewParent parent = view.getParent();
			// A view can have only one parent, so it is detached from any earlier container before
			// being added. Failures are logged and the view is still returned.
			if (parent != null) {
				((ViewGroup) parent).removeView(view);
				((ViewGroup) container).addView(view);
			} else {
				((ViewGroup) container).addView(view);
			}
		} catch (Exception e) {
			Logger.errorWithThrowable(RelMain.TAG, "instantiateItem", e);
		}
		return view;
	}

	public boolean isViewFromObject(View view, Object object) {
		// This matches because instantiateItem returns the page view itself as its key.
		return view.equals(object);
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View container) {
	}
}
