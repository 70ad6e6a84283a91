package com.lenovo.magicplus.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * The connection guide: an endless pager over a few prebuilt pages, page index % count.
 */
class ConnectPagerAdapter extends PagerAdapter {
	final RelMain main;
	final ArrayList<View> views;

	ConnectPagerAdapter(RelMain main, ArrayList<View> views) {
		this.main = main;
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = views.get(position % views.size());
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		((ViewGroup) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
